/*
 * Ratings list request for one gwr_number, with action defaulting to "list".
 */
package com.example.pfadfinderplus.data.api

data class ListRatingsRequest(
    val action: String = "list",
    val gwr_number: String
)
