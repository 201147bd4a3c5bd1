/*
 * Downloads everything an adventure needs offline into app storage, and later maps remote URLs and
 * spoken texts back to local file URIs. downloadAll collects media URLs, speech items and map tile
 * coordinates from the Adventure, then downloads them in that order while reporting progress. It
 * records every stored path in a manifest for each code. Server speech assets also get a
 * text-to-path map saved as JSON, which localUriForSpeechText reads back later. deleteAdventure
 * checks the manifests of the other adventures so that it removes only files that no other
 * adventure lists.
 */
package com.example.pfadfinderplus.data

import android.content.Context
import android.net.Uri
import com.example.pfadfinderplus.data.model.Adventure
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Lädt alle Medien (Bilder, Audios, Videos, TTS) und Kartenkacheln
 * für die Zonen eines Abenteuers für Offline-Betrieb herunter.
 *
 * TTS-Logik:
 *   1. Wenn adventure.meta.speechAssets.items vorhanden sind →
 *      Lade jede einzelne Server-MP3 herunter.
 *   2. Wenn keine Server-TTS-Assets vorhanden →
 *      Fallback: TTS-Endpoint des Servers.
 */
class OfflineManager(private val context: Context) {

    /**
     * Media and speech files share this directory and are named by localFileForUrl or ttsKeyFor,
     * so one URL reuses one file across adventures.
     */
    private val mediaDir     = File(context.filesDir, "media").also { it.mkdirs() }
    private val adventureDir = File(context.filesDir, "adventures").also { it.mkdirs() }
    /**
     * Tiles are stored in the cache directory as z/x/y.png, and downloadAll fetches any tile whose
     * file is missing.
     */
    private val tileDir      = File(context.cacheDir, "tiles/pfadfinderplus").also { it.mkdirs() }

