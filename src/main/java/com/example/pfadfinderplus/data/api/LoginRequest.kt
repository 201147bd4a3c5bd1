/*
 * Login request carrying credentials, with action fixed by default to "login".
 */
package com.example.pfadfinderplus.data.api

data class LoginRequest(
    val action: String = "login",
    val username: String,
    val password: String
)
