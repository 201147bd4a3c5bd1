package com.example.pfadfinderplus.ui.game

/** Minimal-Statistik für einen Quiz-Task */
data class QuizStats(
    var total:          Int = 0,  // Anzahl Fragen im Task
    var correctOnFirst: Int = 0,  // Fragen direkt beim 1. Versuch richtig
    var wrongAttempts:  Int = 0   // Zählt alle falschen Antwort-Klicks
)
