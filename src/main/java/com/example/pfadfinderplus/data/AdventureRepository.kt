/*
 * Fetches an adventure's JSON by its code from the API, turns it into the Adventure model, and
 * stores the raw JSON under the app's files directory so it can be loaded again offline.
 * loadAdventure takes the path API → parseAdventure → saveToCache, and loadFromCache takes the
 * path file → parseAdventure. Parsing is forgiving: the JsonObject helpers at the end return null
 * or a default when a field is missing or has the wrong type. Each list parse drops only the
 * element that fails, so a partly broken document still yields an Adventure. checkPlaytime stands
 * apart and lets play go ahead whenever the server cannot be asked.
 */
package com.example.pfadfinderplus.data

import android.content.Context
import com.example.pfadfinderplus.data.api.ApiClient
import com.example.pfadfinderplus.data.api.GetAdventureRequest
import com.example.pfadfinderplus.data.api.PlaytimeResponse
import com.example.pfadfinderplus.data.model.Adventure
import com.example.pfadfinderplus.data.model.AdventureMeta
import com.example.pfadfinderplus.data.model.DialogChoice
import com.example.pfadfinderplus.data.model.DialogNode
import com.example.pfadfinderplus.data.model.Dialogue
import com.example.pfadfinderplus.data.model.Item
import com.example.pfadfinderplus.data.model.LatLon
import com.example.pfadfinderplus.data.model.Npc
import com.example.pfadfinderplus.data.model.QuizAnswer
import com.example.pfadfinderplus.data.model.SequenceItem
import com.example.pfadfinderplus.data.model.SpeechAssets
import com.example.pfadfinderplus.data.model.SpeechItem
import com.example.pfadfinderplus.data.model.Task
import com.example.pfadfinderplus.data.model.Zone
import com.example.pfadfinderplus.data.model.normalizeTaskType
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

class AdventureRepository(private val context: Context) {

    private val gson = Gson()

    /**
     * The directory is created when the repository is constructed, so cacheFile can write without
     * checking for it; the result of mkdirs is ignored.
     */
    private val cacheDir: File = File(context.filesDir, "adventures").also { it.mkdirs() }

    /**
     * Any failure, whether network, HTTP or deserialization, yields allowed = true, so an
     * unreachable server never blocks play.
     */
    suspend fun checkPlaytime(): PlaytimeResponse = try {
        ApiClient.api.getPlaytime()
    } catch (_: Throwable) {
        PlaytimeResponse(allowed = true)
    }

    /**
     * error() throws IllegalStateException, which runCatching turns into Result.failure carrying
     * the server's message or the fallback text. The cache is written only after parseAdventure
     * succeeds, so JSON that cannot be parsed is never cached.
     */
    suspend fun loadAdventure(gwrCode: String): Result<Adventure> = runCatching {
        val resp = ApiClient.api.getAdventure(GetAdventureRequest(gwr_number = gwrCode))
        val adv = resp.adventure
            ?: error(resp.error ?: "Abenteuer nicht gefunden")
        val json = adv.json_data ?: error("Keine Daten")
        val adventure = parseAdventure(gwrCode = gwrCode, jsonData = json)
        saveToCache(gwrCode, json)
        adventure
    }

    /**
     * The return null inside the inline runCatching lambda returns from loadFromCache itself. A
     * missing file gives null, and a read or parse exception also ends as null.
     */
    fun loadFromCache(gwrCode: String): Adventure? = runCatching {
        val f = cacheFile(gwrCode)
        if (!f.exists()) return null
        parseAdventure(gwrCode, f.readText())
    }.getOrNull()

    /**
     * Write failures are swallowed, so a full disk does not turn a successful load into a failure.
     */
    private fun saveToCache(gwrCode: String, jsonData: String) {
        runCatching { cacheFile(gwrCode).writeText(jsonData) }
    }

    /**
     * Slashes are replaced so the code cannot name a subdirectory, e.g. "A/12" becomes
     * "A_12.json"; note that "A/12" and "A_12" then share one file.
     */
    private fun cacheFile(gwrCode: String) =
        File(cacheDir, "${gwrCode.replace("/", "_")}.json")

