/*
 * Shows the active zone of the current adventure on an osmdroid map and tracks the player on it.
 * onViewCreated sets up the map, draws and centers the zone, then observes the activity-scoped
 * GameViewModel for save events, player locations and screen changes. Each new location updates
 * the stored point, the heading and the arrow marker, which in turn redraws every zone overlay,
 * and refreshes the info bar with name, progress, lock state and distance. A button swaps between
 * two tile sources, and a main-thread handler hides the save card three seconds after the latest
 * save.
 */
package com.example.pfadfinderplus.ui.game

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.databinding.FragmentMapBinding
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import java.lang.Math.toDegrees
import java.lang.Math.toRadians
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class MapFragment : Fragment() {

    private var _binding: FragmentMapBinding? = null
    /**
     * Non-null view of _binding, valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!
    private val viewModel: GameViewModel by activityViewModels()

    private lateinit var mapView: MapView
    private var playerMarker: Marker? = null
    private var playerGeoPoint: GeoPoint? = null
    private var lastPlayerGeoPoint: GeoPoint? = null
    /**
     * Heading in degrees from the previous to the latest player point; it keeps its old value
     * while the player moves 3 m or less, so GPS jitter does not spin the arrow.
     */
    private var lastBearing = 0f

    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Reads _binding with a safe call, so a run after onDestroyView does nothing.
     */
    private val hideSaveIndicatorRunnable = Runnable { _binding?.cardSaveIndicator?.visibility = View.GONE }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = FragmentMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // osmdroid Konfiguration
        Configuration.getInstance().userAgentValue = requireContext().packageName
        mapView = binding.mapView
        mapView.setMultiTouchControls(true)
        mapView.setTileSource(makePfadfinderTileSource())

        val adv = viewModel.currentAdventure()
        binding.mapTitle.text = "Karte: ${adv?.meta?.title ?: ""}"

        // Zone auf Karte zeichnen
        drawCurrentZone()
        centerOnCurrentZone()

        binding.btnSave.setOnClickListener { viewModel.saveProgress() }
        binding.btnHome.setOnClickListener { requireActivity().onBackPressed() }
        binding.btnToggleSat.setOnClickListener {
            // The current source is recognised by its name, so the string here must match the name
            // passed in makePfadfinderTileSource.
            val isPfad = mapView.tileProvider.tileSource.name() == "pfadfinderplus"
            if (isPfad) {
                mapView.setTileSource(XYTileSource("osm",
                    0, 19, 256, ".png", arrayOf("https://tile.openstreetmap.org/")))
                binding.btnToggleSat.text = "OSM"
            } else {
                mapView.setTileSource(makePfadfinderTileSource())
                binding.btnToggleSat.text = "S"
            }
        }

        // Speicher-Indikator
        viewModel.saveEvent.observe(viewLifecycleOwner) { event ->
            if (event != null) {
                showSaveIndicator()
                // The event is cleared after showing it, so the same save does not trigger the
                // card a second time.
                viewModel.clearSaveEvent()
            }
        }

        // Spielerposition beobachten
        viewModel.playerLocation.observe(viewLifecycleOwner) { loc ->
            if (loc != null) {
                val newPoint = GeoPoint(loc.latitude, loc.longitude)
                val prev = playerGeoPoint
                if (prev != null) {
                    val dist = FloatArray(1)
                    Location.distanceBetween(prev.latitude, prev.longitude,
                        newPoint.latitude, newPoint.longitude, dist)
                    // Only a step of more than 3 m updates the heading; for a 2 m step the point
                    // still moves but the arrow keeps its last direction.
                    if (dist[0] > 3f) {
                        lastBearing = prev.bearingTo(newPoint).toFloat()
                        lastPlayerGeoPoint = prev
                    }
                }
                playerGeoPoint = newPoint
                // updatePlayerMarker also calls drawCurrentZone, so the direction line is redrawn
                // from the new point on every update.
                updatePlayerMarker()
                updateZoneInfoBar(loc)
            }
        }

        // Auf Screen-Wechsel reagieren
        viewModel.screen.observe(viewLifecycleOwner) { sc ->
            if (sc is GameScreen.Map) {
                drawCurrentZone()
                centerOnCurrentZone()
                val gp = playerGeoPoint
                // The info bar needs a Location, so one is built from the last stored point to
                // recompute the distance when returning to the map screen.
                if (gp != null) updateZoneInfoBar(Location("").apply {
                    latitude = gp.latitude; longitude = gp.longitude })
            }
        }
    }

    /** Zeigt Speicher-Indikator für 3 Sekunden */
    private fun showSaveIndicator() {
        val adv              = viewModel.currentAdventure()
        val zonesDone        = viewModel.completedZoneIds.size
        val zonesTotal       = adv?.zones?.size ?: 0
        val items            = viewModel.inventoryItemIds.size

        binding.tvSaveDesc.text = buildString {
            append("$zonesDone von $zonesTotal Zonen abgeschlossen")
            if (items > 0) append("\n$items Gegenstände")
            append("\nSpielstand automatisch gesichert")
        }

        binding.cardSaveIndicator.visibility = View.VISIBLE
        // Removing the pending hide first restarts the three-second timer, so saves one second
        // apart keep the card visible until three seconds after the second one.
        uiHandler.removeCallbacks(hideSaveIndicatorRunnable)
        uiHandler.postDelayed(hideSaveIndicatorRunnable, 3000L)
    }

    /** Eigene XYTileSource für Pfadfinder+ API */
    private fun makePfadfinderTileSource(): XYTileSource {
        return object : XYTileSource(
            "pfadfinderplus",
            0, 18,
            256,
            ".png",
            arrayOf("https://tiles.example/pfadfinderplus/api/")
        ) {
            /**
             * Tiles are requested with zoom, x and y as query parameters of one endpoint instead
             * of the z/x/y path layout that XYTileSource builds by default.
             */
            override fun getTileURLString(pMapTileIndex: Long): String {
                val zoom = MapTileIndex.getZoom(pMapTileIndex)
                val x    = MapTileIndex.getX(pMapTileIndex)
                val y    = MapTileIndex.getY(pMapTileIndex)
                return "https://tiles.example/pfadfinderplus/api/map_tile.php?z=$zoom&x=$x&y=$y"
            }
        }
    }

    /**
     * Rebuilds every overlay for the active zone in a fixed order: zone shape, optional direction
     * line, then the player marker on top. With no active zone it only clears the old overlays.
     */
    private fun drawCurrentZone() {
        // Entferne nur alte Zonen-Overlays, NICHT den Marker (danach separat neu hinzufügen)
        mapView.overlays.removeAll { it !is Marker || it != playerMarker }

        val zone = viewModel.activeZone()
        if (zone == null) { mapView.invalidate(); return }

        val zoneColor = 0x440088FF   // blau transparent
        val borderColor = 0xFF0088FF.toInt() // blau
        var zoneCenterPoint: GeoPoint? = null

        // A polygon zone is drawn from its vertex list; every other zone, including a polygon type
        // with an empty list, falls through to the circle branch.
        if (zone.type == "Polygon" && !zone.polygon.isNullOrEmpty()) {
            // Polygon-Zone zeichnen
            zoneCenterPoint = GeoPoint(zone.centerLat(), zone.centerLon())

            val polygon = Polygon(mapView).apply {
                points = zone.polygon.map { GeoPoint(it.lat, it.effectiveLon()) }
                fillColor   = zoneColor
                strokeColor = borderColor
                strokeWidth = 4f
                title       = zone.title ?: "Zone"
            }
            mapView.overlays.add(polygon)
        } else {
            // Kreis-Zone zeichnen
            val latVal = zone.centerLat()
            val lonVal = zone.centerLon()
            // A center of exactly 0.0/0.0 is treated as no position, so neither the marker nor the
            // circle is drawn and no direction line follows.
            if (latVal != 0.0 || lonVal != 0.0) {
                val center = GeoPoint(latVal, lonVal)
                zoneCenterPoint = center

                // Marker im Zentrum
                val marker = Marker(mapView)
                marker.position = center
                marker.title = zone.title ?: "Zone"
                marker.snippet = "Gehe hier hin"
                mapView.overlays.add(marker)

                val circle = Polygon(mapView)
                // osmdroid builds the circle outline from a radius in meters around the center.
                circle.points = Polygon.pointsAsCircle(center, zone.effectiveRadius())
                circle.fillColor = zoneColor
                circle.strokeColor = borderColor
                circle.strokeWidth = 3f
                mapView.overlays.add(circle)
            }
        }

        // 🟡 Richtungslinie zum Ziel (nur wenn Spielerposition UND Zielpunkt bekannt)
        val playerPt = playerGeoPoint
        // The line needs both ends; before the first location update playerGeoPoint is null and no
        // line is drawn.
        if (playerPt != null && zoneCenterPoint != null) {
            val line = Polyline(mapView).apply {
                setPoints(listOf(playerPt, zoneCenterPoint))
                setColor(Color.argb(200, 255, 210, 0))
                setWidth(6f)
                setGeodesic(true)
            }
            mapView.overlays.add(line)
        }

        // Spielerposition-Marker immer zuletzt (ganz oben)
        playerMarker?.let { mapView.overlays.remove(it); mapView.overlays.add(it) }

        mapView.invalidate()
    }

    private fun updatePlayerMarker() {
        val pos = playerGeoPoint ?: return

        // The marker is created once, on the first position, and reused for every later update.
        if (playerMarker == null) {
            playerMarker = Marker(mapView).apply {
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                title = "Du bist hier"
                infoWindow = null

                // Pfeil-Icon, wird nach der Bewegungsrichtung gedreht
                icon = ContextCompat.getDrawable(
                    requireContext(), R.drawable.ic_player_arrow
                )
            }
            mapView.overlays.add(playerMarker!!)
        }

        playerMarker!!.position = pos
        // The bearing is negated before it is applied; a heading of 90 degrees gives a rotation of
        // -90.
        playerMarker!!.rotation = -lastBearing

        drawCurrentZone()
    }

    private fun centerOnCurrentZone() {
        val zone = viewModel.activeZone() ?: return
        val latV = zone.centerLat(); val lonV = zone.centerLon()
        // Zone center 0.0/0.0 leaves the camera where it is; otherwise the map jumps to zoom 16 on
        // the center.
        if (latV != 0.0 || lonV != 0.0) {
            mapView.controller.setZoom(16.0)
            mapView.controller.setCenter(GeoPoint(latV, lonV))
        }
    }

    private fun updateZoneInfoBar(loc: Location) {
        val zone = viewModel.activeZone()
        // A null active zone is shown as the end of the adventure.
        if (zone == null) {
            binding.tvZoneName.text = "✅ Alle Zonen abgeschlossen!"
            binding.tvZoneDist.text = ""
            return
        }
        val adv = viewModel.currentAdventure()
        // Without a usable title the name is the zone's 1-based rank by order among all zones: an
        // untitled zone sorted third becomes "Zone 3", and a zone not found in the list is just
        // "Zone".
        val zoneName = zone.title?.takeIf { it.isNotBlank() }
            ?: adv?.zones?.sortedBy { it.order }?.indexOfFirst { it.id == zone.id }
                ?.let { if (it >= 0) "Zone ${it + 1}" else "Zone" }
            ?: "Zone"

        val cLat = zone.centerLat(); val cLon = zone.centerLon()
        if (cLat == 0.0 && cLon == 0.0) { binding.tvZoneName.text = "📍 $zoneName"; binding.tvZoneDist.text = ""; return }

        val dist = FloatArray(1)
        Location.distanceBetween(loc.latitude, loc.longitude, cLat, cLon, dist)
        val d = dist[0].toInt()

        val completed = viewModel.completedZoneIds.size
        val total     = adv?.zones?.size ?: 0
        // A zone counts as locked only when it names a required item that is not in the inventory;
        // a null or blank requirement never locks.
        val locked    = !zone.requiredItemId.isNullOrBlank() &&
                        !viewModel.inventoryItemIds.contains(zone.requiredItemId)
        val lockStr   = if (locked) " 🔒" else ""

        binding.tvZoneName.text = "📍 $zoneName ($completed/$total)$lockStr"
        // Distances under 1000 m show whole meters, e.g. 850 gives "850m"; larger ones show
        // kilometers with one decimal in the default locale, e.g. 1234 gives 1.2 followed by "km".
        binding.tvZoneDist.text = if (d < 1000) "${d}m" else "${String.format("%.1f", d/1000f)}km"
    }

    /**
     * osmdroid's MapView has to be told about resume and pause to start and stop its own work with
     * the fragment.
     */
    override fun onResume()  { super.onResume();  mapView.onResume() }
    override fun onPause()   { super.onPause();   mapView.onPause() }
    override fun onDestroyView() {
        // The pending hide is dropped before the binding is cleared so nothing runs against a
        // destroyed view.
        uiHandler.removeCallbacks(hideSaveIndicatorRunnable)
        super.onDestroyView(); _binding = null
    }

    private fun bearingTo(start: GeoPoint, end: GeoPoint): Double {
        val lat1 = toRadians(start.latitude)
        val lat2 = toRadians(end.latitude)
        val dLon = toRadians(end.longitude - start.longitude)

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)

        return (toDegrees(atan2(y, x)) + 360) % 360
    }
}
