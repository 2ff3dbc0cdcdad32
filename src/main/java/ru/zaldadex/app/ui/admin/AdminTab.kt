package ru.zaldadex.app.ui.admin

import androidx.compose.ui.graphics.vector.ImageVector

/** One tab of the admin section (AdminNav.kt). */
data class AdminTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