    // --- Defensive Parse (toleriert Feldlücken, Typen und Abweichungen) ---

    fun parseAdventure(gwrCode: String, jsonData: String): Adventure {
        // Malformed JSON throws here, and that exception reaches the caller's runCatching as a
        // failure or null.
        val root = gson.fromJson(jsonData, JsonObject::class.java)
        val meta = parseMeta(root, gwrCode)
        // Each list is parsed independently, and a missing or non-array key gives an empty list.
        val zones = root.parseList("zones") { parseZone(it) }
        val tasks = root.parseList("tasks") { parseTask(it) }
        val npcs = root.parseList("npcs") { parseNpc(it) }
        val dialogues = root.parseList("dialogues") { parseDialogue(it) }
        val items = root.parseList("items") { parseItem(it) }
        return Adventure(meta, zones, tasks, npcs, dialogues, items)
    }

    private fun parseMeta(root: JsonObject, gwrCode: String): AdventureMeta {
        // An absent meta object becomes an empty one, so every firstStr lookup falls through to
        // the top level.
        val meta = root.jsonObj("meta") ?: JsonObject()
        // Titel, Beschreibung und Autor: zuerst in meta, dann auf Top-Level suchen.
        val title = meta.firstStr(root, "title", "name")
        val description = meta.firstStr(root, "description", "desc", "summary", "intro", "story")
        val author = meta.firstStr(root, "author", "author_name", "creator", "createdBy")
        // The title falls back to the code itself. Only the fields read with firstStr also look at
        // the top level; the video and voice fields are read from meta alone.
        return AdventureMeta(
            title = title ?: gwrCode,
            description = description,
            author = author,
            gwr = gwrCode,
            useIntroVideo = meta.bool("useIntroVideo"),
            introVideoUrl = meta.str("introVideoUrl"),
            outroTitle = meta.firstStr(root, "outroTitle"),
            outroText = meta.firstStr(root, "outroText"),
            useCustomVoice = meta.bool("useCustomVoice"),
            customVoiceUrl = meta.str("customVoiceUrl"),
            speechAssets = parseSpeechAssets(meta),
        )
    }

    private fun parseSpeechAssets(meta: JsonObject): SpeechAssets? {
        val sa = meta.jsonObj("speechAssets") ?: return null
        // An item is kept only when both text and url are non-blank; non-object elements are
        // dropped by runCatching.
        val items = sa.jsonArray("items")?.mapNotNull { el ->
            runCatching {
                val o = el.asJsonObject
                val text = o.str("text")?.takeIf { it.isNotBlank() }
                val url = o.str("url")?.takeIf { it.isNotBlank() }
                if (text != null && url != null) SpeechItem(text, url) else null
            }.getOrNull()
        } ?: emptyList()
        // When total or ok are absent, both default to the count of valid items, e.g. three valid
        // items give total = 3 and ok = 3.
        return SpeechAssets(
            version = sa.str("version") ?: "",
            lang = sa.str("lang") ?: "de",
            generatedAt = sa.str("generatedAt") ?: "",
            voiceUrl = sa.str("voiceUrl") ?: "",
            total = sa.int("total", items.size),
            ok = sa.int("ok", items.size),
            items = items,
        )
    }

