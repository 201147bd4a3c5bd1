package com.example.pfadfinderplus.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.pfadfinderplus.PfadfinderApp
import com.example.pfadfinderplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun launcherShowsLoginAndRejectsEmptyFields() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PfadfinderApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, Intent(launch)).setup().get() as LoginActivity

        activity.findViewById<Button>(R.id.btnLogin)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val err = activity.findViewById<TextView>(R.id.loginErr)!!
        assertEquals(View.VISIBLE, err.visibility)
        assertEquals("Bitte Benutzername und Passwort eingeben", err.text.toString())
    }
}
