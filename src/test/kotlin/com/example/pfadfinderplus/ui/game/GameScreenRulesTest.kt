/*
 * Checks game rules on small adventures written per test: quiz counting, puzzle answer matching,
 * grade bands, dialogue node order and dialogue typefaces. game() writes a one-zone adventure
 * file, starts GameActivity on it and triggers that zone, so the first screen of the zone's
 * sequence is showing when a test begins. Each test then steps on through the screens' buttons or
 * through viewModel calls.
 */
package com.example.pfadfinderplus.ui.game

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.bubbles
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.idle
import com.example.pfadfinderplus.rows
import com.example.pfadfinderplus.start
import com.example.pfadfinderplus.text
import com.example.pfadfinderplus.v
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameScreenRulesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = freshProcess()

    /** Starts the game on a cached adventure whose one zone runs [sequence]. */
    private fun game(sequence: String, tasks: String = "[]", dialogues: String = "[]"): GameActivity {
        // The file name matches the EXTRA_GWR value passed below. Tasks and dialogues default to
        // empty arrays, so a test only spells out what its sequence uses.
        File(app.filesDir, "adventures").apply { mkdirs() }.resolve("RULES.json").writeText(
            """{"zones":[{"id":"z","lat":1,"lon":1,"sequence":$sequence}],"tasks":$tasks,"dialogues":$dialogues,
               "npcs":[{"id":"n","name":"Nora"}]}""")
        val game = start(Intent(app, GameActivity::class.java).putExtra(GameActivity.EXTRA_GWR, "RULES")) as GameActivity
        game.viewModel.playerNames = listOf("Anna")
        game.viewModel.goToMap()
        // triggerZone starts the zone's sequence at once; activeZone()!! throws if no zone is
        // active.
        game.viewModel.triggerZone(game.viewModel.activeZone()!!)
        idle()
        return game
    }

    /**
     * Matches the end of the row text, so any prefix the row shows before the answer does not
     * matter; first throws NoSuchElementException if no row matches.
     */
    private fun GameActivity.tap(answer: String) = rows(R.id.quizAnswers).first { it.text.endsWith(answer) }.performClick()
    private val GameActivity.stats get() = viewModel.quizStats.let { listOf(it.total, it.correctOnFirst, it.wrongAttempts) }

    @Test
    fun quizCountsEachWrongOptionOnceAndOnlyTheFirstTryAsFirst() {
        val game = game("""[{"id":"q1"},{"id":"q2"}]""", """[
            {"id":"q1","type":"Quiz","quizAnswers":[{"text":"A"},{"text":"B"},{"text":"C","isCorrect":true}]},
            {"id":"q2","type":"Quiz","quizAnswers":[{"text":"Erste"},{"text":"Zweite"}]}]""")
        // A repeated wrong option counts once: A, A, B gives two wrong attempts, and total stays 0
        // until the right answer is tapped.
        game.tap("A"); game.tap("A"); game.tap("B")
        assertEquals(listOf(0, 0, 2), game.stats)
        // C finishes the question with total 1 but not as a first try; the A tapped afterwards
        // changes nothing.
        game.tap("C"); game.tap("A")
        assertEquals(listOf(1, 0, 2), game.stats)
        game.v<View>(R.id.btnQuizNext).performClick(); idle()

        // Without a flagged answer the first one listed is right.
        game.tap("Erste")
        assertEquals("✓ Richtig - beim 1. Versuch!", game.text(R.id.quizFeedback))
        assertEquals(listOf(2, 1, 2), game.stats)
    }

    @Test
    fun puzzleAnswersAreNormalisedAndMissingSolutionsNoticed() {
        val game = game("""[{"id":"p1"},{"id":"p2"}]""", """[
            {"id":"p1","type":"Puzzle","puzzleQuestion":"Wo?","puzzleAnswer":"Über-Straße 12!"},
            {"id":"p2","type":"Puzzle","puzzleQuestion":"Was?","puzzleAnswer":"?!"}]""")
        assertEquals(View.GONE, game.v<View>(R.id.btnPuzzleHint).visibility)
        // Case, spaces and punctuation are ignored while umlauts stay, so this input matches
        // "Über-Straße 12!". p1 has no hint, which is why its hint button is hidden.
        game.v<EditText>(R.id.puzzleAnswer).setText(" über straße12 ")
        game.v<View>(R.id.btnPuzzleCheck).performClick()
        assertEquals("✓ Richtig gelöst!", game.text(R.id.puzzleFeedback))

        game.viewModel.showNextTrigger(); idle()
        // p2's stored answer "?!" is empty once punctuation is dropped, which reads as no solution
        // and leaves the check button enabled.
        game.v<EditText>(R.id.puzzleAnswer).setText("?!")
        game.v<View>(R.id.btnPuzzleCheck).performClick()
        assertEquals("Für dieses Puzzle ist noch keine Lösung eingetragen.", game.text(R.id.puzzleFeedback))
        assertTrue(game.v<View>(R.id.btnPuzzleCheck).isEnabled)
    }

    @Test
    fun gradeBandsFollowThePercentOfTheScore() {
        val game = game("[]")
        // Each case maps (total, correctOnFirst, wrongAttempts) to "score percent grade". The
        // values fit 10 points per first-try answer minus 2 per wrong attempt, floored at 0, out
        // of 10 per question: (10,5,1) gives 50−2 = 48/100. No questions shows 100%. Adjacent
        // pairs pin the band edges: 95→1, 94→2, 80→2, 79→3, 50→4, 48→5.
        val cases = listOf(
            Triple(0, 0, 0) to "0/0 100% 1", Triple(20, 19, 0) to "190/200 95% 1",
            Triple(50, 47, 0) to "470/500 94% 2", Triple(10, 8, 0) to "80/100 80% 2",
            Triple(100, 79, 0) to "790/1000 79% 3", Triple(20, 13, 0) to "130/200 65% 3",
            Triple(10, 5, 0) to "50/100 50% 4", Triple(10, 5, 1) to "48/100 48% 5",
            Triple(1, 0, 5) to "0/10 0% 5",
        )
        for ((stats, expected) in cases) {
            // One activity serves all cases: the stats are overwritten in place and goToStats
            // shows the stats screen again.
            game.viewModel.quizStats.apply { total = stats.first; correctOnFirst = stats.second; wrongAttempts = stats.third }
            game.viewModel.goToStats(); idle()
            assertEquals(expected, "${game.text(R.id.statScore)} ${game.text(R.id.statPercent)} ${game.text(R.id.gradeNum)}")
        }
    }

    /**
     * Keeps the text after the first newline; substringAfter returns a bubble that has no newline
     * whole.
     */
    private fun GameActivity.bubbleTexts() = bubbles().map { it.substringAfter("\n") }

    private fun GameActivity.choose(text: String) = rows(R.id.chatChoices).first { it.text == text }.performClick()

    @Test
    fun dialoguesFallThroughToTheNextNode() {
        val nodes = """[
            {"id":"a","speaker":"Nora","text":"Eins"},
            {"id":"b","speaker":"player","choices":[{"text":"Sprung","nextNodeId":"d"},{"text":"Weiter"}]},
            {"id":"c","speaker":"npc","npcId":"n","text":"Drei"},
            {"id":"d","speaker":"npc","npcId":"n","text":"Vier"}]"""
        val game = game("""[{"id":"x","type":"dialogue"},{"id":"y","type":"dialogue"},{"id":"w","type":"dialogue"}]""",
            dialogues = """[{"id":"x","startNodeId":" ","nodes":$nodes},{"id":"y","startNodeId":"b","nodes":$nodes},
                {"id":"w","startNodeId":"fehlt","nodes":$nodes}]""")
        // x starts at a because its start id is blank. "Weiter" has no nextNodeId, so play falls
        // through to c, the node listed after b, and Next then reaches d.
        game.v<View>(R.id.btnDlgNext).performClick()
        game.choose("Weiter")
        game.v<View>(R.id.btnDlgNext).performClick()
        assertEquals(listOf("Eins", "Weiter", "Drei", "Vier"), game.bubbleTexts())
        game.v<View>(R.id.btnDlgNext).performClick(); idle()

        // y starts at b. "Sprung" jumps to d, and the bubble list now holds only y's lines.
        assertEquals("y", (game.viewModel.screen.value as GameScreen.Dialog).dialogue.id)
        game.choose("Sprung")
        assertEquals(listOf("Sprung", "Vier"), game.bubbleTexts())
        game.v<View>(R.id.btnDlgNext).performClick(); idle()

        // A start node that does not exist ends the dialogue at once.
        assertTrue(game.viewModel.screen.value is GameScreen.Outro)
    }

    @Test
    fun onlyRadioAndMissionDialoguesUseMonospace() {
        val node = """[{"id":"a","speaker":"narrator","text":"Over"}]"""
        val game = game("""[{"id":"b","type":"dialogue"},{"id":"r","type":"dialogue"}]""",
            dialogues = """[{"id":"b","style":"box","nodes":$node},{"id":"r","style":"Funkgerät","nodes":$node}]""")
        fun typeface() = (game.v<LinearLayout>(R.id.chatList).getChildAt(0) as TextView).typeface
        // The "box" style keeps the default typeface; the next dialogue, styled "Funkgerät", uses
        // MONOSPACE.
        assertNotEquals(Typeface.MONOSPACE, typeface())
        game.v<View>(R.id.btnDlgNext).performClick(); idle()
        assertEquals(Typeface.MONOSPACE, typeface())
    }
}
