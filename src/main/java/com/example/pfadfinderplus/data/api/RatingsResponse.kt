/*
 * Ratings reply holding the entry list, a summary text or an error, all nullable.
 */
package com.example.pfadfinderplus.data.api

data class RatingsResponse(val ratings: List<RatingEntry>?, val summary: String?, val error: String?)
