package com.example.pfadfinderplus.data

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Verwaltet lokale Spielstände (JSON-Dateien im App-private-Verzeichnis).
 * Es wird immer nur der neueste Stand pro GWR-Code gespeichert.
 */
class GameSaveManager(private val context: Context) {

    private val gson = Gson()
    /**
     * The directory is created only once, at construction.
     */
    private val saveDir = File(context.filesDir, "saves").also { it.mkdirs() }

    /** Spielstand speichern (überschreibt den bisherigen für dieses GWR). */
    fun save(
        gwrCode: String,
        completedZoneIds: Set<String>,
        inventoryItemIds: Set<String>,
        playerNames: List<String>,
        quizTotal: Int,
        quizCorrectOnFirst: Int,
        quizWrongAttempts: Int
    ) {
        // Display-only text with minute precision; it is never parsed back.
        val timestamp = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(Date())
        val save = GameSave(
            gwrCode            = gwrCode,
            completedZoneIds   = completedZoneIds.toList(),
            inventoryItemIds   = inventoryItemIds.toList(),
            playerNames        = playerNames,
            quizTotal          = quizTotal,
            quizCorrectOnFirst = quizCorrectOnFirst,
            quizWrongAttempts  = quizWrongAttempts,
            savedAt            = timestamp
        )
        // The whole file is replaced. Write errors propagate to the caller, unlike in load.
        saveFile(gwrCode).writeText(gson.toJson(save))
    }

    /** Spielstand für einen GWR-Code laden. Gibt null zurück wenn keiner existiert. */
    fun load(gwrCode: String): GameSave? {
        // Read or parse errors give null, the same as having no save.
        return runCatching {
            val file = saveFile(gwrCode)
            // The return leaves load directly because runCatching is inline.
            if (!file.exists()) return null
            // This can also be null, for example for an empty file.
            gson.fromJson(file.readText(), GameSave::class.java)
        }.getOrNull()
    }

    /** Gibt true zurück wenn für diesen GWR-Code ein Spielstand existiert. */
    fun hasSave(gwrCode: String): Boolean = saveFile(gwrCode).exists()

    /** Spielstand für einen GWR-Code löschen (Neustart). */
    fun delete(gwrCode: String) {
        // Nothing happens if no file exists.
        saveFile(gwrCode).delete()
    }

    /** Zeitstempel des letzten Speichervorgangs als lesbarer String, oder null. */
    fun savedAt(gwrCode: String): String? = load(gwrCode)?.savedAt

    /**
     * Slashes become underscores so a code cannot point into a subdirectory. For example, "12/3"
     * gives "12_3.json", which is the same file as for code "12_3".
     */
    private fun saveFile(gwrCode: String): File =
        File(saveDir, "${gwrCode.replace("/", "_")}.json")
}
