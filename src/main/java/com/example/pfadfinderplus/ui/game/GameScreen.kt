/*
 * Lists the screens a game can show. Dialog and Task carry the dialogue or task to open, and all
 * other screens are singletons.
 */
package com.example.pfadfinderplus.ui.game

import com.example.pfadfinderplus.data.model.Dialogue

sealed class GameScreen {
    object Team : GameScreen()
    object Intro : GameScreen()
    object IntroVideo : GameScreen()
    object Map : GameScreen()
    data class Dialog(val dialogue: Dialogue) : GameScreen()
    data class Task(val task: com.example.pfadfinderplus.data.model.Task) : GameScreen()
    object Outro : GameScreen()
    object Stats : GameScreen()
}
