package com.example.pfadfinderplus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper and the app's background work run until [cond] holds. */
fun waitUntil(what: String = "condition", timeoutMs: Long = 20_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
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
    com.example.pfadfinderplus.data.SessionManager::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(null, null)
}
