/*
 * Carries the timestamp of a save, held as a plain string.
 */
package com.example.pfadfinderplus.ui.game

data class SaveEvent(val timestamp: String)
