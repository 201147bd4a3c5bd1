/*
 * Completion body for completions.php with action submit: player names, quiz counts, score against
 * max_score and the collected completion codes.
 */
package com.example.pfadfinderplus.data.api

data class SubmitCompletionRequest(
    val action:             String = "submit",
    val gwr_number:         String,
    val player_names:       List<String>,
    val quiz_total:         Int,
    val quiz_correct_first: Int,
    val quiz_wrong_attempts: Int,
    val score:              Int,
    val max_score:          Int,
    val completion_codes:   List<String>
)
