/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android.style.layers

class PropertyValue<T>(val name: String, val value: T)

/** A layer keeps its source id and the properties set on it. */
abstract class Layer(val id: String, val sourceId: String) {
    val properties = mutableListOf<PropertyValue<*>>()

    fun withProperties(vararg values: PropertyValue<*>): Layer = apply { properties += values }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)

class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId)

object PropertyFactory {
    fun lineColor(value: String) = PropertyValue("line-color", value)
    fun lineWidth(value: Float) = PropertyValue("line-width", value)
    fun lineCap(value: String) = PropertyValue("line-cap", value)
    fun lineJoin(value: String) = PropertyValue("line-join", value)
    fun circleRadius(value: Float) = PropertyValue("circle-radius", value)
    fun circleColor(value: String) = PropertyValue("circle-color", value)
    fun circleStrokeWidth(value: Float) = PropertyValue("circle-stroke-width", value)
    fun circleStrokeColor(value: String) = PropertyValue("circle-stroke-color", value)
}
