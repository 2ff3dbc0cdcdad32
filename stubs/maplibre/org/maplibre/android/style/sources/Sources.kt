/* Stand-in for the MapLibre Android SDK (a native renderer that cannot run under Robolectric):
 * only what RouteMap.android.kt calls; nothing is drawn and nothing is fetched. */
package org.maplibre.android.style.sources

import org.maplibre.geojson.GeoJson

abstract class Source(val id: String)

/** Keeps the GeoJSON it was given (a geometry or a feature collection). */
class GeoJsonSource(id: String, val geoJson: GeoJson) : Source(id)
