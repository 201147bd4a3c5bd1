/*
 * Holds one adventure keyed by gwr_number, with nullable title and data string.
 */
package com.example.pfadfinderplus.data.api

data class AdventureRecord(
    val gwr_number: String,
    val title: String?,
    val json_data: String?
)
