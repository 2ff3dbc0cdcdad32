package ru.zaldadex.app.ui.admin

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so it is visible only inside this file.
 */
private data class AdminTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