    private fun parseZone(o: JsonObject): Zone {
        // A) Polygon
        val polygon = o.jsonArray("polygon")?.mapNotNull { el ->
            runCatching {
                val p = el.asJsonObject
                // A point without lat gets 0.0, while lon comes from lon or lng and may stay null.
                LatLon(lat = p.doubleOrNull("lat") ?: 0.0, lon = p.doubleOrNull("lon") ?: p.doubleOrNull("lng"))
            }.getOrNull()
        }
        // B) Multi-Trigger-Sequenz (neue Form); Legacy-Felder nur, wenn keine Sequenz vorhanden ist.
        val seqElems = o.jsonArray("sequence")
        // The legacy fields build the sequence in a fixed order, dialogue first and then task,
        // e.g. both set gives [dialogue, task]; if neither is set, the sequence is null.
        val sequence = if (seqElems == null) {
            val legacy = mutableListOf<SequenceItem>()
            val dlg = o.str("triggerDialogueId").takeIf { !it.isNullOrBlank() }
            if (dlg != null) legacy.add(SequenceItem(id = dlg, type = "dialogue"))
            val tsk = o.str("triggerTaskId").takeIf { !it.isNullOrBlank() }
            if (tsk != null) legacy.add(SequenceItem(id = tsk, type = "task"))
            if (legacy.isEmpty()) null else legacy
        } else {
            // A present but empty array gives an empty list, not null, and the legacy fields are
            // then ignored. Missing ids become "" and missing types become "task".
            seqElems.mapNotNull { el ->
                runCatching { val s = el.asJsonObject; SequenceItem(id = s.str("id") ?: "", type = s.str("type") ?: "task") }.getOrNull()
            }
        }
        // C) Skalare Felder
        return Zone(
            id = o.str("id") ?: "",
            title = o.str("name").takeIf { !it.isNullOrBlank() } ?: o.str("title"),
            type = o.str("type") ?: "Circle",
            lat = o.doubleOrNull("lat") ?: o.doubleOrNull("latitude") ?: o.doubleOrNull("centerLat"),
            lon = o.doubleOrNull("lon"),
            lngAlias = o.doubleOrNull("lng") ?: o.doubleOrNull("longitude") ?: o.doubleOrNull("centerLng"),
            radiusMeters = (o.doubleOrNull("radiusMeters")?.takeIf { it > 0.0 })
                ?: (o.doubleOrNull("radius")?.takeIf { it > 0.0 })
                ?: 50.0,
            polygon = polygon,
            order = o.int("order"),
            triggerOnEnter = o.bool("triggerOnEnter", true),
            sequence = sequence,
            triggerDialogueId = o.str("triggerDialogueId").takeIf { !it.isNullOrBlank() },
            requiredItemId = o.str("requiredItemId").takeIf { !it.isNullOrBlank() },
        )
    }

    private fun parseTask(o: JsonObject): Task {
        // A missing array stays null, which is distinct from an empty list. An answer counts as
        // correct if either isCorrect or correct is true.
        val quizAnswers: List<QuizAnswer>? = o.jsonArray("quizAnswers")?.mapNotNull { el ->
            runCatching {
                val a = el.asJsonObject
                QuizAnswer(
                    text = a.str("text") ?: "",
                    isCorrect = a.bool("isCorrect") || a.bool("correct"),
                )
            }.getOrNull()
        }
        // Non-string and blank entries are dropped, and a missing array gives an empty list.
        val mediaUrls: List<String> = o.jsonArray("mediaUrls")?.mapNotNull { el ->
            if (el.isJsonPrimitive) el.asString?.takeIf { it.isNotBlank() } else null
        } ?: emptyList()
        // Fallbacks differ by field: imageUrl, musicUrl and dialogueId move to the alternate key
        // when the value is blank. description and the puzzle fields move on only when the key is
        // missing, so an empty string there blocks the alternate.
        return Task(
            id = o.str("id") ?: "",
            title = o.str("title") ?: "",
            description = o.str("description") ?: o.str("desc"),
            type = normalizeTaskType(o.str("type")),
            imageUrl = o.str("imageUrl")?.takeIf { it.isNotBlank() } ?: o.str("image")?.takeIf { it.isNotBlank() },
            mediaUrls = mediaUrls,
            quizQuestion = o.str("quizQuestion"),
            quizAnswers = quizAnswers,
            puzzleQuestion = o.str("puzzleQuestion") ?: o.str("question"),
            puzzleAnswer = o.str("puzzleAnswer") ?: o.str("answer"),
            puzzleHint = o.str("puzzleHint") ?: o.str("hint"),
            photoReferenceUrl = o.str("photoReferenceUrl")?.takeIf { it.isNotBlank() },
            musicUrl = o.str("musicUrl")?.takeIf { it.isNotBlank() } ?: o.str("audioUrl")?.takeIf { it.isNotBlank() },
            rewardItemId = o.str("rewardItemId")?.takeIf { it.isNotBlank() },
            zoneId = o.str("zoneId")?.takeIf { it.isNotBlank() },
            dialogueId = o.str("dialogueId")?.takeIf { it.isNotBlank() } ?: o.str("dialogId")?.takeIf { it.isNotBlank() },
            dialogueBefore = o.bool("dialogueBefore"),
        )
    }

