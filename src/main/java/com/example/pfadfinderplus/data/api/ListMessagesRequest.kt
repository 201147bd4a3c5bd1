/*
 * Request body holding only an action field, which defaults to "list".
 */
package com.example.pfadfinderplus.data.api

data class ListMessagesRequest(
    val action: String = "list"
)
