/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android.maps

import org.maplibre.android.camera.CameraUpdate

/** Each setStyle starts an empty style (the URL is only stored); the camera keeps the last update. */
class MapLibreMap internal constructor() {
    var style: Style? = null
        private set
    var camera: CameraUpdate? = null
        private set

    fun setStyle(uri: String, callback: Style.OnStyleLoaded) {
        val loaded = Style(uri)
        style = loaded
        callback.onStyleLoaded(loaded)
    }

    fun easeCamera(update: CameraUpdate, durationMs: Int) {
        camera = update
    }
}