    /**
     * A missing name becomes "NPC". avatar and emoji each accept two key spellings and treat blank
     * as absent.
     */
    private fun parseNpc(o: JsonObject) = Npc(
        id = o.str("id") ?: "",
        name = o.str("name") ?: "NPC",
        avatarUrl = o.str("avatarUrl")?.takeIf { it.isNotBlank() } ?: o.str("avatar")?.takeIf { it.isNotBlank() },
        emoji = o.str("avatarEmoji")?.takeIf { it.isNotBlank() } ?: o.str("emoji")?.takeIf { it.isNotBlank() },
        description = o.str("description")?.takeIf { it.isNotBlank() },
    )

    /**
     * style tries style, then dialogStyle, then defaults to "chat"; nodes reuse parseList, so a
     * broken node is skipped.
     */
    private fun parseDialogue(o: JsonObject) = Dialogue(
        id = o.str("id") ?: "",
        npcId = o.str("npcId"),
        style = o.str("style") ?: o.str("dialogStyle") ?: "chat",
        startNodeId = o.str("startNodeId"),
        nodes = o.parseList("nodes") { parseNode(it) },
    )

    private fun parseNode(o: JsonObject): DialogNode {
        // A missing choices array stays null rather than empty, and choices that are not objects
        // are dropped.
        val nodeChoices: List<DialogChoice>? = o.jsonArray("choices")?.mapNotNull { el ->
            runCatching {
                val c = el.asJsonObject
                DialogChoice(text = c.str("text") ?: "", nextNodeId = c.str("nextNodeId"))
            }.getOrNull()
        }
        return DialogNode(
            id = o.str("id") ?: "",
            speaker = o.str("speaker"),
            text = o.str("text"),
            npcId = o.str("npcId"),
            choices = nodeChoices,
            nextNodeId = o.str("nextNodeId"),
        )
    }

    /**
     * A missing id or name becomes "".
     */
    private fun parseItem(o: JsonObject) = Item(
        id = o.str("id") ?: "",
        name = o.str("name") ?: "",
    )

    // --- JSON-Hilfen: tolerant gegenueber Typabweichungen -> null statt Crash ---
    // Suchreihenfolge je Schluessel: zuerst meta, dann Top-Level.
    private fun JsonObject.firstStr(fallback: JsonObject, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { k ->
            str(k)?.takeIf { it.isNotBlank() } ?: fallback.str(k)?.takeIf { it.isNotBlank() }
        }

    /**
     * Elements that are not objects, or whose parse throws, are dropped instead of failing the
     * whole list.
     */
    private fun <T> JsonObject.parseList(key: String, parse: (JsonObject) -> T): List<T> =
        jsonArray(key)?.mapNotNull { runCatching { parse(it.asJsonObject) }.getOrNull() }.orEmpty()

    /**
     * A key holding another type is treated as absent.
     */
    private fun JsonObject.jsonArray(key: String): JsonArray? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray

    private fun JsonObject.jsonObj(key: String): JsonObject? =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * asString on a numeric primitive returns its text, e.g. 42 gives "42". JSON null is not a
     * primitive, so it yields null.
     */
    private fun JsonObject.str(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Gson's asBoolean parses string primitives, so "true" gives true and any other string gives
     * false; objects, arrays and exceptions give def.
     */
    private fun JsonObject.bool(key: String, def: Boolean = false): Boolean = runCatching {
        val e = get(key) ?: return def
        if (!e.isJsonPrimitive) return def
        e.asBoolean
    }.getOrDefault(def)

    /**
     * A numeric string such as "12" gives 12; a non-numeric one throws and falls back to def, as
     * do missing keys and non-primitives.
     */
    private fun JsonObject.int(key: String, def: Int = 0): Int = runCatching {
        val e = get(key) ?: return def
        if (!e.isJsonPrimitive) return def
        e.asInt
    }.getOrDefault(def)

    /**
     * A string such as "12.5" gives 12.5; a non-numeric string, a non-primitive or a missing key
     * gives null.
     */
    private fun JsonObject.doubleOrNull(key: String): Double? =
        get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }
}
