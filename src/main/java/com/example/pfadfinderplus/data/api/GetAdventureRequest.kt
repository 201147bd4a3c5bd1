/*
 * Adventure fetch request; action defaults to "get", so callers pass only gwr_number.
 */
package com.example.pfadfinderplus.data.api

data class GetAdventureRequest(
    val action: String = "get",
    val gwr_number: String
)
