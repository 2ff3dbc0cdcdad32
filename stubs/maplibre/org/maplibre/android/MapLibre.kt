/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android

import android.content.Context

object MapLibre {
    fun getInstance(context: Context): MapLibre = this
}
