/*
 * Covers the start of a game: team entry, the intro video and the intro screen, up to the playtime
 * check that comes before the map. team() types the player count, fills the name fields that count
 * creates, presses Next and waits. introScreen() sets introVideoPlayed first, so team() lands on
 * IntroFragment instead of the video.
 */
package com.example.pfadfinderplus.ui.game

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.media3.ui.PlayerView
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.fragment
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.idle
import com.example.pfadfinderplus.latestDialog
import com.example.pfadfinderplus.openGame
import com.example.pfadfinderplus.text
import com.example.pfadfinderplus.v
import com.example.pfadfinderplus.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class GameStartTest {

    @Before fun setUp() = freshProcess()

    private fun GameActivity.team(vararg names: String) {
        v<EditText>(R.id.teamCount).setText(names.size.toString())
        val fields = v<LinearLayout>(R.id.teamNameList)
        // Fields are filled by index, so the count has to be set first to create them.
        names.forEachIndexed { i, n -> (fields.getChildAt(i) as EditText).setText(n) }
        v<View>(R.id.btnTeamNext).performClick()
        idle()
    }

    @Test
    fun teamCountSetsNameFieldsAndNamesAreRequired() {
        val game = openGame()
        assertTrue(game.fragment is TeamFragment)
        val count = game.v<EditText>(R.id.teamCount)
        val fields = game.v<LinearLayout>(R.id.teamNameList)
        assertEquals(1, fields.childCount)
        // The number of name fields follows the typed count, clamped to 1..20: 35 gives 20 and 0
        // gives 1.
        count.setText("3"); assertEquals(3, fields.childCount)
        count.setText("35"); assertEquals(20, fields.childCount)
        count.setText("0"); assertEquals(1, fields.childCount)

        // With its one field empty, Next shows the error and stays on the team screen.
        game.v<View>(R.id.btnTeamNext).performClick()
        assertEquals(View.VISIBLE, game.v<View>(R.id.teamError).visibility)
        assertEquals("Bitte mindestens einen Spielernamen eingeben.", game.text(R.id.teamError))
        assertTrue(game.fragment is TeamFragment)

        // Blank names are dropped and the order is kept, so three fields give two players.
        game.team("Anna", "", "Ben")
        assertEquals(listOf("Anna", "Ben"), game.viewModel.playerNames)
        assertTrue(game.fragment is IntroVideoFragment)
    }

    @Test
    fun introVideoEndsOnceThenLeadsToIntro() {
        val game = openGame()
        game.team("Anna")
        val player = game.v<PlayerView>(R.id.playerView).player!!
        // Without a local copy, the player loads the adventure's remote intro URL, and Play is
        // disabled.
        assertEquals("https://media.example/gwr-00001/intro.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(!game.v<View>(R.id.btnVideoPlay).isEnabled)
        // The stand-in's video holds no tracks, so the player reaches its end as soon as it is ready.
        waitUntil("video end", clockMs = 100) { game.viewModel.introVideoPlayed }
        assertEquals("Intro abgeschlossen.", game.text(R.id.videoStatus))
        assertEquals(View.VISIBLE, game.v<View>(R.id.btnVideoContinue).visibility)

        // Once played, the video is not shown again: starting the intro gate a second time stays
        // on IntroFragment.
        game.v<View>(R.id.btnVideoContinue).performClick(); idle()
        assertTrue(game.fragment is IntroFragment)
        game.viewModel.startIntroGate(); idle()
        assertTrue(game.fragment is IntroFragment)
    }

    @Test
    fun introVideoPrefersTheLocalCopyShowsItsErrorAndCanBeSkipped() {
        val game = openGame()
        val url = game.viewModel.currentAdventure()!!.meta.introVideoUrl!!
        // The local copy is named after the URL, with every character other than letters, digits,
        // '.', '_' and '-' turned into '_', and sits under filesDir/media. Its bytes are no video,
        // so playback fails.
        val local = File(RuntimeEnvironment.getApplication().filesDir, "media/" + url.replace(Regex("[^a-zA-Z0-9._-]"), "_"))
        local.parentFile!!.mkdirs(); local.writeText("kein Video")
        game.team("Anna")
        val uri = game.v<PlayerView>(R.id.playerView).player!!.currentMediaItem!!.localConfiguration!!.uri
        // The local file is used instead of the URL.
        assertEquals(local.path, uri.path)
        waitUntil("video error", clockMs = 100) { game.v<View>(R.id.btnVideoContinue).visibility == View.VISIBLE }
        assertEquals("⚠️ Video konnte nicht geladen werden.", game.text(R.id.videoStatus))
        assertTrue(!game.v<View>(R.id.btnVideoPlay).isEnabled)

        // Skipping counts as having played the video.
        game.v<View>(R.id.btnSkipVideo).performClick(); idle()
        assertTrue(game.fragment is IntroFragment)
        assertTrue(game.viewModel.introVideoPlayed)
    }

    private fun introScreen(): GameActivity {
        val game = openGame()
        game.viewModel.introVideoPlayed = true
        game.team("Anna")
        assertTrue(game.fragment is IntroFragment)
        return game
    }

    @Test
    fun introShowsAdventureAndReadsItAloud() {
        // Every media source in this test lasts 5000 ms, so anything played does not end at once.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(5000, 0) }
        val game = introScreen()
        assertEquals("Das Geheimnis der alten Eiche", game.text(R.id.introTitle))
        assertEquals("Pfadfinderstamm Adler", game.text(R.id.introAuthor))
        assertTrue(game.text(R.id.introDesc).startsWith("Im Stadtwald"))
        // Counts of zones, tasks, NPCs and dialogues, one per line.
        assertEquals("Zonen: 3\nAufgaben: 6\nNPCs: 2\nDialoge: 4", game.text(R.id.introStats))

        game.v<View>(R.id.btnVorlesen).performClick()
        waitUntil("speech") { game.text(R.id.btnVorlesen) == "⏹ Stopp" }
        // Reading aloud sends a request to the TTS server's /tts/speak path; a second tap stops it
        // and restores the label.
        assertTrue(StandIn.requests.any { it.startsWith("tts-server.example /tts/speak") })
        game.v<View>(R.id.btnVorlesen).performClick()
        assertEquals("🔊 Vorlesen", game.text(R.id.btnVorlesen))
    }

    @Test
    fun startChecksPlaytimeThenOpensMap() {
        val game = introScreen()
        // While StandIn.playtimeClosed is true, Start ends in a dialog after the get_playtime.php
        // request and the intro stays; once it is false, the same tap reaches the map.
        StandIn.playtimeClosed = true
        game.v<View>(R.id.btnStart).performClick()
        waitUntil("dialog") { game.text(R.id.btnStart) == "Start" && StandIn.requests.last().endsWith("get_playtime.php") }
        assertTrue(latestDialog().isShowing)
        assertTrue(game.fragment is IntroFragment)

        StandIn.playtimeClosed = false
        game.v<View>(R.id.btnStart).performClick()
        waitUntil("map") { game.fragment is MapFragment }
    }
}
