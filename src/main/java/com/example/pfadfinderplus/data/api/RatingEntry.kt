/*
 * One rating row; every field is nullable, so callers must handle absent values.
 */
package com.example.pfadfinderplus.data.api

data class RatingEntry(
    val username:   String?,
    val symbol:     String?,
    val stars:      Int?,
    val comment:    String?,
    val created_at: String?
)
