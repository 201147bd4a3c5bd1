@file:JvmName("AdventureKt")

package com.example.pfadfinderplus.data.model

/**
 * Trims input, then maps numeric codes and spellings to one name; null or unknown values become
 * "Arrive".
 */
fun normalizeTaskType(raw: Any?): String = when (raw?.toString()?.trim()) {
    "0","Arrive","arrive" -> "Arrive"
    "1","Quiz","quiz" -> "Quiz"
    "2","Photo","photo"    -> "Photo"
    "3","Dialog","Dialogue","dialog","dialogue"      -> "Dialogue"
    "4","Custom","custom"   -> "Custom"
    "5","Music","musicquiz","MusicQuiz" -> "MusicQuiz"
    "6","Media","media"    -> "Media"
    "7","Puzzle","puzzle"   -> "Puzzle"
    else -> "Arrive"
}
