package ru.zaldadex.app.core.design

/**
 * Точка на карте для чистых компонентов. Не зависит от платформенных типов.
 */
data class MapPoint(val lat: Double, val lon: Double)
