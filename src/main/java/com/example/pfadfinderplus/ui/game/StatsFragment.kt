/*
 * Shows the end-of-game summary for the current adventure from the activity-wide GameViewModel:
 * quiz counts, a score and percentage, a grade, and a six-character completion code. onViewCreated
 * reads quizStats, derives the score and grade, and reports completion to the backend. It keeps
 * the completion code in the view model, so the code and the single report survive view rebuilds.
 * setupRating keeps the chosen symbol and stars in fragment fields until the send button posts
 * them. The home button deletes the stored adventure off the main thread and finishes the
 * activity.
 */
package com.example.pfadfinderplus.ui.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.data.api.ApiClient
import com.example.pfadfinderplus.data.api.SubmitCompletionRequest
import com.example.pfadfinderplus.data.api.SubmitRatingRequest
import com.example.pfadfinderplus.databinding.FragmentStatsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class StatsFragment : Fragment() {

    private var _binding: FragmentStatsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; late network callbacks use _binding.
     */
    private val binding get() = _binding!!
    private val viewModel: GameViewModel by activityViewModels()

    /**
     * Zero means no stars chosen yet, and the send button refuses to post while it stays zero.
     */
    private var selectedStars = 0
    /**
     * The symbol that is sent if the player never taps a symbol button.
     */
    private var selectedSymbol = "fleur"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStatsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adv   = viewModel.currentAdventure()
        val stats = viewModel.quizStats
        val gwr   = adv?.meta?.gwr ?: ""

        binding.statsTitle.text = adv?.meta?.title ?: "Abenteuer"
        binding.statTotal.text  = stats.total.toString()
        binding.statCorrect.text = stats.correctOnFirst.toString()
        binding.statWrong.text  = stats.wrongAttempts.toString()

        // Each question is worth 10 points at most.
        val maxScore  = stats.total * 10
        // A first-try correct answer earns 10 and each wrong attempt costs 2, floored at zero. For
        // example, 8 correct of 10 with 3 wrong attempts gives 80 - 6 = 74 of 100.
        val score     = maxOf(0, stats.correctOnFirst * 10 - stats.wrongAttempts * 2)
        // Integer division truncates toward zero. A game with no questions counts as 100% rather
        // than dividing by zero.
        val percent   = if (maxScore > 0) score * 100 / maxScore else 100
        binding.statScore.text   = "$score/$maxScore"
        binding.statPercent.text = "$percent%"

        // Each branch builds a nested pair, (number to label) to praise, so grade.first is the
        // number and grade.second is the label. A 74% result falls to the 65 branch and gets 3,
        // "Befriedigend".
        val (grade, praise) = when {
            percent >= 95 -> 1 to "Sehr gut" to "Großartig! 🏆"
            percent >= 80 -> 2 to "Gut" to "Toll gemacht!"
            percent >= 65 -> 3 to "Befriedigend" to "Gut gespielt!"
            percent >= 50 -> 4 to "Ausreichend" to "Weiter so!"
            else          -> 5 to "Verbesserungswürdig" to "Nächstes Mal besser!"
        }
        binding.gradeNum.text    = grade.first.toString()
        binding.gradeText.text   = grade.second
        binding.gradePraise.text = praise

        // Completion code, made once per game, so a rebuilt view shows the same code
        val reported = viewModel.completionCode != null
        val code = viewModel.completionCode ?: generateCompletionCode().also { viewModel.completionCode = it }
        binding.completionCode.text = code

        // Report completion to backend, once. The view model's scope lets the report finish when
        // the view is rebuilt; an error that comes after the view is gone is not shown.
        if (!reported) viewModel.viewModelScope.launch {
            runCatching {
                // The request carries the stats, score and code as they were when this view was
                // built.
                ApiClient.api.submitCompletion(SubmitCompletionRequest(
                    gwr_number = gwr,
                    player_names = viewModel.playerNames,
                    quiz_total = stats.total,
                    quiz_correct_first = stats.correctOnFirst,
                    quiz_wrong_attempts = stats.wrongAttempts,
                    score = score, max_score = maxScore,
                    completion_codes = listOf(code),
                ))
            }.onFailure { e ->
                _binding?.ratingStatus?.text = when (e) {
                    is HttpException -> "Abschluss HTTP ${e.code()}: ${e.response()?.errorBody()?.string()?.take(80)}"
                    is IOException   -> "Abschluss Netzwerk: ${e.message}"
                    else             -> "Abschluss Fehler: ${e.message?.take(80)}"
                }
            }
        }

        // Test mode
        if (viewModel.isTestMode) {
            // The time and distance card stays hidden unless the game runs in test mode.
            binding.cardTestResult.visibility = View.VISIBLE
            val elapsed = viewModel.testElapsedMs
            // The elapsed milliseconds are split into hours, minutes and seconds. For example,
            // 3,725,000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05".
            val h = elapsed / 3_600_000
            val m = (elapsed % 3_600_000) / 60_000
            val s = (elapsed % 60_000) / 1_000
            binding.testTime.text     = "%02d:%02d:%02d".format(h, m, s)
            binding.testDistance.text = "%.2f km".format(viewModel.testDistanceKm)
        }

        setupRating(gwr)

        binding.btnStatsHome.setOnClickListener {
            // Remove the adventure from local storage
            lifecycleScope.launch {
                // The file deletion runs on the IO dispatcher so disk access stays off the main
                // thread.
                withContext(Dispatchers.IO) {
                    OfflineManager(requireContext()).deleteAdventure(gwr)
                }
            }
            requireActivity().finish()
        }
    }

    private fun setupRating(gwr: String) {
        val symbols = listOf(
            binding.ratingSymbol1 to "fleur",
            binding.ratingSymbol2 to "map",
            binding.ratingSymbol3 to "compass",
            binding.ratingSymbol4 to "star",
            binding.ratingSymbol5 to "plus",
        )
        val stars = listOf(
            binding.ratingStar1 to 1, binding.ratingStar2 to 2,
            binding.ratingStar3 to 3, binding.ratingStar4 to 4, binding.ratingStar5 to 5,
        )
        // Every symbol is dimmed to 0.4 before the tapped one is set to full alpha, so exactly one
        // symbol looks selected.
        symbols.forEach { (btn, sym) -> btn.setOnClickListener { selectedSymbol = sym; symbols.forEach { it.first.alpha = 0.4f }; btn.alpha = 1f } }
        // Tapping star r lights all stars up to r. For example, tapping 3 brightens stars 1 to 3
        // and dims 4 and 5.
        stars.forEach { (btn, r) ->
            btn.setOnClickListener { selectedStars = r; stars.forEach { (b, rv) -> b.alpha = if (rv <= r) 1f else 0.4f } }
        }

        binding.btnRatingSend.setOnClickListener {
            if (selectedStars == 0) { Toast.makeText(requireContext(), "Bitte Sterne auswählen", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            lifecycleScope.launch {
                runCatching {
                    // The comment text is read from the view when the request is built, not when
                    // the stars were picked.
                    ApiClient.api.submitRating(SubmitRatingRequest(
                        gwr_number = gwr,
                        player_names = viewModel.playerNames,
                        symbol = selectedSymbol,
                        stars = selectedStars,
                        comment = binding.ratingComment.text.toString(),
                    ))
                }.onSuccess {
                    _binding?.ratingStatus?.text = "✓ Bewertung gespeichert"
                    // After a success the button is disabled so the same rating is not posted
                    // twice. After a failure it stays enabled so the player can retry.
                    _binding?.btnRatingSend?.isEnabled = false
                }.onFailure { e ->
                    _binding?.ratingStatus?.text = "Fehler: " + when (e) {
                        is HttpException -> "HTTP ${e.code()}: ${e.response()?.errorBody()?.string()?.take(80)}"
                        is IOException   -> "Netzwerk: ${e.message}"
                        else             -> "${e::class.simpleName}: ${e.message?.take(80)}"
                    }
                }
            }
        }
    }

    private fun generateCompletionCode(): String {
        // The alphabet has 32 symbols and leaves out the look-alike I, O, 0 and 1. Six picks give
        // 32^6, about 1.07 billion, possible codes.
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        return (1..6).map { chars.random() }.joinToString("")
    }

    /**
     * Clearing the binding lets coroutine callbacks that finish after the view is gone find null
     * and skip their UI updates.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