    /**
     * This one client serves all media, speech and tile requests.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * Runs on the IO dispatcher and calls onProgress with a message and a percentage before each
     * item, then with 100 at the end. Failed downloads are skipped rather than thrown, so the
     * manifest lists only files that were stored. When downloadTts is false, no speech audio is
     * fetched.
     */
    suspend fun downloadAll(
        gwrCode: String,
        adventure: Adventure,
        downloadTts: Boolean = true,
        onProgress: (String, Int) -> Unit
    ) = withContext(Dispatchers.IO) {

        val manifest    = mutableListOf<String>()

        // ── 1. Medien aus Tasks, Intro und NPCs ──────────────────────────------
        val taskImages    = adventure.tasks.mapNotNull { it.imageUrl }.filter { it.isNotBlank() }
        val taskMediaUrls = adventure.tasks.flatMap { it.mediaUrls }.filter { it.isNotBlank() }
        val taskAudio     = adventure.tasks.mapNotNull { it.musicUrl }.filter { it.isNotBlank() }
        val photoRefs     = adventure.tasks.mapNotNull { it.photoReferenceUrl }.filter { it.isNotBlank() }
        val npcAvatars    = adventure.npcs.mapNotNull { it.avatarUrl }.filter { it.isNotBlank() }
        // Intro-Video direkt auf dem Gerät speichern, damit es offline funktioniert
        val introVideo    = listOfNotNull(adventure.meta.introVideoUrl).filter { it.isNotBlank() }
        // This merged list is only used for the total count. The downloads below iterate each
        // category separately, so a URL counts once in each category that names it.
        val allMediaUrls  = listOf(taskImages, taskMediaUrls, taskAudio, photoRefs, npcAvatars, introVideo).flatMap { it.distinct() }

        // ── 2. TTS-Assets oder Fallback-Text sammeln ─────────────────────────
        val speechAssets  = adventure.meta.speechAssets?.items?.filter { it.url.isNotBlank() && it.text.isNotBlank() } ?: emptyList()
        // Server assets take priority: when any exist, the fallback text list stays empty even if
        // downloadTts is true.
        val hasSpeechAssets = speechAssets.isNotEmpty()

        // Each fallback text becomes one request and one file, so distinct keeps each text only
        // once.
        val ttsText = if (downloadTts && !hasSpeechAssets) {
            // Nur Fallback-Texte sammeln wenn keine Server-TTS-Assets vorhanden
            buildList<String> {
                adventure.dialogues.flatMap { it.nodes }.mapNotNull { it.text }
                    .filter { it.isNotBlank() }.forEach { add(it) }
                adventure.tasks.mapNotNull { it.title.takeIf { t -> t.isNotBlank() } }.forEach { add(it) }
                adventure.tasks.mapNotNull { it.description }.filter { it.isNotBlank() }.forEach { add(it) }
                adventure.tasks.mapNotNull { it.quizQuestion }.filter { it.isNotBlank() }.forEach { add(it) }
                adventure.tasks.mapNotNull { it.puzzleQuestion }.filter { it.isNotBlank() }.forEach { add(it) }
                adventure.tasks.mapNotNull { it.puzzleHint }.filter { it.isNotBlank() }.forEach { add(it) }
                adventure.meta.description?.takeIf { it.isNotBlank() }?.let { add(it) }
                adventure.meta.outroText?.takeIf { it.isNotBlank() }?.let { add(it) }
            }.distinct()
        } else {
            emptyList()
        }

        // ── 3. Kacheln sammeln ────────────────────────────────────────────────
        val tileCoords = mutableListOf<Triple<Int, Int, Int>>()
        adventure.zones.forEach { zone ->
            val lat = zone.centerLat()
            val lon = zone.centerLon()
            // A centre of exactly 0,0 is treated as unset, and that zone gets no tiles.
            if (lat == 0.0 && lon == 0.0) return@forEach
            // Converts the radius from metres to degrees at about 111320 metres per degree, capped
            // at 2000 m, so 2000 m gives about 0.018 degrees. The same degree value is then used
            // for both latitude and longitude.
            val radiusDeg = minOf(zone.effectiveRadius(), 2000.0) / 111320.0
            (13..16).forEach { zoom ->
                val x1 = lonToTile(lon - radiusDeg, zoom); val x2 = lonToTile(lon + radiusDeg, zoom)
                // Tile rows grow southward, so the northern edge (lat + radius) gives the smaller
                // y1, and the loop runs from y1 to y2.
                val y1 = latToTile(lat + radiusDeg, zoom); val y2 = latToTile(lat - radiusDeg, zoom)
                // Every tile in the bounding box is added at each zoom from 13 to 16. Overlapping
                // zones repeat coordinates until distinct removes them.
                for (x in x1..x2) for (y in y1..y2) tileCoords.add(Triple(zoom, x, y))
            }
        }
        val uniqueTiles = tileCoords.distinct()

        // These counts match the loops below: each media category adds its distinct URLs, and each
        // speech item adds one step when speech is enabled.
        val totalItems = allMediaUrls.size +
            if (!downloadTts) 0
            else if (hasSpeechAssets) speechAssets.size
            else ttsText.size
        val totalSteps = totalItems + uniqueTiles.size
        var step = 0
        // Integer percentage of the finished steps, so 3 of 12 steps gives 25. With no steps at
        // all it reports 100.
        fun pct() = if (totalSteps > 0) (step * 100 / totalSteps) else 100

        // ── 4. Bilder, Audios, Videos herunterladen ──────────────────────────
        taskImages.distinct().forEach { url ->
            onProgress("📷 Bild: ${url.substringAfterLast('/').take(40)}", pct())
            // A null result means the download failed. The step still counts, so progress reaches
            // the end.
            downloadFile(url)?.let { manifest.add(it.absolutePath) }
            step++
        }
        taskMediaUrls.distinct().forEach { url ->
            onProgress("📷 Medien: ${url.substringAfterLast('/').take(40)}", pct())
            downloadFile(url)?.let { manifest.add(it.absolutePath) }
            step++
        }
        taskAudio.distinct().forEach { url ->
            onProgress("🎵 Audio: ${url.substringAfterLast('/').take(40)}", pct())
            downloadFile(url)?.let { manifest.add(it.absolutePath) }
            step++
        }
        photoRefs.distinct().forEach { url ->
            onProgress("📸 Referenzfoto: ${url.substringAfterLast('/').take(40)}", pct())
            downloadFile(url)?.let { manifest.add(it.absolutePath) }
            step++
        }
        npcAvatars.distinct().forEach { url ->
            onProgress("🧑 NPC-Avatar: ${url.substringAfterLast('/').take(40)}", pct())
            downloadFile(url)?.let { manifest.add(it.absolutePath) }
            step++
        }
        introVideo.distinct().forEach { url ->
            onProgress("🎬 Intro-Video wird geladen…", pct())
            downloadFile(url)?.let { manifest.add(it.absolutePath) }
            step++
        }

        // ── 5. Audio-Vorlese-Dateien vom Server laden ────────────────────────
        if (!downloadTts) {
            onProgress("🔊 Vorlese-Stimme übersprungen.", pct())
        } else if (hasSpeechAssets) {
            onProgress("🔊 Vorlese-Audios von Server (${speechAssets.size} Dateien)…", pct())
            // Map Text→Dateipfad für schnellen Zugriff wenn Task-Texte abgespielt werden
            val speechMap = mutableMapOf<String, String>()   // text → absoluter Dateipfad
            speechAssets.forEachIndexed { i, asset ->
                onProgress("🔊 Stimme ${i+1}/${speechAssets.size}: ${asset.text.take(40)}…", pct())
                val file = downloadFile(asset.url)
                if (file != null) {
                    manifest.add(file.absolutePath)
                    // The key is the normalized text, so lookups ignore differences in case and
                    // whitespace. When two assets normalize to the same text, the later path wins.
                    speechMap[sanitizeSpeechText(asset.text)] = file.absolutePath
                }
                step++
            }
            // Speech-Map auf Disk sichern (für OfflineManager.localUriForSpeechText)
            saveSpeechMap(gwrCode, speechMap)
        } else {
            onProgress("🔊 Vorlese-Audios generieren (${ttsText.size} Texte)…", pct())
            ttsText.forEachIndexed { i, text ->
                onProgress("🔊 Vorlesen ${i+1}/${ttsText.size}: ${text.take(35)}…", pct())
                val ttsUrl = "https://speech.example/tts/speak?text=${Uri.encode(text)}&lang=de"
                // The file name comes from ttsKeyFor, so localUriForTts and localUriForSpeechText
                // can find the file from the text alone.
                downloadFile(ttsUrl, ttsKeyFor(text))?.let { manifest.add(it.absolutePath) }
                step++
            }
        }

        // ── 6. Kartenkacheln herunterladen ────────────────────────────────────
        onProgress("🗺️ Kartenkacheln (${uniqueTiles.size} Kacheln)…", pct())
        // Progress is reported only on every 50th tile.
        uniqueTiles.forEachIndexed { i, (zoom, x, y) ->
            if (i % 50 == 0) onProgress("🗺️ Kacheln ${i+1}/${uniqueTiles.size} (Zoom $zoom)…", pct())
            val f = tileFile(zoom, x, y)
            // Tiles already on disk are not requested again, so a repeated run only fetches what
            // is missing.
            if (!f.exists()) {
                val url = "https://tiles.example/pfadfinderplus/api/map_tile.php?z=$zoom&x=$x&y=$y"
                // A failed tile is skipped and does not abort the whole download; a partly written
                // tile is removed so that the next run fetches it again.
                runCatching {
                    http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                        if (resp.isSuccessful) {
                            f.parentFile?.mkdirs()
                            // A non-success response writes nothing, so the tile stays missing and
                            // is left out of the manifest.
                            f.outputStream().use { out -> resp.body!!.byteStream().copyTo(out) }
                        }
                    }
                }.onFailure { f.delete() }
            }
            // Tiles already on disk are listed even when another adventure downloaded them, and
            // deleteAdventure relies on this to keep shared tiles.
            if (f.exists()) manifest.add(f.absolutePath)
            step++
        }

