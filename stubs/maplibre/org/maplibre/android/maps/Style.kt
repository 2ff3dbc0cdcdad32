/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android.maps

import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

/** Keeps the sources and layers added to it, by id. */
class Style internal constructor(val uri: String) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    private val sources = LinkedHashMap<String, Source>()
    private val layers = LinkedHashMap<String, Layer>()

    fun addSource(source: Source) { sources[source.id] = source }
    fun addLayer(layer: Layer) { layers[layer.id] = layer }
    fun getSource(id: String): Source? = sources[id]
    fun getLayer(id: String): Layer? = layers[id]
}
