/*
 * Shows the intro screen for the current adventure: the title, description, author and content
 * counts come from the activity-shared GameViewModel, and a read-aloud button toggles TtsPlayer
 * over the title and description. The start button stops speech and disables itself while
 * AdventureRepository.checkPlaytime runs in the view lifecycle scope. It then restores the button
 * and either shows a dialog with the returned message or moves on through goToMap. The binding and
 * tts exist only between onViewCreated and onDestroyView, and tts is released before the binding
 * is cleared.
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
import com.example.pfadfinderplus.data.AdventureRepository
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.databinding.FragmentIntroBinding
import kotlinx.coroutines.launch

class IntroFragment : Fragment() {

    private var _binding: FragmentIntroBinding? = null
    /**
     * Non-null accessor, valid only between onCreateView and onDestroyView, because _binding is
     * set to null there.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels gives every fragment in the same activity one shared GameViewModel
     * instance.
     */
    private val viewModel: GameViewModel by activityViewModels()
    private lateinit var tts: TtsPlayer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _binding = FragmentIntroBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        // The player runs in the view lifecycle scope, and its state callback relabels the
        // read-aloud button, so while speech plays the button offers stop.
        tts = TtsPlayer(
            context        = requireContext(),
            scope          = viewLifecycleOwner.lifecycleScope,
            gwrCode        = viewModel.currentGwrCode,
            offline        = OfflineManager(requireContext()),
            onStateChanged = { playing -> binding.btnVorlesen.text = if (playing) "⏹ Stopp" else "🔊 Vorlesen" }
        )

        val meta = viewModel.currentAdventure()?.meta

        binding.introTitle.text = meta?.title ?: "Abenteuer"
        binding.introDesc.text  = meta?.description ?: ""
        // Hidden when meta is null or the text is empty or whitespace, so no blank gap is left.
        binding.introDesc.visibility = if (meta?.description.isNullOrBlank())
            View.GONE else View.VISIBLE
        binding.introAuthor.text = meta?.author ?: ""
        binding.introAuthor.visibility = if (meta?.author.isNullOrBlank())
            View.GONE else View.VISIBLE

        viewModel.currentAdventure()?.let { a ->
            binding.introStats.text = buildString {
                append("Zonen: ${a.zones.size}\n")
                append("Aufgaben: ${a.tasks.size}")
                // For example, 3 zones, 5 tasks, no NPCs and 2 dialogues give "Zonen: 3\nAufgaben:
                // 5\nDialoge: 2"; empty NPC or dialogue lists add no line.
                if (a.npcs.isNotEmpty())      append("\nNPCs: ${a.npcs.size}")
                if (a.dialogues.isNotEmpty()) append("\nDialoge: ${a.dialogues.size}")
            }
        }

        // Null parts are dropped, so a title alone is read without the ". " separator, and no meta
        // gives an empty string.
        val fullText = listOfNotNull(meta?.title, meta?.description).joinToString(". ")
        binding.btnVorlesen.setOnClickListener { tts.toggle(fullText) }

        binding.btnStart.setOnClickListener {
            // Speech is stopped so it does not keep running while the playtime check and
            // navigation happen.
            tts.stop()

            // Show loading state while the playtime is checked
            binding.btnStart.isEnabled = false
            // The label is kept so it can be restored once the asynchronous check returns.
            val origText = binding.btnStart.text
            binding.btnStart.text = "Prüfe…"

            viewLifecycleOwner.lifecycleScope.launch {
                val check = AdventureRepository(requireContext()).checkPlaytime()
                // The button is restored before branching, so it works again whether or not play
                // is allowed.
                binding.btnStart.text = origText
                binding.btnStart.isEnabled = true

                if (!check.allowed) {
                    // Playing is not allowed right now: tell the user why
                    AlertDialog.Builder(requireContext())
                        .setTitle("🚫 Sperrzeit")
                        .setMessage(check.message ?: "Spielen derzeit nicht erlaubt.")
                        .setPositiveButton("OK", null)
                        .show()
                } else {
                    viewModel.goToMap()
                }
            }
        }
    }

    override fun onDestroyView() {
        // tts is released before super and before the binding is nulled, while its state callback
        // can still reach the binding.
        tts.release()
        super.onDestroyView()
        _binding = null
    }
}
