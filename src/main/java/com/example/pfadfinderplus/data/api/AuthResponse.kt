/*
 * Login result with nullable token, username and error; canUseApp defaults to true.
 */
package com.example.pfadfinderplus.data.api

data class AuthResponse(
    val token: String?, 
    val username: String?, 
    val canUseApp: Boolean = true,
    val error: String?
)
