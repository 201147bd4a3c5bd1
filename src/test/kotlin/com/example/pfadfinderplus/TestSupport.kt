package com.example.pfadfinderplus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.pfadfinderplus.data.GameSaveManager
import com.example.pfadfinderplus.data.SessionManager
import com.example.pfadfinderplus.ui.game.GameActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper and the app's background work run until [cond] holds; [clockMs] moves
 *  the device clock on each round, for work that waits on it (the media players). */
fun waitUntil(what: String = "condition", timeoutMs: Long = 20_000, clockMs: Long = 0, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        if (clockMs > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockMs)) else idle()
        if (cond()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Starts the manifest's launcher activity as Android does. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return start(launch)
}

@Suppress("UNCHECKED_CAST")
fun start(intent: Intent): Activity {
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Starts the activity that [from] asked Android to start. */
fun follow(from: Activity): Activity = start(shadowOf(from).nextStartedActivity!!)

fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

fun Activity.text(id: Int): String = v<TextView>(id).text.toString()

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Each test is a fresh app process: the stand-in's state is cleared and no singleton survives. */
fun freshProcess() {
    stubs.StandIn.reset()
    for ((cls, field) in listOf(SessionManager::class.java to "instance",
            androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java to "sInstance")) {
        cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}

/** Opens an adventure as a logged-in player does: the browse screen loads it and starts the game. */
fun openGame(code: String = "GWR-00001"): GameActivity {
    val app = RuntimeEnvironment.getApplication()
    SessionManager.getInstance(app).setToken("token-1")
    val browse = follow(launchApp())
    browse.v<android.widget.EditText>(R.id.inpGwr).setText(code)
    browse.v<View>(R.id.btnLoadGwr).performClick()
    var intent: Intent? = null
    waitUntil("game start") {
        intent = shadowOf(browse).nextStartedActivity
        intent != null && intent!!.hasExtra(GameActivity.EXTRA_GWR)
    }
    return start(intent!!) as GameActivity
}

/** A location fix, handed to the game as its LocationCallback does. */
fun GameActivity.fix(lat: Double, lon: Double) {
    viewModel.updateLocation(android.location.Location("gps").apply { latitude = lat; longitude = lon })
    idle()
}

val GameActivity.fragment
    get() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

/** Opens GWR-00001 with a saved game in which [done] zones are finished, continues it and goes
 *  to the map, as the intro's Start does. */
fun continueGame(vararg done: String, items: Set<String> = emptySet()): GameActivity {
    GameSaveManager(RuntimeEnvironment.getApplication())
        .save("GWR-00001", done.toSet(), items, listOf("Anna"), 0, 0, 0)
    val game = openGame()
    latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    game.viewModel.goToMap()
    idle()
    return game
}

/** The text views that a list screen (quiz answers, dialogue choices) holds. */
fun Activity.rows(id: Int): List<TextView> =
    v<android.widget.LinearLayout>(id).let { l -> (0 until l.childCount).map { l.getChildAt(it) as TextView } }

/** The conversation's bubbles, "speaker\ntext" each, whether alone or beside an avatar. */
fun Activity.bubbles(): List<String> {
    val list = v<android.widget.LinearLayout>(R.id.chatList)
    return (0 until list.childCount).map { i ->
        val row = list.getChildAt(i)
        (if (row is TextView) row else (0 until (row as android.widget.LinearLayout).childCount)
            .map { row.getChildAt(it) }.first { it is TextView && it.text.contains("\n") } as TextView).text.toString()
    }
}
