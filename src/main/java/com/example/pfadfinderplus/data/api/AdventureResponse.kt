/*
 * Wraps an adventure lookup result: a nullable record and a nullable error text.
 */
package com.example.pfadfinderplus.data.api

data class AdventureResponse(
    val adventure: AdventureRecord?,
    val error: String?
)
