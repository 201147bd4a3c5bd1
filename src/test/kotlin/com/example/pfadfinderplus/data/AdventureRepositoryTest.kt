/*
 * Checks how AdventureRepository.parseAdventure turns adventure JSON into the model: defaults for
 * missing fields, which of several spellings or places of a field wins, and how older zone
 * triggers, quiz answers and task type codes are mapped. Each test parses a literal JSON string,
 * with the GWR code passed separately, and asserts on the resulting model and its helper methods.
 */
package com.example.pfadfinderplus.data

import com.example.pfadfinderplus.data.model.normalizeTaskType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdventureRepositoryTest {

    private val repo = AdventureRepository(RuntimeEnvironment.getApplication())

    @Test
    fun missingFieldsGetDefaults() {
        // Every list holds a near-empty entry and the unknown top-level key must be ignored rather
        // than fail the parse; title and gwr both fall back to the code passed in.
        val a = repo.parseAdventure("GWR-7", """{"zones":[{}],"tasks":[{"id":"t"}],"npcs":[{}],"dialogues":[{"id":"d"}],"items":[{"id":"i"}],"bogus":1}""")
        assertEquals("GWR-7", a.meta.title)
        assertEquals("GWR-7", a.meta.gwr)
        assertEquals(50.0, a.zones[0].effectiveRadius(), 0.0)
        assertEquals("Circle", a.zones[0].type)
        assertEquals("Arrive", a.tasks[0].type)
        assertEquals("NPC", a.npcs[0].name)
        assertEquals("chat", a.dialogues[0].style)
        assertEquals("", a.items[0].name)
        assertNull(a.meta.speechAssets)
    }

    @Test
    fun metaWinsOverTopLevelWhichFillsGaps() {
        // The meta title beats the top-level one, summary fills the missing description, and a
        // blank meta author counts as missing so the top-level creator fills it.
        val a = repo.parseAdventure("G", """{"title":"Oben","summary":"Text","creator":"Eva","meta":{"title":"Meta","author":" "}}""")
        assertEquals("Meta", a.meta.title)
        assertEquals("Text", a.meta.description)
        assertEquals("Eva", a.meta.author)
    }

    @Test
    fun legacyZoneTriggersBecomeASequence() {
        // Zone a has only the old trigger fields, which become a sequence with the dialogue before
        // the task; zone b already has a sequence, which is kept as given while its old field
        // stays untouched.
        val a = repo.parseAdventure("G", """{"zones":[
            {"id":"a","triggerDialogueId":"d1","triggerTaskId":"t1"},
            {"id":"b","triggerDialogueId":"d1","sequence":[{"id":"t2"}]}]}""")
        assertEquals(listOf("d1" to "dialogue", "t1" to "task"), a.zones[0].sequence!!.map { it.id to it.type })
        assertEquals(listOf("t2" to "task"), a.zones[1].sequence!!.map { it.id to it.type })
        assertEquals("d1", a.zones[1].triggerDialogueId)
    }

    @Test
    fun quizAnswerAliasesMarkTheRightAnswer() {
        // Both correct and isCorrect mark an answer right, the bare string entry is dropped so
        // three answers remain, and type code 1 becomes Quiz.
        val a = repo.parseAdventure("G", """{"tasks":[{"id":"q","type":"1","quizAnswers":[
            {"text":"A","correct":true},{"text":"B","isCorrect":true},{"text":"C"},"kaputt"]}]}""")
        val answers = a.tasks[0].quizAnswers!!
        assertEquals(listOf(true, true, false), answers.map { it.isRightAnswer() })
        assertEquals("Quiz", a.tasks[0].type)
    }

    @Test
    fun polygonsTakeLngAndZonesTheirAliases() {
        // Polygon points may carry lng or lon, and these three points put the centre at 20, 2; for
        // the circle a zero radiusMeters gives way to radius 30.
        val a = repo.parseAdventure("G", """{"zones":[
            {"id":"p","type":"Polygon","polygon":[{"lat":10,"lng":1},{"lat":20,"lng":2},{"lat":30,"lon":3}]},
            {"id":"c","latitude":47.5,"longitude":7.5,"radiusMeters":0,"radius":30}]}""")
        val p = a.zones[0]
        assertEquals(listOf(1.0, 2.0, 3.0), p.polygon!!.map { it.effectiveLon() })
        assertEquals(20.0, p.centerLat(), 1e-9)
        assertEquals(2.0, p.centerLon(), 1e-9)
        val c = a.zones[1]
        assertEquals(47.5, c.centerLat(), 0.0)
        assertEquals(7.5, c.centerLon(), 0.0)
        assertEquals(30.0, c.effectiveRadius(), 0.0)
    }

    @Test
    fun normalizeTaskTypeMapsCodesAndSpellings() {
        // Codes may be digit strings or a number (3), names match regardless of case and
        // surrounding spaces, and null or unknown values fall back to Arrive.
        val cases = mapOf("0" to "Arrive", " quiz " to "Quiz", "2" to "Photo", "dialog" to "Dialogue",
            "Custom" to "Custom", "5" to "MusicQuiz", "musicquiz" to "MusicQuiz", "media" to "Media",
            "7" to "Puzzle", null to "Arrive", "Unbekannt" to "Arrive", 3 to "Dialogue")
        // The raw value is the failure message, so a failing case names itself.
        for ((raw, type) in cases) assertEquals("$raw", type, normalizeTaskType(raw))
    }
}
