/*
 * Registration body for auth.php: action defaults to register, and the captcha operands are sent
 * along with the answer.
 */
package com.example.pfadfinderplus.data.api

data class RegisterRequest(
    val action:        String = "register",
    val username:      String,
    val password:      String,
    val website:       String = "",
    val captchaA:      Int,
    val captchaB:      Int,
    val captchaAnswer: Int,
    val formStarted:   Long
)
