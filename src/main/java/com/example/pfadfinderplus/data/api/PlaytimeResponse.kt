/*
 * Playtime reply whose constructor defaults allow play and carry no warning.
 */
package com.example.pfadfinderplus.data.api

data class PlaytimeResponse(
    val allowed:       Boolean = true,
    val warn_soon:     Boolean = false,
    val message:       String? = null,
    val warn_message:  String? = null
)
