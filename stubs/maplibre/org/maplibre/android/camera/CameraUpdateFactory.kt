/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds

/** What the camera was asked to frame: a point at a zoom, or bounds with padding in px. */
class CameraUpdate internal constructor(
    val target: LatLng? = null,
    val zoom: Double? = null,
    val bounds: LatLngBounds? = null,
    val padding: Int = 0,
)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate(target = latLng, zoom = zoom)
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds = bounds, padding = padding)
}
