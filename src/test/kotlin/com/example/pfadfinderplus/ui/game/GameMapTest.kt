/*
 * Plays adventure GWR-00001 on the map screen of GameActivity: what the map draws, the order in
 * which zones run their screens, a zone that needs an item and a confirmation, and saved progress.
 * Location fixes go straight into the view model and the current screen is read from
 * viewModel.screen. idle() follows each step so LiveData updates and fragment changes land before
 * the next assertion.
 */
package com.example.pfadfinderplus.ui.game

import android.content.DialogInterface
import android.view.View
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.fix
import com.example.pfadfinderplus.fragment
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.idle
import com.example.pfadfinderplus.latestDialog
import com.example.pfadfinderplus.openGame
import com.example.pfadfinderplus.rows
import com.example.pfadfinderplus.text
import com.example.pfadfinderplus.v
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GameMapTest {

    @Before fun setUp() = freshProcess()

    private fun mapScreen(): GameActivity {
        val game = openGame()
        // A player name is set directly before switching to the map; the saved-game test expects
        // it back.
        game.viewModel.playerNames = listOf("Anna")
        game.viewModel.goToMap(); idle()
        assertTrue(game.fragment is MapFragment)
        return game
    }

    private val GameActivity.screen get() = viewModel.screen.value

    /**
     * Advances the trigger queue by one step and lets the new screen show.
     */
    private fun GameActivity.next() { viewModel.showNextTrigger(); idle() }

    /** Plays the first zone through its screens as the player would. */
    private fun GameActivity.playFirstZone() {
        // This fix lies inside the first zone, which queues a dialogue, an arrive task, a second
        // dialogue and a quiz.
        fix(47.9950, 7.8500)
        assertEquals("d-welcome", (screen as GameScreen.Dialog).dialogue.id)
        next()
        assertEquals("t-arrive", (screen as GameScreen.Task).task.id)
        v<View>(R.id.btnArrive).performClick(); idle()
        assertEquals("d-hint", (screen as GameScreen.Dialog).dialogue.id)
        next()
        assertEquals("t-quiz", (screen as GameScreen.Task).task.id)
        val buttons = rows(R.id.quizAnswers)
        // Picking the wrong answer before the right one is what the saved quiz stats later
        // reflect.
        buttons.first { it.text.endsWith("Tanne") }.performClick()
        buttons.first { it.text.endsWith("Eiche") }.performClick()
        v<View>(R.id.btnQuizNext).performClick(); idle()
    }

    @Test
    fun mapDrawsActiveZonePlayerAndZoneBar() {
        val game = mapScreen()
        val map = game.v<MapView>(R.id.mapView)
        assertEquals("Karte: Das Geheimnis der alten Eiche", game.text(R.id.mapTitle))
        // Before any fix only the active zone is drawn: one marker and one polygon.
        assertEquals(1, map.overlays.count { it is Marker })
        assertEquals(1, map.overlays.count { it is Polygon })

        // About 0.0009 degrees, roughly 100 m, south of the first zone: the player marker appears,
        // a line joins it to the zone, and the distance must read 90 to 109 m.
        game.fix(47.9941, 7.8500)
        assertTrue(map.overlays.any { it is Marker && it.title == "Du bist hier" })
        assertEquals(1, map.overlays.count { it is Polyline })
        // (0/3) counts finished zones against all zones.
        assertEquals("📍 Waldeingang (0/3)", game.text(R.id.tvZoneName))
        assertTrue(game.text(R.id.tvZoneDist), Regex("(9\\d|10\\d)m").matches(game.text(R.id.tvZoneDist)))

        game.v<View>(R.id.btnSave).performClick(); idle()
        assertEquals(View.VISIBLE, game.v<View>(R.id.cardSaveIndicator).visibility)
        assertEquals("0 von 3 Zonen abgeschlossen\nSpielstand automatisch gesichert", game.text(R.id.tvSaveDesc))

        // The label names the tile source now in use, switching between OSM and the app's own
        // source.
        game.v<View>(R.id.btnToggleSat).performClick()
        assertEquals("OSM", game.text(R.id.btnToggleSat))
        assertEquals("osm", map.tileProvider.tileSource.name())
        game.v<View>(R.id.btnToggleSat).performClick()
        assertEquals("S", game.text(R.id.btnToggleSat))
        assertEquals("pfadfinderplus", map.tileProvider.tileSource.name())

        game.v<View>(R.id.btnHome).performClick()
        // Home finishes the activity.
        assertTrue(game.isFinishing)
    }

    @Test
    fun zonesRunTheirScreensInOrderUntilTheOutro() {
        val game = mapScreen()
        // After the first zone the map is back, z2 is active and the save file already lists z1.
        game.playFirstZone()
        assertTrue(game.screen is GameScreen.Map)
        assertEquals("z2", game.viewModel.activeZone()!!.id)
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "saves/GWR-00001.json").readText().contains("\"z1\""))

        // The second zone is in the legacy form: its dialogue, then the tasks that name it.
        game.fix(47.9970, 7.8530)
        assertEquals("d-letter", (game.screen as GameScreen.Dialog).dialogue.id)
        game.next(); assertEquals("t-music", (game.screen as GameScreen.Task).task.id)
        game.next(); assertEquals("t-photo", (game.screen as GameScreen.Task).task.id)
        // This third step ends the second zone and makes z3 active.
        game.next()
        assertEquals("z3", game.viewModel.activeZone()!!.id)

        // The polygon zone: near its centre but outside the polygon nothing happens.
        game.fix(47.9985, 7.85605)
        assertTrue(game.screen is GameScreen.Map)
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)

        // Without the key, entering the zone is refused with a toast that names the missing item.
        game.viewModel.inventoryItemIds.remove("key")
        game.fix(47.9985, 7.8555)
        assertEquals("🔒 Du benötigst noch: Alter Schlüssel", ShadowToast.getTextOfLatestToast())

        game.viewModel.rewardItem("key"); idle()
        game.fix(47.9985, 7.8555)
        // With the key, entering asks for confirmation; declining keeps the map, and the next fix
        // asks again.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        assertTrue(game.screen is GameScreen.Map)
        game.fix(47.9985, 7.8555)
        val confirm = latestDialog()
        assertTrue(confirm.isShowing)
        // Confirming starts the zone's puzzle task.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("t-puzzle", (game.screen as GameScreen.Task).task.id)

        // The Dialogue task hands on to its dialogue by itself.
        game.next()
        assertEquals("d-farewell", (game.screen as GameScreen.Dialog).dialogue.id)
        // The farewell dialogue ends with no zones left, which leads to the outro.
        game.next()
        assertTrue(game.screen is GameScreen.Outro)
        assertTrue(game.fragment is OutroFragment)
    }

    @Test
    fun savedProgressContinuesOrStartsAnew() {
        val first = mapScreen()
        first.playFirstZone()

        val again = openGame()
        // Opening the code again finds the save and asks whether to continue; positive continues.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        val vm = again.viewModel
        assertEquals(setOf("z1"), vm.completedZoneIds)
        assertEquals(setOf("key"), vm.inventoryItemIds)
        assertEquals(listOf("Anna"), vm.playerNames)
        // One quiz, none right first time and one wrong try, from the answer order in
        // playFirstZone.
        assertEquals(listOf(1, 0, 1), listOf(vm.quizStats.total, vm.quizStats.correctOnFirst, vm.quizStats.wrongAttempts))
        assertEquals("z2", vm.activeZone()!!.id)

        val fresh = openGame()
        // Negative starts over: progress is empty, z1 is active again and no save remains.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        assertTrue(fresh.viewModel.completedZoneIds.isEmpty())
        assertTrue(fresh.viewModel.inventoryItemIds.isEmpty())
        assertEquals("z1", fresh.viewModel.activeZone()!!.id)
        assertFalse(fresh.viewModel.hasSavedProgress())
    }
}
