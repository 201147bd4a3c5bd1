/*
 * Shows the closing screen of an adventure: it fills the title and text from the current
 * adventure's meta and reads them aloud through a TtsPlayer. When the stats button is pressed, it
 * stops the speech. If the adventure is stored offline, it then asks whether to delete that data
 * before calling goToStats. The TtsPlayer is created in onViewCreated and released in
 * onDestroyView, so it lives only as long as the view. The binding is valid only within that same
 * window.
 */
package com.example.pfadfinderplus.ui.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.databinding.FragmentOutroBinding

/**
 * Outro-Bildschirm.
 * TTS spricht outroTitle + outroText automatisch vor.
 * Beim Verlassen fragt die App, ob Offline-Daten gelöscht werden sollen.
 */
class OutroFragment : Fragment() {

    private var _binding: FragmentOutroBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null there.
     */
    private val binding get() = _binding!!
    private val viewModel: GameViewModel by activityViewModels()
    /**
     * Must be set in onViewCreated before onDestroyView calls release on it.
     */
    private lateinit var tts: TtsPlayer

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOutroBinding
            .inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Being a fragment field, it is not reset when the view is destroyed. Once true, every later
     * click skips the dialog and calls onDone directly.
     */
    private var deleteDialogShown = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The player is bound to the view's lifecycle scope and to the current adventure code.
        tts = TtsPlayer(requireContext(), viewLifecycleOwner.lifecycleScope,
            viewModel.currentGwrCode, OfflineManager(requireContext()))

        val meta = viewModel.currentAdventure()?.meta
        // Falls back to a fixed heading when there is no adventure or no outroTitle.
        binding.outroTitle.text = meta?.outroTitle ?: "Abenteuer abgeschlossen!"
        binding.outroText.text  = meta?.outroText ?: ""
        // Null, empty and blank text all hide the view.
        binding.outroText.visibility =
            if (meta?.outroText.isNullOrBlank()) View.GONE
            else View.VISIBLE

        // TTS automatisch starten
        val speech = listOfNotNull(meta?.outroTitle, meta?.outroText).joinToString(". ")
        // Non-null parts are joined with ". ", so a title "Ende" and text "Danke" give "Ende.
        // Danke". Without meta the string is empty and nothing is spoken.
        if (speech.isNotBlank()) tts.speak(speech)

        binding.btnOutroStats.setOnClickListener {
            // Stops speech before the dialog appears or navigation happens.
            tts.stop()
            askDeleteOfflineData { viewModel.goToStats() }
        }
    }

    /** Fragt beim Verlassen nach: löschen oder behalten? */
    private fun askDeleteOfflineData(onDone: () -> Unit) {
        val gwr = viewModel.currentGwrCode
        val offline = OfflineManager(requireContext())

        // With no code or no downloaded data, there is nothing to delete, so it navigates at once.
        if (gwr.isBlank() || !offline.isAdventureDownloaded(gwr)) { onDone(); return }
        if (deleteDialogShown) { onDone(); return }   // Dialog nicht doppelt zeigen
        deleteDialogShown = true

        val title = viewModel.currentAdventure()?.meta?.title ?: gwr
        // The dialog cannot be cancelled, so onDone runs only through one of the two buttons.
        AlertDialog.Builder(requireContext())
            .setTitle("Offline-Daten löschen?")
            .setMessage("\"$title\" ist offline gespeichert.\n\nAlle heruntergeladenen Daten (Karte, Audio, Bilder) jetzt löschen?")
            .setPositiveButton("Ja, löschen") { _, _ ->
                offline.deleteAdventure(gwr)
                // Runs only after deleteAdventure has returned.
                onDone()
            }
            .setNegativeButton("Nein, behalten") { _, _ -> onDone() }
            .setCancelable(false)
            .show()
    }

    override fun onDestroyView() {
        // Frees the player before the view and binding go away.
        tts.release()
        super.onDestroyView(); _binding = null
    }
}
