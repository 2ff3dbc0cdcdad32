/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

/** The view holds one map and hands it out at once; the lifecycle calls do nothing. */
class MapView(context: Context) : FrameLayout(context) {
    private val map = MapLibreMap()

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}
