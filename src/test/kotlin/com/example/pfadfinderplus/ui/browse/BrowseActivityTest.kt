/*
 * Drives BrowseActivity as a logged-in player: loading an adventure by code, downloading it for
 * offline play and using the cached list. Each test resets the process, types into the code field
 * and clicks buttons, then waits on the status text or on the next started activity, because
 * loading runs in the background. StandIn flags such as playtimeClosed and backendDown choose how
 * the server answers, and StandIn.requests shows which calls were made and in what order.
 */
package com.example.pfadfinderplus.ui.browse

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.data.SessionManager
import com.example.pfadfinderplus.follow
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.latestDialog
import com.example.pfadfinderplus.launchApp
import com.example.pfadfinderplus.text
import com.example.pfadfinderplus.ui.game.GameActivity
import com.example.pfadfinderplus.v
import com.example.pfadfinderplus.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class BrowseActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val cached get() = File(app.filesDir, "adventures/GWR-00001.json")

    @Before fun setUp() = freshProcess()

    /** A logged-in player opens the app: the login screen hands on to the browse screen. */
    private fun browse(): BrowseActivity {
        SessionManager.getInstance(app).setToken("token-1")
        return follow(launchApp()) as BrowseActivity
    }

    private fun BrowseActivity.load(code: String) {
        v<EditText>(R.id.inpGwr).setText(code)
        v<View>(R.id.btnLoadGwr).performClick()
    }

    /**
     * Only a GameActivity start counts, and its code comes from EXTRA_GWR; nextStartedActivity
     * removes the entry it returns, so later calls see only later starts.
     */
    private fun BrowseActivity.gameStarted(): String? =
        shadowOf(this).nextStartedActivity?.takeIf { it.component!!.className == GameActivity::class.java.name }
            ?.getStringExtra(GameActivity.EXTRA_GWR)

    private fun BrowseActivity.waitForStatus(part: String) =
        waitUntil("status '$part'") { text(R.id.tvStatus).contains(part) }

    @Test
    fun loadByNumberChecksPlaytimeCachesAndStartsGame() {
        val activity = browse()
        // A bare number expands to the full code, 1 becoming GWR-00001.
        activity.load("1")
        var gwr: String? = null
        waitUntil("game start") { activity.gameStarted()?.also { gwr = it } != null }
        assertEquals("GWR-00001", gwr)
        assertTrue(cached.exists())
        // Only the last path segment of each request is compared; the playtime check must come
        // before the adventure fetch, and nothing else is called.
        val order = StandIn.requests.map { it.substringAfterLast('/') }
        assertEquals(listOf("get_playtime.php", "adventures.php"), order)
    }

    @Test
    fun loadErrors() {
        val activity = browse()
        // An empty code is rejected at once, so the status is read without waiting.
        activity.load("")
        assertEquals("Bitte einen GWR-Code eingeben, z. B. GWR-00001", activity.text(R.id.tvStatus))

        // The server knows no such code, and no game may start.
        activity.load("GWR-99999")
        activity.waitForStatus("Fehler:")
        assertEquals("Fehler: Kein Abenteuer mit dem Code GWR-99999 gefunden.", activity.text(R.id.tvStatus))
        assertNull(activity.gameStarted())
    }

    @Test
    fun closedPlaytimeShowsMessageAndLoadsNothing() {
        // With playtime closed the load stops after the playtime call, so the adventure is never
        // requested.
        StandIn.playtimeClosed = true
        val activity = browse()
        activity.load("GWR-00001")
        activity.waitForStatus("Sperrzeit")
        assertEquals("Sperrzeit: Heute ist kein Spielbetrieb.", activity.text(R.id.tvStatus))
        assertFalse(StandIn.requests.any { it.endsWith("adventures.php") })
        assertNull(activity.gameStarted())
    }

    @Test
    fun unreachableBackendStartsFromCache() {
        val activity = browse()
        activity.load("GWR-00001")
        // The first load caches the adventure; with the backend down, the second start has to come
        // from that cache.
        waitUntil("first start") { activity.gameStarted() != null }
        StandIn.backendDown = true
        activity.load("GWR-00001")
        activity.waitForStatus("Offline geladen.")
        waitUntil("game start") { activity.gameStarted() == "GWR-00001" }
    }

    private fun download(activity: BrowseActivity, withVoice: Boolean) {
        activity.v<EditText>(R.id.inpGwr).setText("gwr-00001")
        activity.v<View>(R.id.btnDownloadOffline).performClick()
        // Positive downloads with voice and negative without; the download does a lot of work,
        // hence the 60 second limit.
        latestDialog().getButton(if (withVoice) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("download", 60_000) { activity.text(R.id.tvStatus).startsWith("✅ Fertig!") }
    }

    private fun mediaNames() = File(app.filesDir, "media").list()!!.toSet()

    @Test
    fun downloadWithVoiceFetchesEverythingAndListsEntry() {
        val activity = browse()
        assertEquals(View.VISIBLE, activity.v<View>(R.id.tvNoCached).visibility)
        download(activity, withVoice = true)

        val media = mediaNames()
        // Names are matched by suffix rather than by exact name.
        for (name in listOf("forest.png", "song.wav", "oak.jpg", "map.png", "owl.png", "intro.mp4", "rand.wav", "intro.wav")) {
            assertTrue("$name downloaded", media.any { it.endsWith(name) })
        }
        val manifest = File(app.filesDir, "adventures/GWR-00001.manifest.txt").readLines()
        // Tiles at zoom 16 are listed, and every manifest line is the path of a file that exists.
        assertTrue(manifest.any { it.contains("/tiles/pfadfinderplus/16/") })
        assertTrue(manifest.all { File(it).exists() })
        assertTrue(StandIn.requests.any { it.startsWith("tiles.example ") })

        // The empty-list hint hides once the download shows in the cached list, whose first row's
        // first child holds title, code and a tick.
        assertEquals(View.GONE, activity.v<View>(R.id.tvNoCached).visibility)
        val row = activity.v<LinearLayout>(R.id.cachedList).getChildAt(0) as LinearLayout
        assertEquals("Das Geheimnis der alten Eiche (GWR-00001) ✓", (row.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun downloadWithoutVoiceSkipsSpeech() {
        val activity = browse()
        download(activity, withVoice = false)
        val media = mediaNames()
        assertTrue(media.any { it.endsWith("forest.png") })
        // Without voice there are neither speech files nor TTS cache entries, and no TTS endpoint
        // was called.
        assertFalse(media.any { it.endsWith("rand.wav") || it.startsWith("tts_") })
        assertFalse(StandIn.requests.any { it.contains("/tts/") })
    }

    @Test
    fun cachedEntryStartsGameAndBinDeletesIt() {
        val activity = browse()
        download(activity, withVoice = false)
        val row = activity.v<LinearLayout>(R.id.cachedList).getChildAt(0) as LinearLayout

        // Tapping the title starts the game from the cache; the last request is only the playtime
        // check, so the adventure was not fetched again.
        row.getChildAt(0).performClick()
        waitUntil("game start") { activity.gameStarted() == "GWR-00001" }
        assertTrue(StandIn.requests.last().endsWith("get_playtime.php"))

        // The second child is the bin; confirming removes the JSON, the manifest and every media
        // file, as no other adventure lists them.
        row.getChildAt(1).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { activity.v<View>(R.id.tvNoCached).visibility == View.VISIBLE }
        assertFalse(cached.exists())
        assertFalse(File(app.filesDir, "adventures/GWR-00001.manifest.txt").exists())
        assertTrue(mediaNames().isEmpty())
        assertEquals("GWR-00001 wurde gelöscht.", activity.text(R.id.tvStatus))
    }
}
