package ru.zaldadex.app.core.design

import androidx.compose.ui.unit.dp

/** Размеры раскладки (dp). */
object Dimens {
    val gutter = 16.dp          // боковая граница экрана
    val gap = 12.dp             // между плотными элементами
    val gapSmall = 8.dp
    val block = 24.dp           // между смысловыми блоками
    val radiusCard = 16.dp
    val radiusControl = 8.dp    // кнопки, поля ввода
    /**
     * Minimum size for any tappable element, per Material accessibility guidance.
     */
    val touchTarget = 48.dp
}
