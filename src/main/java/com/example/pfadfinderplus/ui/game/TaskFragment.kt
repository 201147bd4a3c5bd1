/*
 * Shows one task of the current adventure, looked up by the id in the fragment arguments, and
 * builds the interaction for that task's type. onCreate finds the task through the activity-scoped
 * GameViewModel. onViewCreated then sets up text-to-speech, the header and one type-specific card.
 * Each card grants the task's reward through the view model before handing on, except Dialogue,
 * which puts a dialog screen at the head of the queue. A main-thread handler carries the delayed
 * hand-offs and the music progress ticks. The camera URI set before launching the chooser is read
 * again in the result callback, and onDestroyView tears down the player, TTS and pending callbacks
 * before dropping the binding.
 */
package com.example.pfadfinderplus.ui.game

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.data.model.Task
import com.example.pfadfinderplus.databinding.FragmentTaskBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Renders a single Task.
 * Supported inline: Arrive, Quiz, MusicQuiz, Photo, Puzzle. Dialogue tasks are queued as a dialog screen.
 * Unknown types are treated like Arrive.
 *
 * Each completed inline task shows feedback and then fires viewModel.showNextTrigger(), either via a
 * button or after a short delay (Puzzle, Photo).
 */
class TaskFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, which is why onDestroyView clears pending handler callbacks before setting this to
     * null.
     */
    private var _binding: FragmentTaskBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so quizStats, pendingScreens and rewards outlive this fragment and
     * carry over between tasks.
     */
    private val viewModel: GameViewModel by activityViewModels()

    /**
     * Runs on the main looper, so posted work may touch views; it carries the delayed
     * showNextTrigger calls and the music progress loop.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Opens camera or gallery; the picked or captured photo is shown as preview. */
    private val photoChooser: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A gallery pick returns the image in the result data; when the result carries no
                // data URI, the URI prepared for the camera in setupPhoto is used instead.
                val uri = result.data?.data ?: cameraUri
                if (uri != null) {
                    photoUri = uri
                    binding.photoPreview.setImageURI(uri)
                    binding.photoPreview.visibility = View.VISIBLE
                    // The check button appears only once a photo exists, so the photo task cannot
                    // be completed without picking or capturing one.
                    binding.btnPhotoCheck.visibility = View.VISIBLE
                }
            }
        }

    /** Shared TTS engine: toggles reading of the current task screen aloud. */
    private lateinit var tts: TtsPlayer

    // MusicQuiz state
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set when the song completes or when there is no music URL; it ends the progress loop in
     * startMusicProgress.
     */
    private var musicPlayed = false

    private lateinit var offline: OfflineManager
    /**
     * Stays null when there is no argument, no current adventure or no task with that id;
     * onViewCreated then hands on at once.
     */
    private var currentTask: Task? = null
    private var cameraUri: Uri? = null
    private var photoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id comes from the arguments set in newInstance, so the lookup also works after the
        // fragment is recreated.
        val taskId = arguments?.getString(ARG_TASK_ID)
        currentTask = viewModel.currentAdventure()?.tasks?.find { it.id == taskId }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTaskBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback switches the button label between the stop and speaker symbols as playback
        // starts and ends.
        tts = TtsPlayer(requireContext(), viewLifecycleOwner.lifecycleScope, viewModel.currentGwrCode, OfflineManager(requireContext())) { playing ->
            binding.btnTaskTts.text = if (playing) "⏹" else "🔊"
        }
        // Must be assigned before setupTaskHeader and the setup methods, which call localUriForUrl
        // on this lateinit field.
        offline = OfflineManager(requireContext())
        // Without a task no header or card is set up; the fragment simply asks for the next
        // screen.
        val task = currentTask ?: run { viewModel.showNextTrigger(); return }
        setupTaskHeader(task)

        when (task.type) {
            "Arrive"     -> setupArrive(task)
            "Quiz"       -> setupQuiz(task)
            "MusicQuiz"  -> setupMusicQuiz(task)
            "Photo"      -> setupPhoto(task)
            "Puzzle"     -> setupPuzzle(task)
            "Dialogue"   -> {
                // Handle as dialog - queue dialog screen first and show next trigger
                val dialog = viewModel.currentAdventure()?.dialogues?.find { it.id == task.id }
                // addFirst places the dialog ahead of screens already queued; if no dialogue
                // shares the task id, the task is passed over with nothing queued.
                if (dialog != null) viewModel.pendingScreens.addFirst(GameScreen.Dialog(dialog))
                viewModel.showNextTrigger()
            }
            else         -> setupArrive(task)
        }

        // "Vorlesen" button: reads aloud title + description of the current task screen.
        binding.btnTaskTts.setOnClickListener {
            // listOfNotNull drops a null description, so a task with only a title reads just the
            // title, without a trailing ". ".
            val text = listOfNotNull(task.title, task.description).joinToString(". ")
            tts.toggle(text)
        }
    }

    private fun setupTaskHeader(task: Task) {
        // Dialogue and any unrecognised type get the generic label "Aufgabe".
        binding.taskTypeChip.text = when (task.type) {
            "Arrive" -> "GPS"; "Quiz" -> "Quiz"; "MusicQuiz" -> "Musik"
            "Photo" -> "Foto"; "Puzzle" -> "Puzzle"; else -> "Aufgabe"
        }
        binding.taskTitle.text = task.title
        binding.taskDesc.text = task.description ?: ""
        // Hidden for a null, empty or whitespace-only description, so no empty gap is left.
        binding.taskDesc.visibility = if (task.description.isNullOrBlank()) View.GONE else View.VISIBLE
        if (!task.imageUrl.isNullOrBlank()) {
            binding.taskImage.visibility = View.VISIBLE
            // A locally stored offline copy is preferred; otherwise Glide loads the remote URL.
            val imgUri = offline.localUriForUrl(task.imageUrl) ?: Uri.parse(task.imageUrl)
            Glide.with(this).load(imgUri).into(binding.taskImage)
        }
    }

    // ── ARRIVE ─────────────────────────────────────────────────────────────
    private fun setupArrive(task: Task) {
        binding.btnArrive.visibility = View.VISIBLE
        binding.btnArrive.setOnClickListener {
            // A null rewardItemId grants nothing; either way the task hands on.
            task.rewardItemId?.let { viewModel.rewardItem(it) }
            viewModel.showNextTrigger()
        }
    }

    // ── QUIZ ───────────────────────────────────────────────────────────────
    /**
     * Attempt-counting rules:
     *  - Wrong answer → counts as wrong attempt; further taps on that option are ignored.
     *  - Player continues selecting from remaining options until correct.
     *  - Correct answer chosen → counts towards the total; with no wrong option tried before it also counts as correctOnFirst.
     *  - Multiple correct options: any of them is accepted regardless of how many wrong were tried before.
     */
    private var wrongIdxs = mutableSetOf<Int>()
    /**
     * Becomes true on the first correct tap and blocks every later tap; wrongIdxs holds the
     * post-shuffle slot indexes of wrong options already tried.
     */
    private var quizSolved = false

    private fun setupQuiz(task: Task) {
        binding.quizCard.visibility = View.VISIBLE
        binding.quizQuestion.text = task.quizQuestion ?: task.title
        // With null answers only the question is shown; no answer buttons or Next listener are set
        // up.
        val answers = task.quizAnswers ?: return
        // Reset before the buttons are built, so the first-try check and the wrong counter start
        // from zero.
        wrongIdxs.clear()
        quizSolved = false
        // Use isRightAnswer flag; if none are flagged, treat the first answer as correct (fallback)
        val hasFlagged = answers.any { it.isRightAnswer() }
        // Non-null only when no answer is flagged; with answers A, B, C all unflagged, A is the
        // correct one wherever the shuffle puts it, and the identity check matches only that
        // object.
        val effectiveCorrect = if (hasFlagged) null else answers.firstOrNull()  // fallback answer

        // slotIdx is the position after shuffling and is the key stored in wrongIdxs, so each
        // button records its own wrong tap.
        answers.shuffled().forEachIndexed { slotIdx, answer ->
            val isCorrect = answer.isRightAnswer() || answer === effectiveCorrect
            val btn = TextView(requireContext()).apply {
                text = "○  ${answer.text}"
                setPadding(getDp(16), getDp(14), getDp(16), getDp(14))
                setTextColor(resources.getColor(android.R.color.white, null))
                background = resources.getDrawable(R.drawable.bg_quiz_answer, null)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.bottomMargin = getDp(8) }
            }
            btn.setOnClickListener {
                // Repeated taps on an already wrong option are ignored, so each wrong option adds
                // at most one to wrongAttempts.
                if (quizSolved || wrongIdxs.contains(slotIdx)) return@setOnClickListener
                if (isCorrect) {
                    quizSolved = true
                    btn.setBackgroundColor(0xFF1B5E20.toInt())
                    btn.text = "✓  ${answer.text}"
                    // An empty wrongIdxs means no wrong option was tried first; for example, one
                    // wrong tap and then the right one gives "Richtig!", total +1, correctOnFirst
                    // unchanged and wrongAttempts +1.
                    binding.quizFeedback.text = if (wrongIdxs.isEmpty()) "✓ Richtig - beim 1. Versuch!" else "✓ Richtig!"
                    binding.quizFeedback.setTextColor(0xFF81C784.toInt())
                    binding.quizFeedback.visibility = View.VISIBLE
                    binding.btnQuizNext.visibility = View.VISIBLE
                    viewModel.quizStats.total += 1
                    if (wrongIdxs.isEmpty()) viewModel.quizStats.correctOnFirst += 1
                } else {
                    wrongIdxs.add(slotIdx)
                    btn.setBackgroundColor(0xFF7F0000.toInt())
                    btn.text = "✗  ${answer.text}"
                    viewModel.quizStats.wrongAttempts += 1
                    // The number shown is the count of distinct wrong options so far; a second
                    // wrong option shows "(-2)".
                    binding.quizFeedback.text = "✗ Falsch - nochmal probieren (-${wrongIdxs.size})"
                    binding.quizFeedback.setTextColor(0xFFEF9A9A.toInt())
                    binding.quizFeedback.visibility = View.VISIBLE
                }
            }
            binding.quizAnswers.addView(btn)
        }

        binding.btnQuizNext.setOnClickListener {
            // Reads the reward from currentTask, the same task this card was built for.
            currentTask?.rewardItemId?.let { viewModel.rewardItem(it) }
            viewModel.showNextTrigger()
        }
    }

    // ── PUZZLE (Freitext-Lösung) ───────────────────────────────────────────
    /** Text puzzle: player reads the puzzle question, optionally shows the
     *  puzzle hint, and submits an answer that must match the puzzle answer. */
    private fun setupPuzzle(task: Task) {
        binding.puzzleCard.visibility = View.VISIBLE
        binding.puzzleQuestion.text = task.puzzleQuestion ?: task.title

        if (!task.puzzleHint.isNullOrBlank()) {
            binding.btnPuzzleHint.visibility = View.VISIBLE
            binding.btnPuzzleHint.setOnClickListener {
                binding.puzzleFeedback.text = "💡 Hinweis: ${task.puzzleHint}"
                binding.puzzleFeedback.setTextColor(0xFF90CAF9.toInt())
                binding.puzzleFeedback.visibility = View.VISIBLE
            }
        }

        binding.btnPuzzleCheck.setOnClickListener {
            // Both sides are normalised the same way; "Rote Brücke!" and " rote-brücke " both
            // become "rotebrücke".
            val expected = normalizeAnswer(task.puzzleAnswer ?: "")
            val actual = normalizeAnswer(binding.puzzleAnswer.text.toString())
            // An expected value that normalises to empty, because it is missing or only
            // punctuation, is never accepted; the player sees a notice instead.
            if (expected.isEmpty()) {
                binding.puzzleFeedback.text = "Für dieses Puzzle ist noch keine Lösung eingetragen."
                binding.puzzleFeedback.setTextColor(0xFFEF9A9A.toInt())
                binding.puzzleFeedback.visibility = View.VISIBLE
                return@setOnClickListener
            }
            if (actual == expected) {
                binding.puzzleFeedback.text = "✓ Richtig gelöst!"
                binding.puzzleFeedback.setTextColor(0xFF81C784.toInt())
                binding.puzzleFeedback.visibility = View.VISIBLE
                // Disabled after success so a second tap cannot grant the reward or hand on again;
                // the 700 ms delay leaves the feedback visible.
                binding.btnPuzzleCheck.isEnabled = false
                currentTask?.rewardItemId?.let { viewModel.rewardItem(it) }
                handler.postDelayed({ viewModel.showNextTrigger() }, 700)
            } else {
                binding.puzzleFeedback.text = "✗ Falsch - nochmal probieren"
                binding.puzzleFeedback.setTextColor(0xFFEF9A9A.toInt())
                binding.puzzleFeedback.visibility = View.VISIBLE
            }
        }
    }

    /** Lowercase, trim and strip everything except a-z, digits and äöüß for a lenient comparison. */
    private fun normalizeAnswer(raw: String): String =
        raw.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9äöüß]"), "")

    // ── PHOTO ───────────────────────────────────────────────────────────────
    private fun setupPhoto(task: Task) {
        binding.photoCard.visibility = View.VISIBLE
        if (!task.photoReferenceUrl.isNullOrBlank()) {
            binding.photoRef.visibility = View.VISIBLE
            // Same local-first lookup as the header image.
            val refUri = offline.localUriForUrl(task.photoReferenceUrl) ?: Uri.parse(task.photoReferenceUrl)
            Glide.with(this).load(refUri).into(binding.photoReference)
        }
        binding.btnPhotoCapture.setOnClickListener {
            val photoFile = createImageFile()
            // Kept in a field because the result callback falls back to it when the camera returns
            // no data URI.
            cameraUri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", photoFile)
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply { putExtra(MediaStore.EXTRA_OUTPUT, cameraUri) }
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The chooser lists gallery apps and adds the camera intent as an extra first option.
            photoChooser.launch(Intent.createChooser(galleryIntent, "Foto aufnehmen").apply { putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent)) })
        }
        binding.btnPhotoCheck.setOnClickListener {
            // Disabled so a second tap cannot grant the reward or hand on twice.
            binding.btnPhotoCheck.isEnabled = false
            binding.photoFeedback.text = "✓ Foto aufgenommen! Vergleiche es mit dem Referenzfoto."
            binding.photoFeedback.setTextColor(0xFF81C784.toInt())
            binding.photoFeedback.visibility = View.VISIBLE
            currentTask?.rewardItemId?.let { viewModel.rewardItem(it) }
            // No image comparison happens in code; any photo is accepted, and the player compares
            // by eye as the feedback text asks.
            handler.postDelayed({ viewModel.showNextTrigger() }, 1200)
        }
    }

    private fun createImageFile(): File {
        // The timestamp keeps names readable, and createTempFile adds its own suffix so two
        // captures in one second still get different files.
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile("FOTO_${ts}_", ".jpg", dir)
    }

    // ── MUSIC QUIZ ─────────────────────────────────────────────────────────
    private fun setupMusicQuiz(task: Task) {
        binding.musicCard.visibility = View.VISIBLE

        // If no music URL is present, fall back to a plain quiz
        if (task.musicUrl.isNullOrBlank()) {
            // Marking the music as played and building the quiz straight away lets the task be
            // answered without a song; the music card stays visible.
            musicPlayed = true
            setupQuiz(task)
            return
        }

        val localUri = offline.localUriForUrl(task.musicUrl)
        // A local offline copy is played when present; otherwise the remote URL is streamed.
        val songUrl = localUri?.toString() ?: task.musicUrl

        // Answers are unlocked only after the song has played to the end
        binding.musicStatus.text = "Höre den Song bis zum Ende, dann werden die Antworten freigeschaltet:"
        binding.btnMusicPlay.setOnClickListener {
            // Blocks a second player while one is preparing or playing; the error listener clears
            // the field so Play works again.
            if (mediaPlayer != null) return@setOnClickListener
            mediaPlayer = MediaPlayer().apply {
                setDataSource(requireContext(), Uri.parse(songUrl))
                setOnPreparedListener {
                    start()
                    binding.btnMusicPlay.text = "Song läuft..."
                    binding.btnMusicPlay.isEnabled = false
                    // duration is known only after preparation, which is why the progress loop
                    // starts here rather than at the Play click.
                    startMusicProgress(duration)
                }
                setOnCompletionListener {
                    // Set first so the progress loop stops at its next tick and the answers stay
                    // unlocked.
                    musicPlayed = true
                    binding.musicLocked.visibility = View.GONE
                    binding.quizCard.visibility = View.VISIBLE
                    setupQuiz(task)
                    binding.musicStatus.text = "Beantworte jetzt die Frage:"
                }
                // Returning true marks the error as handled, so the completion listener is not
                // called and the answers stay locked. The player is dropped so Play can try again.
                setOnErrorListener { mp, _, _ ->
                    mp.release(); mediaPlayer = null
                    binding.btnMusicPlay.text = "⚠️ Song nicht abspielbar – nochmal versuchen"
                    binding.btnMusicPlay.isEnabled = true
                    true
                }
                // Preparation runs asynchronously, so the UI thread is not blocked; playback
                // begins in the prepared listener.
                prepareAsync()
            }
        }
    }

    private fun startMusicProgress(totalMs: Int) {
        val runnable = object : Runnable {
            override fun run() {
                val mp = mediaPlayer ?: return
                // A player that stopped before completion ends the loop; once musicPlayed is true,
                // one final update runs without rescheduling.
                if (!mp.isPlaying && !musicPlayed) return
                // For example, position 45000 ms of 180000 ms gives 25 percent, and the label
                // shows 135s remaining.
                val progress = if (totalMs > 0) (mp.currentPosition * 100 / totalMs) else 0
                binding.musicBar.progress = progress
                binding.musicTime.text = "${(totalMs - mp.currentPosition) / 1000}s"
                // Repeats every 500 ms until the song has completed.
                if (!musicPlayed) handler.postDelayed(this, 500)
            }
        }
        handler.post(runnable)
    }

    /**
     * Converts dp to pixels, e.g. 16 dp at density 2.75 gives 44 px after truncation.
     */
    private fun getDp(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        tts.release()
        mediaPlayer?.stop(); mediaPlayer?.release(); mediaPlayer = null
        // Removing every pending callback before the binding is nulled keeps a delayed hand-off or
        // progress tick from reaching a destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val ARG_TASK_ID = "task_id"

        /**
         * Storing the id in the arguments lets it survive recreation; onCreate reads it back under
         * the same key.
         */
        fun newInstance(taskId: String) = TaskFragment().apply {
            arguments = Bundle().apply { putString(ARG_TASK_ID, taskId) }
        }
    }
}
