/*
 * Save-game record that Gson turns into JSON; every field has a default, so the class also gets a
 * no-argument constructor.
 */
package com.example.pfadfinderplus.data

data class GameSave(
    val gwrCode: String = "",
    val completedZoneIds: List<String> = emptyList(),
    val inventoryItemIds: List<String> = emptyList(),
    val playerNames: List<String> = emptyList(),
    val quizTotal: Int = 0,
    val quizCorrectOnFirst: Int = 0,
    val quizWrongAttempts: Int = 0,
    val savedAt: String = ""
)