        // The manifest is written only here, so a run that stops earlier leaves any existing
        // manifest unchanged.
        saveManifest(gwrCode, manifest)
        val sizeBytes = manifest.sumOf { File(it).length() }
        // 1_048_576 bytes make one MiB, so 5,242,880 bytes show as 5.0 MB.
        onProgress("✅ Fertig! ${manifest.size} Dateien (%.1f MB)".format(sizeBytes / 1_048_576.0), 100)

    }

    /** Normalisiert Text für die Speech-Map-Lookup (Leerzeichen, Klein-Schreibung) */
    fun sanitizeSpeechText(text: String) = text.trim().replace(Regex("\\s+"), " ").lowercase()

    /**
     * Slashes in the code become underscores so the code stays a single file name; for example,
     * a/b maps to a_b.speechmap.json.
     */
    private fun speechMapFile(gwrCode: String) =
        File(adventureDir, "${gwrCode.replace("/", "_")}.speechmap.json")

    private fun saveSpeechMap(gwrCode: String, map: Map<String, String>) {
        speechMapFile(gwrCode).writeText(gson.toJson(map))
    }

    /**
     * Returns an empty map when the file is missing, cannot be read, or fails to parse as a string
     * map.
     */
    fun loadSpeechMap(gwrCode: String): Map<String, String> = runCatching {
        val f = speechMapFile(gwrCode)
        if (!f.exists()) return emptyMap()
        val type = object : TypeToken<Map<String, String>>() {}.type
        gson.fromJson<Map<String, String>>(f.readText(), type) ?: emptyMap()
    }.getOrDefault(emptyMap())

    /**
     * Gibt den lokalen Uri für einen beliebigen Text zurück.
     *
     * Priorität:
     *  1. Exakte Übereinstimmung in der heruntergeladenen Speech-Map
     *  2. TTS-Fallback-Cache (tts_HASH.mp3) – für Texte die nicht in der Map sind
     *  3. null, wenn nichts gefunden wurde
     */
    fun localUriForSpeechText(gwrCode: String, text: String): Uri? {
        if (text.isBlank()) return null
        // 1. Speech-Map (einzelne Server-Dateien)
        val map = loadSpeechMap(gwrCode)
        // If a stored path's file has since been deleted, the lookup falls through to the fallback
        // cache instead of returning a URI to a missing file.
        map[sanitizeSpeechText(text)]?.let { path ->
            val f = File(path)
            if (f.exists()) return Uri.fromFile(f)
        }
        // 2. TTS-Fallback-Cache
        val ttsFile = File(mediaDir, ttsKeyFor(text))
        // The fallback key hashes the raw text, not the normalized text, so it matches only text
        // identical to the one that was downloaded.
        if (ttsFile.exists()) return Uri.fromFile(ttsFile)
        return null
    }

    fun localUriForUrl(url: String): Uri? {
        if (url.isBlank()) return null
        // Uses the same name mapping as downloadFile, so any URL downloaded without an explicit
        // file name resolves here.
        val f = localFileForUrl(url)
        return if (f.exists()) Uri.fromFile(f) else null
    }

    fun localUriForTts(text: String): Uri? {
        val f = File(mediaDir, ttsKeyFor(text))
        return if (f.exists()) Uri.fromFile(f) else null
    }

    /**
     * Returns the local file URI as a string when the file is stored, otherwise the original URL,
     * and an empty string for null or blank input.
     */
    fun resolveUri(url: String?): String {
        if (url.isNullOrBlank()) return ""
        return localUriForUrl(url)?.toString() ?: url
    }

    /**
     * Codes are the names of the .json files in the adventure directory, skipping manifest, speech
     * map and save files. Underscores that replaced slashes stay as underscores.
     */
    fun getCachedGwrCodes(): List<String> =
        adventureDir.listFiles()
            ?.filter { it.extension == "json" && !it.name.contains("manifest") && !it.name.contains("speechmap") && !it.name.contains("saves") }
            ?.map { it.nameWithoutExtension }
            ?: emptyList()

    fun isAdventureDownloaded(gwrCode: String): Boolean {
        val f = File(adventureDir, "${gwrCode.replace("/", "_")}.json")
        val m = manifestFile(gwrCode)
        // Both the adventure JSON and its manifest must exist.
        return f.exists() && m.exists()
    }

    fun deleteAdventure(gwrCode: String) {
        val m = manifestFile(gwrCode)
        if (m.exists()) {
            // Files that another downloaded adventure lists too (shared tiles, media) stay for it.
            val shared = adventureDir.listFiles { f -> f.name.endsWith(".manifest.txt") && f != m }.orEmpty().flatMap { it.readLines() }.toSet()
            m.readLines().filter { it !in shared }.map { File(it) }.filter { it.exists() }.forEach { it.delete() }
            m.delete()
        }
        // Speech-Map löschen
        speechMapFile(gwrCode).delete()
        File(adventureDir, "${gwrCode.replace("/", "_")}.json").delete()
        // Once no adventure remains, the whole tile cache is cleared, including tiles no manifest
        // listed. The directory is then recreated empty.
        if (getCachedGwrCodes().isEmpty()) { tileDir.deleteRecursively(); tileDir.mkdirs() }
    }

    /**
     * Any exception or non-success response yields null. The caller then leaves the file out of
     * the manifest, and a partly written file is removed so that the next run fetches it again.
     */
    private fun downloadFile(url: String, fileName: String? = null): File? = runCatching {
        val f = if (fileName != null) File(mediaDir, fileName) else localFileForUrl(url)
        // An existing file counts as done, without any check of its contents.
        if (f.exists()) return f
        http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) return null
            f.parentFile?.mkdirs()
            // A write error deletes the partial file and rethrows, and the outer runCatching turns
            // that into null.
            runCatching { f.outputStream().use { out -> resp.body!!.byteStream().copyTo(out) } }
                .onFailure { f.delete(); throw it }
        }
        f
    }.getOrNull()

    private fun tileFile(z: Int, x: Int, y: Int) = File(tileDir, "$z/$x/$y.png")

    private fun localFileForUrl(url: String): File {
        val name = url.replace(Regex("[^a-zA-Z0-9._-]"), "_").takeLast(120)
        return File(mediaDir, name)
    }

    fun ttsKeyFor(text: String): String {
        // String.hashCode can be negative, so the minus becomes n; a hash of -123 gives
        // tts_n123.mp3.
        val hash = text.hashCode().toString().replace("-", "n")
        return "tts_${hash}.mp3"
    }

    private fun manifestFile(gwrCode: String) =
        File(adventureDir, "${gwrCode.replace("/", "_")}.manifest.txt")

    private fun saveManifest(gwrCode: String, paths: List<String>) {
        // Writes one absolute path per line, which deleteAdventure reads back with readLines.
        manifestFile(gwrCode).writeText(paths.joinToString("\n"))
    }

    /**
     * Web Mercator tile column: longitude 0 at zoom 13 gives floor(180/360 × 8192) = 4096.
     */
    private fun lonToTile(lon: Double, zoom: Int) =
        Math.floor((180.0 + lon) / 360.0 * (1 shl zoom)).toInt()

    private fun latToTile(lat: Double, zoom: Int): Int {
        val r = lat * Math.PI / 180.0
        // Web Mercator tile row from the latitude in radians: latitude 0 gives log(tan 0 + 1/cos
        // 0) = 0, so zoom 13 gives floor(0.5 × 8192) = 4096.
        return Math.floor((1.0 - Math.log(Math.tan(r) + 1.0 / Math.cos(r)) / Math.PI) / 2.0 * (1 shl zoom)).toInt()
    }
}
