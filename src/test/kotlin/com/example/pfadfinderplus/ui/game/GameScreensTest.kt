/*
 * Drives the game screens of a built-in adventure from conversation through tasks, outro and
 * stats, and the extra results of a test code. Each test starts from continueGame or openGame and
 * moves on by fix calls, button clicks and viewModel calls such as showNextTrigger. It then checks
 * views, toasts and what StandIn recorded: spoken text, completions and ratings. setUp makes every
 * media source last 3000 ms, and the music test swaps that provider to make one play fail. Most
 * steps that change the screen are followed by idle() or waitUntil before the next assertion.
 */
package com.example.pfadfinderplus.ui.game

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.bubbles
import com.example.pfadfinderplus.continueGame
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.fix
import com.example.pfadfinderplus.fragment
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.idle
import com.example.pfadfinderplus.latestDialog
import com.example.pfadfinderplus.openGame
import com.example.pfadfinderplus.rows
import com.example.pfadfinderplus.text
import com.example.pfadfinderplus.v
import com.example.pfadfinderplus.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class GameScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        freshProcess()
        // The device's media player: every source plays for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /**
     * Reads the screen the view model holds now; tests cast it to the GameScreen subtype they
     * expect.
     */
    private val GameActivity.screen get() = viewModel.screen.value

    @Test
    fun conversationRunsItsNodesWithNamesAvatarsAndChoices() {
        val game = continueGame()
        // A position fix at the first zone opens its conversation straight away.
        game.fix(47.9950, 7.8500)
        assertTrue(game.fragment is ConversationFragment)
        assertEquals("Förster Franz", game.text(R.id.dlgName))
        assertEquals("💬 Chat", game.text(R.id.dlgSub))
        assertEquals("🧔", game.text(R.id.dlgAvatar))
        assertEquals(listOf("✦ Erzähler\nIhr steht am Rand des Waldes."), game.bubbles())

        // Reading aloud prefixes the speaker: the narrator bubble is spoken as "Erzähler: …", and
        // the button shows ⏹ while speaking.
        game.v<View>(R.id.btnTts).performClick()
        waitUntil("speech") { game.text(R.id.btnTts) == "⏹" }
        assertEquals(listOf("Erzähler: Ihr steht am Rand des Waldes."), StandIn.spoken)

        game.v<View>(R.id.btnDlgNext).performClick()
        assertEquals("Förster Franz\nHallo Anna! Ich bin Franz. Wollt ihr mir helfen?", game.bubbles()[1])
        // An NPC row holds the avatar first and the bubble after it.
        val npcRow = game.v<LinearLayout>(R.id.chatList).getChildAt(1) as LinearLayout
        assertEquals("🧔", (npcRow.getChildAt(0) as TextView).text.toString())

        // The third node is the player's choice. Next hides while the choices show, and picking
        // one adds the player's line followed by the NPC's reply.
        game.v<View>(R.id.btnDlgNext).performClick()
        assertEquals(View.GONE, game.v<View>(R.id.btnDlgNext).visibility)
        assertEquals(listOf("Ja, gern!", "Erzähl uns mehr."), game.rows(R.id.chatChoices).map { it.text.toString() })
        game.rows(R.id.chatChoices)[0].performClick()
        assertEquals(listOf("Anna\nJa, gern!", "Förster Franz\nDann sucht den Schlüssel!"), game.bubbles().drop(2))
        val playerRow = game.v<LinearLayout>(R.id.chatList).getChildAt(2) as LinearLayout
        // A player row puts the avatar second, and the avatar is the first letter of the player's
        // name.
        assertEquals("A", (playerRow.getChildAt(1) as TextView).text.toString())

        // Next after the last node ends the conversation and opens the zone's next step, the
        // arrive task.
        game.v<View>(R.id.btnDlgNext).performClick(); idle()
        assertEquals("t-arrive", (game.screen as GameScreen.Task).task.id)
    }

    @Test
    fun imageAvatarsStylesAndMissingDialogues() {
        val game = continueGame()
        val adventure = game.viewModel.currentAdventure()!!
        // Screens queued on pendingScreens open one per showNextTrigger, in queue order.
        game.viewModel.pendingScreens.addLast(GameScreen.Dialog(adventure.dialogues.first { it.id == "d-hint" }))
        game.viewModel.pendingScreens.addLast(GameScreen.Dialog(adventure.dialogues.first { it.id == "d-letter" }))
        game.viewModel.showNextTrigger(); idle()
        // d-hint has an image avatar, so an image view replaces the emoji, both in the header and
        // in the row.
        assertEquals(View.VISIBLE, game.v<View>(R.id.dlgAvatarImage).visibility)
        assertEquals(View.GONE, game.v<View>(R.id.dlgAvatar).visibility)
        assertTrue((game.v<LinearLayout>(R.id.chatList).getChildAt(0) as LinearLayout).getChildAt(0) is ImageView)

        game.viewModel.showNextTrigger(); idle()
        // The letter-styled dialogue shows a banner instead of the header and paints the fragment
        // background 0xFF1A1008.
        assertEquals(View.VISIBLE, game.v<View>(R.id.dlgStyleBanner).visibility)
        assertEquals("📜  Letter", game.text(R.id.dlgStyleBanner))
        assertEquals(View.GONE, game.v<View>(R.id.dlgHeader).visibility)
        assertEquals(0xFF1A1008.toInt(), (game.fragment!!.requireView().background as ColorDrawable).color)

        // addFirst puts this screen ahead of the queue. The copy keeps the first dialogue's nodes,
        // but its id is unknown, and that alone brings the warning toast and a return to the map.
        game.viewModel.pendingScreens.addFirst(GameScreen.Dialog(adventure.dialogues[0].copy(id = "verloren")))
        game.viewModel.showNextTrigger(); idle()
        assertEquals("⚠️ Dialog 'verloren' nicht gefunden!", ShadowToast.getTextOfLatestToast())
        assertTrue(game.screen is GameScreen.Map)
    }

    @Test
    fun arriveRewardsItsItemAndQuizCountsAttempts() {
        val game = continueGame()
        game.fix(47.9950, 7.8500)
        // showNextTrigger moves straight from the conversation to the arrive task.
        game.viewModel.showNextTrigger(); idle()
        assertEquals("GPS", game.text(R.id.taskTypeChip))
        assertEquals(View.VISIBLE, game.v<View>(R.id.taskImage).visibility)
        // Arriving hands out the task's reward item and announces it in a toast.
        game.v<View>(R.id.btnArrive).performClick(); idle()
        assertEquals(setOf("key"), game.viewModel.inventoryItemIds)
        assertEquals("🎒 Gegenstand erhalten: Alter Schlüssel", ShadowToast.getTextOfLatestToast())

        game.viewModel.showNextTrigger(); idle()
        val buttons = game.rows(R.id.quizAnswers)
        assertEquals("Welcher Baum trägt Eicheln?", game.text(R.id.quizQuestion))
        // A wrong answer costs one point, shown as (-1). After a wrong answer, the right one earns
        // the plain "✓ Richtig!" instead of the first-try message, and the stats read 1 total, 0
        // first-try, 1 wrong.
        buttons.first { it.text.endsWith("Buche") }.performClick()
        assertEquals("✗ Falsch - nochmal probieren (-1)", game.text(R.id.quizFeedback))
        buttons.first { it.text.endsWith("Eiche") }.performClick()
        assertEquals("✓ Richtig!", game.text(R.id.quizFeedback))
        val stats = game.viewModel.quizStats
        assertEquals(listOf(1, 0, 1), listOf(stats.total, stats.correctOnFirst, stats.wrongAttempts))
        game.v<View>(R.id.btnQuizNext).performClick(); idle()
        // Finishing the quiz leaves z2 as the active zone.
        assertEquals("z2", game.viewModel.activeZone()!!.id)
    }

    @Test
    fun musicQuizUnlocksAnswersWhenTheSongHasEnded() {
        // With z1 done, the fix lands in the zone whose first queued screen is the music task. Its
        // quiz card stays hidden until the song has ended.
        val game = continueGame("z1")
        game.fix(47.9970, 7.8530)
        game.viewModel.showNextTrigger(); idle()
        assertEquals("Musik", game.text(R.id.taskTypeChip))
        assertEquals(View.GONE, game.v<View>(R.id.quizCard).visibility)
        // The song fails to play (no network): Play can try again.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource ->
            ShadowMediaPlayer.MediaInfo(3000, 0).apply { scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        }
        // The failing provider is set before Play, so this play errors 500 ms in and the button
        // offers a retry. The provider is reset before the second try.
        game.v<View>(R.id.btnMusicPlay).performClick()
        waitUntil("song error", clockMs = 500) { game.text(R.id.btnMusicPlay) == "⚠️ Song nicht abspielbar – nochmal versuchen" }
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(3000, 0) }
        game.v<View>(R.id.btnMusicPlay).performClick(); idle()
        assertEquals("Song läuft...", game.text(R.id.btnMusicPlay))
        // While the song plays, no answer rows are built.
        assertEquals(0, game.v<LinearLayout>(R.id.quizAnswers).childCount)

        // Once the 3000 ms song ends, the answers unlock: the lock note hides and both answers
        // appear.
        waitUntil("song end", clockMs = 500) { game.v<View>(R.id.quizCard).visibility == View.VISIBLE }
        assertEquals(View.GONE, game.v<View>(R.id.musicLocked).visibility)
        assertEquals("Beantworte jetzt die Frage:", game.text(R.id.musicStatus))
        assertEquals(2, game.v<LinearLayout>(R.id.quizAnswers).childCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked picture as the device does
    fun photoShowsThePickedPictureAndHandsOn() {
        val game = continueGame("z1")
        game.fix(47.9970, 7.8530)
        // After this fix, the first showNextTrigger opens the music task and the second one the
        // photo task. The check button stays hidden until a picture is picked.
        game.viewModel.showNextTrigger(); idle()
        game.viewModel.showNextTrigger(); idle()
        assertEquals("Foto", game.text(R.id.taskTypeChip))
        assertEquals(View.VISIBLE, game.v<View>(R.id.photoRef).visibility)
        assertEquals(View.GONE, game.v<View>(R.id.btnPhotoCheck).visibility)

        // Capture asks for a picture through a chooser started for a result. The test answers with
        // a real 8×8 PNG from the cache dir as the picked Uri.
        game.v<View>(R.id.btnPhotoCapture).performClick()
        val request = shadowOf(game).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        val picked = File(app.cacheDir, "bild.png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked)
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        assertEquals(View.VISIBLE, game.v<View>(R.id.photoPreview).visibility)

        // The blank picture is accepted. Check then disables itself, and after a delay the map
        // returns with z3 active.
        game.v<View>(R.id.btnPhotoCheck).performClick()
        assertEquals("✓ Foto aufgenommen! Vergleiche es mit dem Referenzfoto.", game.text(R.id.photoFeedback))
        assertFalse(game.v<View>(R.id.btnPhotoCheck).isEnabled)
        waitUntil("hand on", clockMs = 500) { game.screen is GameScreen.Map }
        assertEquals("z3", game.viewModel.activeZone()!!.id)
    }

    @Test
    fun puzzleGivesItsHintAndAcceptsATolerantAnswer() {
        // z1 and z2 are done and the key is held. With z3 also in usedZoneItemIds, the fix alone
        // brings up the puzzle, without a showNextTrigger call.
        val game = continueGame("z1", "z2", items = setOf("key"))
        game.viewModel.usedZoneItemIds.add("z3")
        game.fix(47.9985, 7.8555)
        assertEquals("Puzzle", game.text(R.id.taskTypeChip))
        game.v<View>(R.id.btnPuzzleHint).performClick()
        assertEquals("💡 Hinweis: Er hat sich am Waldeingang vorgestellt.", game.text(R.id.puzzleFeedback))

        val answer = game.v<EditText>(R.id.puzzleAnswer)
        // A wrong name is rejected. The right name in capitals, with padding and an exclamation
        // mark, passes because case, spaces and punctuation are ignored; Check is then disabled
        // and play hands on to the d-farewell dialogue.
        answer.setText("Fritz")
        game.v<View>(R.id.btnPuzzleCheck).performClick()
        assertEquals("✗ Falsch - nochmal probieren", game.text(R.id.puzzleFeedback))
        answer.setText("  FRANZ! ")
        game.v<View>(R.id.btnPuzzleCheck).performClick()
        assertEquals("✓ Richtig gelöst!", game.text(R.id.puzzleFeedback))
        assertFalse(game.v<View>(R.id.btnPuzzleCheck).isEnabled)
        waitUntil("hand on", clockMs = 500) { (game.screen as? GameScreen.Dialog)?.dialogue?.id == "d-farewell" }
    }

    @Test
    fun outroSpeaksThenOffersToDeleteTheOfflineData() {
        val game = continueGame("z1", "z2", "z3")
        // The offline data is downloaded first, so the outro's delete offer has something to
        // remove.
        runBlocking { OfflineManager(app).downloadAll("GWR-00001", game.viewModel.currentAdventure()!!, false) { _, _ -> } }
        game.viewModel.goToOutro(); idle()
        assertEquals("Geschafft!", game.text(R.id.outroTitle))
        assertEquals("Ihr habt die Truhe geöffnet und das Geheimnis gelüftet.", game.text(R.id.outroText))
        waitUntil("speech") { StandIn.spoken.isNotEmpty() }
        // Speech joins title and text with ". ", even after the title's own "!".
        assertEquals(listOf("Geschafft!. Ihr habt die Truhe geöffnet und das Geheimnis gelüftet."), StandIn.spoken)

        // The way to the stats goes through a confirm dialog; its positive button deletes the
        // download and then shows the stats.
        game.v<View>(R.id.btnOutroStats).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertFalse(OfflineManager(app).isAdventureDownloaded("GWR-00001"))
        assertTrue(game.fragment is StatsFragment)
    }

    @Test
    fun statsScoreCompletionAndRating() {
        val game = continueGame("z1", "z2", "z3")
        game.viewModel.playerNames = listOf("Anna", "Ben")
        // The score is 8×10 − 3×2 = 74 out of 10×10 = 100, which gives 74% and grade 3.
        game.viewModel.quizStats.apply { total = 10; correctOnFirst = 8; wrongAttempts = 3 }
        game.viewModel.goToStats(); idle()
        assertEquals("74/100", game.text(R.id.statScore))
        assertEquals("74%", game.text(R.id.statPercent))
        assertEquals("3", game.text(R.id.gradeNum))
        assertEquals("Befriedigend", game.text(R.id.gradeText))
        // Six characters from A–Z and 2–9, without I, O, 0 and 1. The test-result card is shown
        // only for test codes.
        assertTrue(Regex("[A-HJ-NP-Z2-9]{6}").matches(game.text(R.id.completionCode)))
        assertEquals(View.GONE, game.v<View>(R.id.cardTestResult).visibility)

        // The completion is sent without any tap. Its payload carries the code on screen, the
        // names in order and the same numbers as the screen.
        waitUntil("completion") { StandIn.completions.isNotEmpty() }
        val sent = StandIn.completions[0]
        assertEquals("GWR-00001", sent["gwr_number"].asString)
        assertEquals(listOf("Anna", "Ben"), sent["player_names"].asJsonArray.map { it.asString })
        assertEquals(listOf(10, 8, 3, 74, 100), listOf("quiz_total", "quiz_correct_first", "quiz_wrong_attempts", "score", "max_score").map { sent[it].asInt })
        assertEquals(game.text(R.id.completionCode), sent["completion_codes"].asJsonArray[0].asString)

        // Sending without stars only shows a toast. ratingSymbol3 is stored as "compass" and
        // ratingStar4 as 4 stars, and a stored rating disables Send.
        game.v<View>(R.id.btnRatingSend).performClick()
        assertEquals("Bitte Sterne auswählen", ShadowToast.getTextOfLatestToast())
        game.v<View>(R.id.ratingSymbol3).performClick()
        game.v<View>(R.id.ratingStar4).performClick()
        game.v<EditText>(R.id.ratingComment).setText("Super Runde")
        game.v<View>(R.id.btnRatingSend).performClick()
        waitUntil("rating") { !game.v<View>(R.id.btnRatingSend).isEnabled }
        assertEquals("✓ Bewertung gespeichert", game.text(R.id.ratingStatus))
        val rating = StandIn.ratings.single()
        assertEquals(listOf("compass", "4", "Super Runde"), listOf("symbol", "stars", "comment").map { rating[it].asString })

        game.v<View>(R.id.btnStatsHome).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun statsKeepTheirCodeWhenRebuiltAndLeavingWhileSendingIsSafe() {
        // Uncaught exceptions from threads without their own handler are collected instead of
        // ending the run. The handler is cleared again before the check.
        val crashes = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val game = continueGame("z1", "z2", "z3")
        game.viewModel.goToStats(); idle()
        val code = game.text(R.id.completionCode)
        // The rebuilt activity is a new instance, reached through the shadow's controller field.
        // The completion code survives the rebuild, and the completion is sent only once, not once
        // per activity.
        game.recreate(); idle() // a rotation while the completion is on its way
        val rotated = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(game), "controller").get() as GameActivity
        assertEquals(code, rotated.text(R.id.completionCode))
        waitUntil("completion") { StandIn.completions.isNotEmpty() }

        rotated.v<View>(R.id.ratingStar5).performClick()
        rotated.v<View>(R.id.btnRatingSend).performClick()
        // Leaving right after Send, while the rating is still on its way, must not throw anywhere.
        rotated.onBackPressed(); idle()
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals(1, StandIn.completions.size)
    }

    @Test
    fun testCodeShowsTimeAndDistanceAndHomeDeletesOfflineData() {
        val game = openGame("TEST-1")
        // The two fixes are 0.0009° of latitude apart, which is about 0.0009 × 111.2 km ≈ 0.10 km
        // of walked distance.
        game.fix(47.9900, 7.8400)
        game.fix(47.9909, 7.8400)
        runBlocking { OfflineManager(app).downloadAll("TEST-1", game.viewModel.currentAdventure()!!, false) { _, _ -> } }
        game.viewModel.goToStats(); idle()
        assertEquals(View.VISIBLE, game.v<View>(R.id.cardTestResult).visibility)
        assertTrue(Regex("\\d\\d:\\d\\d:\\d\\d").matches(game.text(R.id.testTime)))
        // The comma is swapped because the decimal separator follows the locale.
        assertEquals("0.10 km", game.text(R.id.testDistance).replace(',', '.'))

        // Home on a test code deletes its offline adventure file; the test waits for the file to
        // vanish.
        game.v<View>(R.id.btnStatsHome).performClick()
        waitUntil("deleted") { !File(app.filesDir, "adventures/TEST-1.json").exists() }
        assertTrue(game.isFinishing)
    }
}
