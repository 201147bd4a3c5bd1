/*
 * Marks the given message ids read, with an optional reply defaulted in the constructor.
 */
package com.example.pfadfinderplus.data.api

data class MarkReadRequest(
    val action: String = "mark_read",
    val ids: List<Int>,
    val reply: String = ""
)
