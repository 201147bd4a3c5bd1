/*
 * Checks GameViewModel's rules on small hand-written adventures: zone centre and radius fallbacks,
 * entering circles and polygons, the order a triggered zone runs its tasks and dialogues, and that
 * a full adventure survives a Parcel. game() writes the JSON as the cached adventure R-1, loads it
 * and opens the map; at() hands in a location fix.
 */
package com.example.pfadfinderplus.ui.game

import android.location.Location
import android.os.Parcel
import com.example.pfadfinderplus.data.AdventureRepository
import com.example.pfadfinderplus.data.model.Adventure
import com.example.pfadfinderplus.data.model.LatLon
import com.example.pfadfinderplus.data.model.Zone
import com.example.pfadfinderplus.freshProcess
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = freshProcess()

    /** A view model on the map screen with [json] as the cached adventure "R-1". */
    private fun game(json: String) = GameViewModel(app).apply {
        File(app.filesDir, "adventures").apply { mkdirs() }.resolve("R-1.json").writeText(json)
        loadAdventure("R-1")
        goToMap()
    }

    private fun GameViewModel.at(lat: Double, lon: Double) =
        updateLocation(Location("gps").apply { latitude = lat; longitude = lon })

    @Test
    fun zoneCentreAndRadiusFallbacks() {
        // The third point has lon 5 and lng 9; a centre longitude of 3 rather than a larger value
        // shows that lon wins over lng.
        val square = listOf(LatLon(10.0, 1.0), LatLon(20.0, lng = 3.0), LatLon(30.0, 5.0, 9.0))
        val poly = Zone(type = "Polygon", polygon = square)
        assertEquals(20.0, poly.centerLat(), 1e-9)
        assertEquals(3.0, poly.centerLon(), 1e-9)
        // An empty polygon, and a circle that happens to carry polygon points, both fall back to a
        // centre of 0.
        assertEquals(0.0, Zone(type = "Polygon", polygon = emptyList()).centerLat(), 0.0)
        assertEquals(0.0, Zone(type = "Circle", polygon = square).centerLon(), 0.0)
        // Among the longitude spellings lon is taken first, and the longitude alias counts when it
        // is the only one.
        assertEquals(1.0, Zone(lon = 1.0, lngAlias = 2.0, longitudeAlias = 3.0).centerLon(), 0.0)
        assertEquals(3.0, Zone(longitudeAlias = 3.0).centerLon(), 0.0)
        // A zero radiusMeters gives way to the alias, a negative one with no alias gives the
        // default 50, and a positive radiusMeters beats the alias.
        assertEquals(30.0, Zone(radiusMeters = 0.0, radiusAlias = 30.0).effectiveRadius(), 0.0)
        assertEquals(50.0, Zone(radiusMeters = -1.0).effectiveRadius(), 0.0)
        assertEquals(20.0, Zone(radiusMeters = 20.0, radiusAlias = 30.0).effectiveRadius(), 0.0)
    }

    @Test
    fun polygonEntryFollowsItsEdges() {
        // An L-shaped zone: the notch at its north-east corner is outside.
        val vm = game("""{"zones":[{"id":"l","type":"Polygon","polygon":[
            {"lat":0.5,"lng":0.5},{"lat":0.5,"lng":0.502},{"lat":0.501,"lng":0.502},
            {"lat":0.501,"lng":0.501},{"lat":0.502,"lng":0.501},{"lat":0.502,"lng":0.5}]}]}""")
        // (0.5015, 0.5015) lies in the notch, north of 0.501 and east of 0.501, so nothing
        // triggers.
        vm.at(0.5015, 0.5015)
        assertTrue(vm.screen.value is GameScreen.Map)
        // This point is in the southern strip near its east edge, inside the shape.
        vm.at(0.5001, 0.5019)
        assertEquals(setOf("l"), vm.completedZoneIds)
    }

    @Test
    fun shortPolygonsUseTheRadiusAndZeroCentresAreNeverEntered() {
        val vm = game("""{"zones":[
            {"id":"zero","order":1,"radius":100000},
            {"id":"two","order":2,"type":"Polygon","radius":20,"polygon":[{"lat":1.0,"lng":1.0},{"lat":1.0002,"lng":1.0002}]}]}""")
        // A zone without coordinates sits at 0,0 and is never entered, even by a fix exactly there
        // with a radius of 100 km.
        vm.at(0.0, 0.0)
        assertTrue(vm.completedZoneIds.isEmpty())
        // Triggering it by hand completes it and makes the two-point zone active.
        vm.triggerZone(vm.activeZone()!!)
        // Two points enclose no area, so the zone acts as a 20 m circle around their centre
        // (1.0001, 1.0001), which this fix hits.
        vm.at(1.0001, 1.0001)
        assertEquals(setOf("zero", "two"), vm.completedZoneIds)
    }

    @Test
    fun triggerZoneQueuesDialoguesAroundTheirTasks() {
        val vm = game("""{"zones":[{"id":"z","lat":1,"lon":1,"sequence":[
                {"id":"a","type":"Aufgabe"},{"id":"b","type":" TASK "},{"id":"f","type":"npc"},
                {"id":"x","type":"video"},{"id":"missing","type":"task"},{"id":" ","type":"task"}]}],
            "tasks":[{"id":"a","dialogueId":"d"},{"id":"b","dialogueId":"e","dialogueBefore":true},{"id":"c","zoneId":"z"}],
            "dialogues":[{"id":"d"},{"id":"e"},{"id":"f"}]}""")
        // Traced order: a, then its dialogue d; b has dialogueBefore, so e comes first; the npc
        // entry f plays as a dialogue; the video entry and the blank id add nothing and the
        // missing task only warns; c, tied to the zone by zoneId but absent from the sequence,
        // runs last.
        vm.triggerZone(vm.activeZone()!!)
        val order = mutableListOf<String>()
        while (vm.screen.value !is GameScreen.Outro) {
            order += when (val s = vm.screen.value) {
                is GameScreen.Task -> "task " + s.task.id
                is GameScreen.Dialog -> "dialog " + s.dialogue.id
                else -> s.toString()
            }
            vm.showNextTrigger()
            // Stops a queue that never reaches the outro from looping forever.
            assertTrue(order.size < 10)
        }
        assertEquals(listOf("task a", "dialog d", "dialog e", "task b", "dialog f", "task c"), order)
        assertEquals(setOf("z"), vm.completedZoneIds)
        // The warning toast names the missing task.
        assertTrue(vm.toastMessage.value.orEmpty().startsWith("⚠️ Aufgabe missing"))
    }

    @Test
    fun adventureSurvivesAParcelRoundTrip() {
        // The path is relative to the test's working directory.
        val json = File("stubs/adventures/GWR-00001.json").readText()
        val adventure = AdventureRepository(app).parseAdventure("GWR-00001", json)
        val parcel = Parcel.obtain()
        adventure.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Equality shows every field came back, and equal size and position show the reader
        // consumed exactly what the writer wrote.
        assertEquals(adventure, Adventure.CREATOR.createFromParcel(parcel))
        assertEquals(parcel.dataSize(), parcel.dataPosition())
        parcel.recycle()
    }
}
