/*
 * Collects the players' names. The count field rebuilds a list of name fields, clamped to 1 to 20.
 * The next button gathers the trimmed, non-empty names, stores them in the activity-wide
 * GameViewModel and calls startIntroGate. nameFields and the children of teamNameList are always
 * cleared and refilled together, so they match in order.
 */
package com.example.pfadfinderplus.ui.game

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.example.pfadfinderplus.databinding.FragmentTeamBinding

/**
 * Team-Eingabe — Spieleranzahl und -namen.
 */
class TeamFragment : Fragment() {

    private var _binding: FragmentTeamBinding? = null
    private val binding get() = _binding!!
    private val viewModel: GameViewModel by activityViewModels()

    /**
     * Holds the same EditTexts as teamNameList's children, in the same order.
     */
    private val nameFields = mutableListOf<EditText>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTeamBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts with one field, which is also what an empty count falls back to.
        updateNameFields(1)

        binding.teamCount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // "" or "abc" give 1, "0" is raised to 1, "35" is capped at 20, and "5" stays 5.
                val count = s.toString().toIntOrNull()?.coerceIn(1, 20) ?: 1
                updateNameFields(count)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        binding.btnTeamNext.setOnClickListener {
            // Blank entries are dropped and their positions are lost, so "Anna", "  ", "Ben"
            // become [Anna, Ben].
            val names = nameFields.map { it.text.toString().trim() }.filter { it.isNotEmpty() }
            if (names.isEmpty()) {
                binding.teamError.visibility = View.VISIBLE
                binding.teamError.text = "Bitte mindestens einen Spielernamen eingeben."
                return@setOnClickListener
            }
            binding.teamError.visibility = View.GONE
            // Reached only when at least one name remains.
            viewModel.playerNames = names
            viewModel.startIntroGate()
        }
    }

    /** Erstellt N Eingabefelder dynamisch */
    private fun updateNameFields(count: Int) {
        // Every rebuild discards all typed names, even when the count only grows.
        nameFields.clear()
        binding.teamNameList.removeAllViews()
        for (i in 1..count) {
            val et = EditText(requireContext()).apply {
                hint = "Spieler $i"
                // Each field spans the list's width and has an 8 dp gap below it.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dpToPx(8) }
                setTextColor(resources.getColor(android.R.color.white, null))
                setHintTextColor(resources.getColor(android.R.color.darker_gray, null))
            }
            nameFields.add(et)
            binding.teamNameList.addView(et)
        }
    }

    /**
     * The result is truncated, not rounded: 8 dp at density 1.33 gives 10.64, which becomes 10 px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    /**
     * Drops the binding so the destroyed view is not held.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
