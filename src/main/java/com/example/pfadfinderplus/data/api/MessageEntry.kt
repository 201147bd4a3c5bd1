/*
 * One message, identified by an Int id, with nullable subject, body and creation time.
 */
package com.example.pfadfinderplus.data.api

data class MessageEntry(
    val id: Int,
    val subject: String?,
    val body: String?,
    val created_at: String?
)
