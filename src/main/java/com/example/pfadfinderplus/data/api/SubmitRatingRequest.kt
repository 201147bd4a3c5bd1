/*
 * Holds a rating submission, with action defaulting to "submit", plus stars and comment.
 */
package com.example.pfadfinderplus.data.api

data class SubmitRatingRequest(
    val action: String = "submit",
    val gwr_number: String,
    val player_names: List<String>,
    val symbol: String,
    val stars: Int,
    val comment: String
)
