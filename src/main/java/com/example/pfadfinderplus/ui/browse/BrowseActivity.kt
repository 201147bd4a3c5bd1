/*
 * Runs the screen where a player enters an adventure code to play it at once or download it for
 * offline use, and lists the adventures already stored on the device. Tapping load or a cached
 * entry first passes the play-time check, and then GameActivity is opened with only the code.
 * Downloading asks whether to include the reading voice, fetches the adventure online or from
 * cache, and then reports progress from OfflineManager into the progress bar and status text. The
 * cached list is rebuilt from OfflineManager when the screen is created, on every resume, and
 * after each download or delete.
 */
package com.example.pfadfinderplus.ui.browse

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.pfadfinderplus.data.AdventureRepository
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.data.model.Adventure
import com.example.pfadfinderplus.databinding.ActivityBrowseBinding
import com.example.pfadfinderplus.ui.game.GameActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrowseActivity : AppCompatActivity() {

    /**
     * All three are assigned in onCreate before any listener or refreshCachedList can use them.
     */
    private lateinit var binding: ActivityBrowseBinding
    private lateinit var repo:    AdventureRepository
    private lateinit var offline: OfflineManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo    = AdventureRepository(this)
        offline = OfflineManager(this)

        binding.tvVersion.text = "v1.0"

        binding.btnLoadGwr.setOnClickListener {
            val code = binding.inpGwr.text.toString().trim()
            // Empty input stops here, before any play-time request; normalizing the code happens
            // later, in loadAndStart.
            if (code.isEmpty()) { showError("Bitte einen GWR-Code eingeben, z. B. GWR-00001"); return@setOnClickListener }
            checkPlaytimeThen { loadAndStart(code) }
        }

        binding.btnDownloadOffline.setOnClickListener {
            val code = binding.inpGwr.text.toString().trim()
            if (code.isEmpty()) { showError("Bitte einen GWR-Code eingeben"); return@setOnClickListener }
            // Unlike the load path, the code is normalized before the dialog, so the dialog and
            // the download both get the normalized form.
            downloadOffline(normalizeGwr(code))
        }

        refreshCachedList()
    }

    /**
     * Rebuilds the list each time the screen returns to the foreground, so entries added or
     * removed elsewhere show up.
     */
    override fun onResume() { super.onResume(); refreshCachedList() }

    // ── Spielzeit-Check ───────────────────────────────────────────────────────
    private fun checkPlaytimeThen(action: () -> Unit) {
        // Both buttons are disabled until the check returns, so a second tap can't start
        // overlapping checks.
        setLoading(true, "Prüfe Spielzeit…")
        lifecycleScope.launch {
            val pt = repo.checkPlaytime()
            // The loading state is cleared before the decision, so a refusal message replaces the
            // spinner text.
            setLoading(false)
            if (!pt.allowed) { showError(pt.message ?: "Spielen derzeit nicht erlaubt."); return@launch }
            // This runs inside the coroutine, which lifecycleScope cancels if the activity is
            // destroyed first.
            action()
        }
    }

    // ── Laden + direkt starten ────────────────────────────────────────────────
    private fun loadAndStart(rawCode: String) {
        // For example, "42" becomes "GWR-00042".
        val code = normalizeGwr(rawCode)
        setLoading(true, "Abenteuer wird geladen…")
        lifecycleScope.launch {
            repo.loadAdventure(code)
                .onSuccess {
                    setLoading(false)
                    startGame(code)
                }
                .onFailure { err ->
                    setLoading(false)
                    // Fallback: Cache versuchen
                    val adv = repo.loadFromCache(code)
                    // A cache hit still starts the game with the same code, because GameActivity
                    // receives only the code and not the loaded adventure.
                    if (adv != null) {
                        showInfo("Offline geladen.")
                        startGame(code)
                    } else {
                        showError("Fehler: ${err.message}")
                    }
                }
        }
    }

    // ── Offline herunterladen ─────────────────────────────────────────────────
    private fun downloadOffline(code: String) {
        AlertDialog.Builder(this)
            .setTitle("Vorlese-Stimme herunterladen?")
            .setMessage(
                "Möchtest du die Vorlese-Stimme für alle Dialoge und Aufgaben mit herunterladen?\n\n" +
                "\u26a0\ufe0f Hinweis: Mit Vorlese-Stimme dauert der Download deutlich länger " +
                "(je nach Abenteuer mehrere Minuten).\n\n" +
                "Ohne Vorlese-Stimme wird die Stimme beim Spielen bei Bedarf live abgerufen " +
                "(benötigt dann kurzzeitig Internet)."
            )
            .setPositiveButton("Mit Vorlese-Stimme") { _, _ -> startDownload(code, true) }
            .setNegativeButton("Ohne Vorlese-Stimme") { _, _ -> startDownload(code, false) }
            .setNeutralButton("Abbrechen", null)
            .show()
    }

    private fun startDownload(code: String, downloadTts: Boolean) {
        setLoading(true, "Abenteuer wird abgerufen…")
        lifecycleScope.launch {
            // Zuerst versuchen, das Abenteuer online zu laden
            val adventure = withContext(Dispatchers.IO) {
                // getOrNull turns an online failure into null, so the cache is tried only when the
                // online load fails; both run on the IO dispatcher.
                repo.loadAdventure(code).getOrNull()
                    ?: repo.loadFromCache(code)   // Fallback auf bereits gecachte Version
            }

            // Null means neither source had the adventure; only this path calls setLoading(false).
            if (adventure == null) {
                setLoading(false)
                showError("Abenteuer \"$code\" nicht gefunden – bitte Internetverbindung prüfen.")
                return@launch
            }

            // Abenteuer gefunden – jetzt Dateien laden
            val result = downloadAll(code, adventure, downloadTts)

            // On success, setLoading(false) is not called, so the bar stays visible at 100 and the
            // buttons are re-enabled here instead.
            withContext(Dispatchers.Main) {
                binding.progressBar.progress = 100
                showSuccess(result)
                binding.btnLoadGwr.isEnabled        = true
                binding.btnDownloadOffline.isEnabled = true
                refreshCachedList()
            }
        }
    }

    /**
     * Returns the last label the progress callback reported, or an empty string if it never fired.
     * The label becomes the success message.
     */
    private suspend fun downloadAll(code: String, adv: Adventure, downloadTts: Boolean = true): String {
        var lastLabel = ""
        offline.downloadAll(code, adv, downloadTts) { label, percent ->
            lastLabel = label
            // UI changes are posted through runOnUiThread, so they stay on the main thread
            // whichever thread invokes the callback.
            runOnUiThread {
                binding.progressBar.visibility = View.VISIBLE
                binding.progressBar.progress   = percent
                binding.tvStatus.text          = label
                binding.tvStatus.visibility    = View.VISIBLE
                binding.tvStatus.setTextColor(getColor(android.R.color.white))
            }
        }
        return lastLabel
    }

    // ── Liste bereits gecachter Abenteuer ────────────────────────────────────
    private fun refreshCachedList() {
        binding.cachedList.removeAllViews()
        // Each stored code yields one row; an empty result shows only the placeholder text.
        val codes = offline.getCachedGwrCodes()

        if (codes.isEmpty()) {
            binding.tvNoCached.visibility = View.VISIBLE
            return
        }
        binding.tvNoCached.visibility = View.GONE

        for (rawCode in codes) {
            // For example, "gwr_00001" becomes "GWR-00001", the same form normalizeGwr produces
            // for lookups and deletes.
            val code = rawCode.uppercase().replace("_", "-")
            val adv  = repo.loadFromCache(code)
            // Falls back to the bare code when the cached adventure can't be read.
            val label = adv?.let { "${it.meta.title} ($code)" } ?: code
            // A full download gets a check mark and green text; other cached entries stay white.
            val isFullOffline = offline.isAdventureDownloaded(code)

            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, 8, 0, 8)
            }
            val tvName = TextView(this).apply {
                text = label + if (isFullOffline) " ✓" else ""
                textSize = 14f
                setTextColor(getColor(if (isFullOffline) android.R.color.holo_green_light else android.R.color.white))
                // Zero width with weight 1 lets the name take all remaining space, which keeps the
                // delete icon at the right edge.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                // Goes straight to the game without loading the adventure again, but still through
                // the play-time check.
                setOnClickListener { checkPlaytimeThen { startGame(code) } }
            }
            val btnDelete = TextView(this).apply {
                text = "🗑"; textSize = 18f
                setPadding(16, 0, 0, 0)
                setOnClickListener { confirmDelete(code) }
            }
            row.addView(tvName); row.addView(btnDelete)
            binding.cachedList.addView(row)
        }
    }

    private fun confirmDelete(code: String) {
        AlertDialog.Builder(this)
            .setTitle("Offline-Daten löschen")
            .setMessage("Alle offline gespeicherten Daten für $code löschen?")
            .setPositiveButton("Löschen") { _, _ ->
                offline.deleteAdventure(code); refreshCachedList()
                // The list is rebuilt before this message, so the deleted row is already gone when
                // the message appears.
                showInfo("$code wurde gelöscht.")
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    // ── Spiel starten ─────────────────────────────────────────────────────────
    private fun startGame(gwrCode: String) {
        startActivity(Intent(this, GameActivity::class.java).apply {
            putExtra(GameActivity.EXTRA_GWR, gwrCode)
        })
    }

    // ── Hilfsmethoden ─────────────────────────────────────────────────────────
    // Reine Ziffern werden zu "GWR-" plus fünfstelliger Nummer ergänzt
    private fun normalizeGwr(input: String): String {
        // The input is uppercased first, so "gwr-7" stays as "GWR-7" without padding. Text that is
        // neither prefixed nor all digits, such as "ABC", is returned uppercased unchanged.
        val up = input.uppercase().trim()
        return if (up.startsWith("GWR-")) up
               else if (up.all { it.isDigit() }) "GWR-${up.padStart(5, '0')}"
               else up
    }

    /**
     * An empty message hides the status line. Both buttons follow the loading flag, so no second
     * request can start while one runs.
     */
    private fun setLoading(loading: Boolean, message: String = "") {
        binding.progressBar.visibility  = if (loading) View.VISIBLE else View.GONE
        binding.tvStatus.text           = message
        binding.tvStatus.visibility     = if (message.isNotEmpty()) View.VISIBLE else View.GONE
        binding.btnLoadGwr.isEnabled        = !loading
        binding.btnDownloadOffline.isEnabled = !loading
    }

    /**
     * Changes only the text and its colour; the progress bar and buttons are left as they are.
     */
    private fun showError(msg: String) {
        binding.tvStatus.text       = msg; binding.tvStatus.visibility = View.VISIBLE
        binding.tvStatus.setTextColor(getColor(android.R.color.holo_red_light))
    }
    private fun showSuccess(msg: String) {
        binding.tvStatus.text       = msg; binding.tvStatus.visibility = View.VISIBLE
        binding.tvStatus.setTextColor(getColor(android.R.color.holo_green_light))
    }
    private fun showInfo(msg: String) {
        binding.tvStatus.text       = msg; binding.tvStatus.visibility = View.VISIBLE
        binding.tvStatus.setTextColor(getColor(android.R.color.white))
    }
}
