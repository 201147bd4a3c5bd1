/*
 * Turns a text into spoken audio and plays it, taking the first file found in this order: the
 * OfflineManager's media for gwrCode, a cached mp3 named by the hash of the cache text, and
 * finally an HTTP download that is saved into that cache. speak cancels any earlier request,
 * resolves the audio on the IO dispatcher and starts a MediaPlayer on the main dispatcher, so only
 * one job and one player are held at a time. Playback state lives in isPlaying and is reported
 * through onStateChanged.
 */
package com.example.pfadfinderplus.ui.game

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.example.pfadfinderplus.data.OfflineManager
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Text-to-speech audio helper:
 * 1. prefer offline media from the OfflineManager for the current code
 * 2. then use a hash-based local cache under internal storage
 * 3. finally query the remote TTS endpoint
 */
class TtsPlayer(
    private val context: Context,
    private val scope: CoroutineScope,
    private val gwrCode: String = "",
    private val offline: OfflineManager? = null,
    private val onStateChanged: ((Boolean) -> Unit)? = null
) {
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private val mediaDir = File(context.filesDir, "media").apply { mkdirs() }
    private var player: MediaPlayer? = null
    private var speakJob: Job? = null

    var isPlaying: Boolean = false
        private set

    /**
     * Blank text is ignored. cacheText keys the offline and cache lookups, while text is what the
     * server receives, so the two may differ.
     */
    fun speak(text: String, cacheText: String = text) {
        if (text.isBlank()) return
        cancelAndStop()

        speakJob = scope.launch {
            val uri = resolveAudio(serverText = text, cacheText = cacheText)
            // A cancelled job or unresolvable audio ends quietly without any state callback.
            if (!isActive || uri == null) return@launch
            withContext(Dispatchers.Main) {
                // isActive is checked again because stop may cancel the job between resolving the
                // audio and switching to the main thread.
                if (isActive) playUri(uri)
            }
        }
    }

    fun toggle(text: String, cacheText: String = text) {
        // A pending download counts as playing, so a second toggle cancels it instead of starting
        // another request.
        if (isPlaying || speakJob?.isActive == true) {
            stop()
        } else {
            speak(text, cacheText)
        }
    }

    fun stop() {
        cancelAndStop()
        notifyState(false)
    }

    /**
     * Unlike stop, this does not call onStateChanged.
     */
    fun release() {
        cancelAndStop()
    }

    private fun cancelAndStop() {
        speakJob?.cancel()
        speakJob = null
        // Exceptions from stop or release are swallowed, so the fields below are reset in every
        // case.
        player?.runCatching {
            stop()
            release()
        }
        player = null
        isPlaying = false
    }

    private fun notifyState(playing: Boolean) {
        isPlaying = playing
        onStateChanged?.invoke(playing)
    }

    private suspend fun resolveAudio(serverText: String, cacheText: String): Uri? =
        withContext(Dispatchers.IO) {
            // The offline lookup runs only when gwrCode is non-blank.
            offline?.takeIf { gwrCode.isNotBlank() }
                ?.localUriForSpeechText(gwrCode, cacheText)
                ?.let { return@withContext it }

            val hashFile = cacheFile(cacheText)
            if (hashFile.exists()) return@withContext Uri.fromFile(hashFile)

            val url = "https://tts-server.example/tts/speak?text=${Uri.encode(serverText)}&lang=de"
            runCatching {
                http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    if (!resp.isSuccessful) return@withContext null
                    hashFile.outputStream().use { out ->
                        resp.body!!.byteStream().copyTo(out)
                    }
                    Uri.fromFile(hashFile)
                }
            }.onFailure { hashFile.delete() }.getOrNull()
        }

    private fun playUri(uri: Uri) {
        val mp = MediaPlayer()
        runCatching {
            player = mp.apply {
                setDataSource(context, uri)
                // player is assigned only after prepare and start succeed; if either throws, mp is
                // released and false is reported.
                prepare()
                start()
                setOnCompletionListener { notifyState(false) }
                setOnErrorListener { _, _, _ ->
                    notifyState(false)
                    true
                }
            }
            notifyState(true)
        }.onFailure {
            mp.release()
            notifyState(false)
        }
    }

    private fun cacheFile(text: String): File {
        // hashCode may be negative, so the sign is replaced: -123 becomes n123.
        val hash = text.hashCode().toString().replace("-", "n")
        return File(mediaDir, "tts_$hash.mp3")
    }
}
