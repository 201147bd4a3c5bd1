/*
 * Message list result; both the message list and the error text may be null.
 */
package com.example.pfadfinderplus.data.api

data class MessagesResponse(
    val messages: List<MessageEntry>?,
    val error: String?
)
