/*
 * Exercises OfflineManager's download of an adventure for offline play: which map tiles and media
 * it fetches, the manifest of downloaded files, the lookup of speech audio by text, and deletion.
 * Each test starts from a fresh process and a new manager, runs downloadAll through runBlocking
 * with an empty progress callback, then inspects files under the app's files directory and the
 * entries in StandIn.requests.
 */
package com.example.pfadfinderplus.data

import com.example.pfadfinderplus.data.model.Adventure
import com.example.pfadfinderplus.data.model.AdventureMeta
import com.example.pfadfinderplus.data.model.DialogNode
import com.example.pfadfinderplus.data.model.Dialogue
import com.example.pfadfinderplus.data.model.SpeechAssets
import com.example.pfadfinderplus.data.model.SpeechItem
import com.example.pfadfinderplus.data.model.Zone
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.ui.game.TtsPlayer
import java.io.File
import kotlin.math.PI
import kotlin.math.asinh
import kotlin.math.floor
import kotlin.math.tan
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class OfflineManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var offline: OfflineManager

    /**
     * freshProcess runs before the manager is built, so StandIn's recorded requests and earlier
     * singletons are gone before each test counts anything.
     */
    @Before fun setUp() { freshProcess(); offline = OfflineManager(app) }

    private fun download(adventure: Adventure, tts: Boolean = true) = runBlocking {
        offline.downloadAll("GWR-5", adventure, tts) { _, _ -> }
    }

    @Test
    fun tilesCoverEachZoneFromNorthToSouthRow() {
        val lat = 47.995; val lon = 7.85; val r = 40.0
        // The second zone has no coordinates and must add no tiles to the manifest.
        download(Adventure(zones = listOf(Zone(id = "a", lat = lat, lon = lon, radiusMeters = r), Zone(id = "none"))), tts = false)

        // The expected tiles are recomputed independently: the radius becomes degrees at 111320 m
        // per degree, so 40 m is about 0.00036 degrees either side of the centre, at zoom levels
        // 13 to 16.
        val d = r / 111320.0
        val expected = (13..16).flatMap { z ->
            val n = (1 shl z).toDouble()
            fun x(l: Double) = floor((l + 180) / 360 * n).toInt()
            // Standard Web Mercator tile rows grow southward, so the row range runs from lat + d
            // down to lat - d.
            fun y(l: Double) = floor((1 - asinh(tan(Math.toRadians(l))) / PI) / 2 * n).toInt()
            (x(lon - d)..x(lon + d)).flatMap { tx -> (y(lat + d)..y(lat - d)).map { ty -> "$z/$tx/$ty.png" } }
        }.toSet()
        // The manifest holds one path per line; only the part after the tile folder is compared,
        // leaving z/x/y.png names.
        val tiles = File(app.filesDir, "adventures/GWR-5.manifest.txt").readLines()
            .map { it.substringAfter("tiles/pfadfinderplus/") }.toSet()
        assertEquals(expected, tiles)
        // Each tile is requested once, so the number of tile requests equals the size of the tile
        // set.
        assertEquals(expected.size, StandIn.requests.count { it.startsWith("tiles.example ") })
    }

    @Test
    fun speechMapLookupFallsBackToTtsCache() {
        val assets = SpeechAssets(items = listOf(SpeechItem("Hallo  Welt!", "https://media.example/s/hallo.wav")))
        download(Adventure(meta = AdventureMeta(title = "T", speechAssets = assets)))

        // The key was stored with a double space and capitals, yet this lookup with other spacing
        // and case finds it.
        val mapped = offline.localUriForSpeechText("GWR-5", "  hallo welt! ")
        assertTrue(mapped!!.path!!.endsWith("hallo.wav"))
        // Unknown and blank texts give null while no cached TTS file exists for them.
        assertNull(offline.localUriForSpeechText("GWR-5", "Unbekannt"))
        assertNull(offline.localUriForSpeechText("GWR-5", " "))

        // A file under media named by ttsKeyFor is what the lookup falls back to when the speech
        // map has no entry.
        val cached = File(app.filesDir, "media/" + offline.ttsKeyFor("Unbekannt")).apply { writeText("x") }
        assertEquals(cached.path, offline.localUriForSpeechText("GWR-5", "Unbekannt")!!.path)

        // Once the mapped file is deleted, the lookup returns the TTS cache file instead of the
        // missing path.
        File(mapped.path!!).delete()
        File(app.filesDir, "media/" + offline.ttsKeyFor("Hallo  Welt!")).writeText("x")
        assertTrue(offline.localUriForSpeechText("GWR-5", "Hallo  Welt!")!!.path!!.contains("tts_"))
    }

    @Test
    fun withoutSpeechAssetsEachTextComesFromTheSpeechServer() {
        val dialogue = Dialogue(id = "d", nodes = listOf(DialogNode(id = "n", text = "Guten Tag")))
        download(Adventure(meta = AdventureMeta(title = "T", description = "Beschreibung"), dialogues = listOf(dialogue)))
        // Two texts are spoken, the description and the dialogue node's text, each costing one
        // request to the speech server.
        assertEquals(2, StandIn.requests.count { it.startsWith("speech.example /tts/speak") })
        assertNotNull(offline.localUriForTts("Guten Tag"))
        assertNotNull(offline.localUriForSpeechText("GWR-5", "Beschreibung"))
        // No adventure JSON was written here, and speech files alone do not make the adventure
        // count as downloaded.
        assertTrue(offline.isAdventureDownloaded("GWR-5").not())
    }

    @Test
    fun cachedCodesListOnlyAdventureFiles() {
        val dir = File(app.filesDir, "adventures")
        listOf("GWR-00001.json", "GWR-00001.manifest.txt", "GWR-00001.speechmap.json", "TEST_1.json", "notes.txt")
            .forEach { File(dir, it).writeText("{}") }
        // Codes come from the plain adventure JSON files only; the manifest, the speech map and
        // the unrelated text file add no entries.
        assertEquals(listOf("GWR-00001", "TEST_1"), offline.getCachedGwrCodes().sorted())
        assertTrue(offline.isAdventureDownloaded("GWR-00001"))
        // GWR-00001 has both its JSON and its manifest and counts as downloaded; TEST_1 has only
        // its JSON.
        assertFalse(offline.isAdventureDownloaded("TEST_1"))
    }

    /**
     * Both codes in the next test use this video and zone, so their downloads list the same files.
     */
    private val sharedAdventure = Adventure(meta = AdventureMeta(title = "T", introVideoUrl = "https://media.example/a/intro.mp4"),
        zones = listOf(Zone(id = "a", lat = 47.995, lon = 7.85, radiusMeters = 40.0)))

    @Test
    fun deletingOneAdventureKeepsWhatAnotherStillLists() {
        val dir = File(app.filesDir, "adventures")
        runBlocking {
            for (code in listOf("GWR-A", "GWR-B")) {
                File(dir, "$code.json").writeText("{}")
                offline.downloadAll(code, sharedAdventure, false) { _, _ -> }
            }
        }
        // The shared files are read from B's manifest before anything is deleted.
        val files = File(dir, "GWR-B.manifest.txt").readLines().map(::File)
        offline.deleteAdventure("GWR-A")
        // Deleting A must keep every file that B still lists; deleting B, the last code listing
        // them, removes them.
        assertTrue(files.all { it.exists() })
        offline.deleteAdventure("GWR-B")
        assertTrue(files.none { it.exists() })
    }

    @Test
    fun aDroppedDownloadLeavesNoFileAndIsFetchedAgain() {
        val video = "https://media.example/a/intro.mp4"
        val adventure = sharedAdventure.copy(zones = emptyList())
        // With bodies dropped, neither the media download nor a direct TtsPlayer.speak may leave a
        // cached file behind, so both lookups give null.
        StandIn.dropBodies = true
        download(adventure, tts = false)
        runBlocking { TtsPlayer(app, this).speak("Hallo Wald") }
        assertNull(offline.localUriForUrl(video))
        assertNull(offline.localUriForTts("Hallo Wald"))

        // After bodies return, a second download fetches the video again rather than treating the
        // failed attempt as done.
        StandIn.dropBodies = false
        download(adventure, tts = false)
        assertNotNull(offline.localUriForUrl(video))
    }
}
