/*
 * Shows a route on a MapLibre map embedded in Compose. A single MapView is created once and
 * follows the host lifecycle. On each update its style is set again, then the route line and stop
 * markers are added and the camera is fitted to them. applyRoute turns the [lon, lat] pairs and
 * the optional endpoints into GeoJSON sources with line and circle layers. fitCamera chooses the
 * points to frame from the same inputs. Both run inside the style-loaded callback, because sources
 * and layers can only be added to a loaded style.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/**
 * This style is set again on every update, and the source and layer ids below are then added to
 * that newly loaded style.
 */
private const val STYLE_URL = "https://tiles.openfreemap.org/styles/liberty"
private const val SOURCE_ROUTE = "route-source"
private const val LAYER_ROUTE = "route-layer"
private const val SOURCE_STOPS = "stops-source"
private const val LAYER_STOPS = "stops-layer"

@Composable
fun RouteMap(
    origin: MapPoint?,
    destination: MapPoint?,
    modifier: Modifier = Modifier,
    geometry: List<List<Double>>,
    height: Dp = 180.dp,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember keeps one MapView across recompositions; MapLibre.getInstance runs before the view
    // is built, and onCreate(null) starts it with no saved state.
    val mapView = remember {
        MapLibre.getInstance(context)
        MapView(context).apply { onCreate(null) }
    }

    // Forwards host lifecycle events to the MapView so it starts, pauses and stops with the
    // screen; keyed on lifecycleOwner so a new owner gets its own observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Leaving composition removes the observer and destroys the map even while the host
        // lifecycle is still active.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView.onDestroy()
        }
    }

    // update runs after the view is created and again when recomposition brings changed inputs,
    // each time waiting for the map asynchronously before restyling it.
    AndroidView(
        factory = { mapView },
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(Dimens.radiusCard)),
        update = { view ->
            view.getMapAsync { map ->
                map.setStyle(STYLE_URL) { style ->
                    applyRoute(style, origin, destination, geometry)
                    fitCamera(map, origin, destination, geometry)
                }
            }
        },
    )
}

// Geometry points are [lon, lat] pairs.
private fun applyRoute(style: Style, origin: MapPoint?, destination: MapPoint?, geometry: List<List<Double>>) {
    // A line needs at least two positions; with zero or one point no route layer is added and only
    // the stop markers appear.
    if (geometry.size >= 2) {
        val line = LineString.fromLngLats(geometry.map { Point.fromLngLat(it[0], it[1]) })
        style.addSource(GeoJsonSource(SOURCE_ROUTE, line))
        style.addLayer(
            LineLayer(LAYER_ROUTE, SOURCE_ROUTE).withProperties(
                PropertyFactory.lineColor("#0052FF"),
                PropertyFactory.lineWidth(4f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
            ),
        )
    }

    // Null endpoints are dropped, so with only origin set the collection holds one point, and with
    // both null no stops source is created.
    val stops = listOfNotNull(
        origin?.let { Feature.fromGeometry(Point.fromLngLat(it.lon, it.lat)) },
        destination?.let { Feature.fromGeometry(Point.fromLngLat(it.lon, it.lat)) },
    )
    if (stops.isNotEmpty()) {
        style.addSource(GeoJsonSource(SOURCE_STOPS, FeatureCollection.fromFeatures(stops)))
        style.addLayer(
            CircleLayer(LAYER_STOPS, SOURCE_STOPS).withProperties(
                PropertyFactory.circleRadius(7f),
                PropertyFactory.circleColor("#0052FF"),
                PropertyFactory.circleStrokeWidth(2f),
                PropertyFactory.circleStrokeColor("#FFFFFF"),
            ),
        )
    }
}

private fun fitCamera(map: MapLibreMap, origin: MapPoint?, destination: MapPoint?, geometry: List<List<Double>>) {
    // Framing prefers the full route geometry, swapping each [lon, lat] into LatLng(lat, lon);
    // without it the endpoints are used, and with nothing at all the camera is left unchanged.
    val points = if (geometry.size >= 2) {
        geometry.map { LatLng(it[1], it[0]) }
    } else if (origin != null && destination != null) {
        listOf(LatLng(origin.lat, origin.lon), LatLng(destination.lat, destination.lon))
    } else if (origin != null) {
        listOf(LatLng(origin.lat, origin.lon))
    } else {
        if (destination == null) return
        listOf(LatLng(destination.lat, destination.lon))
    }
    // One point has no extent for bounds, so it is centred at zoom 13 with a 400 ms ease instead.
    if (points.size == 1) {
        map.easeCamera(CameraUpdateFactory.newLatLngZoom(points.first(), 13.0), 400)
    } else {
        // Bounds enclose every point, e.g. a route from (55.70, 37.50) to (55.80, 37.70) frames
        // that box with 64 px padding on each side.
        val bounds = LatLngBounds.Builder().includes(points).build()
        map.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 64), 400)
    }
}
