package com.example.pfadfinderplus.ui.login

import android.view.View
import android.widget.EditText
import com.example.pfadfinderplus.PfadfinderApp
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.data.SessionManager
import com.example.pfadfinderplus.freshProcess
import com.example.pfadfinderplus.launchApp
import com.example.pfadfinderplus.text
import com.example.pfadfinderplus.ui.browse.BrowseActivity
import com.example.pfadfinderplus.v
import com.example.pfadfinderplus.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * A property with a getter, so `getInstance` is called again on every use and never read
     * before `setUp` has run.
     */
    private val session get() = SessionManager.getInstance(RuntimeEnvironment.getApplication())

    @Before fun setUp() = freshProcess()

    /**
     * Returns right after the click without waiting, so callers whose result comes from the
     * backend must wait themselves.
     */
    private fun login(user: String, pass: String): LoginActivity {
        val activity = launchApp() as LoginActivity
        activity.v<EditText>(R.id.inpUser).setText(user)
        activity.v<EditText>(R.id.inpPass).setText(pass)
        activity.v<View>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun launcherShowsLoginAndRejectsEmptyFields() {
        assertTrue(RuntimeEnvironment.getApplication() is PfadfinderApp)
        val activity = login("", "")
        // Checked at once with no wait, so the empty-field message must appear during the click
        // itself.
        assertEquals(View.VISIBLE, activity.v<View>(R.id.loginErr).visibility)
        assertEquals("Bitte Benutzername und Passwort eingeben", activity.text(R.id.loginErr))
    }

    @Test
    fun registeredUserLogsInAndBrowseOpens() {
        StandIn.users["anna"] = StandIn.User("geheim123")
        val activity = login("anna", "geheim123")
        // Success is only visible once the backend's answer has arrived, so the test polls until
        // the activity finishes.
        waitUntil("browse screen") { activity.isFinishing }
        // Reads the intent that Robolectric recorded as started; `component!!` fails the test if
        // that intent names no class.
        assertEquals(BrowseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(session.isLoggedIn())
        assertEquals("anna", session.getUsername())
    }

    @Test
    fun wrongPasswordShowsBackendError() {
        StandIn.users["anna"] = StandIn.User("geheim123")
        val activity = login("anna", "falsch999")
        waitUntil("error") { activity.v<View>(R.id.loginErr).visibility == View.VISIBLE }
        // This text, including its final period, is exactly what `StandIn.auth` returns for an
        // unknown user or a wrong password.
        assertEquals("Benutzername oder Passwort falsch.", activity.text(R.id.loginErr))
        assertTrue(!session.isLoggedIn())
    }

    private fun registerForm(): LoginActivity {
        val activity = launchApp() as LoginActivity
        activity.v<View>(R.id.btnShowRegister).performClick()
        assertEquals(View.VISIBLE, activity.v<View>(R.id.formRegister).visibility)
        return activity
    }

    /**
     * Fills all four registration fields and then submits, so each call is one full attempt.
     */
    private fun LoginActivity.fill(user: String, pass: String, pass2: String, answer: String) {
        v<EditText>(R.id.regUser).setText(user)
        v<EditText>(R.id.regPass).setText(pass)
        v<EditText>(R.id.regPass2).setText(pass2)
        v<EditText>(R.id.regCaptcha).setText(answer)
        v<View>(R.id.btnRegister).performClick()
    }

    private fun LoginActivity.captchaSum(): Int {
        // Takes the two numbers of the captcha label; for "3 + 4", `groupValues` is ["3 + 4", "3",
        // "4"], giving 7. If no match is found, `!!` fails the test.
        val nums = Regex("(\\d+) \\+ (\\d+)").find(text(R.id.captchaLabel))!!.groupValues
        return nums[1].toInt() + nums[2].toInt()
    }

    @Test
    fun registerWithRightSumCreatesAccount() {
        val activity = registerForm()
        activity.fill("bernd", "geheim123", "geheim123", activity.captchaSum().toString())
        waitUntil("browse screen") { activity.isFinishing }
        assertEquals(BrowseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("geheim123", StandIn.users["bernd"]!!.password)
        assertEquals("bernd", session.getUsername())
    }

    @Test
    fun registerRejectsBadInput() {
        val activity = registerForm()
        // Computed once and reused for all four cases, so the test relies on the label keeping the
        // same numbers after each rejected attempt.
        val sum = activity.captchaSum().toString()
        // Each case breaks exactly one rule: "bo" has 2 characters, "kurz" has 4, the repeated
        // password differs in its last character, and the answer is off by one. None of the
        // expected texts matches an error text of `StandIn.auth`, whose texts end with a period.
        val cases = listOf(
            listOf("bo", "geheim123", "geheim123", sum) to "Benutzername muss mindestens 3 Zeichen haben",
            listOf("bernd", "kurz", "kurz", sum) to "Passwort muss mindestens 8 Zeichen haben",
            listOf("bernd", "geheim123", "geheim124", sum) to "Passwörter stimmen nicht überein",
            listOf("bernd", "geheim123", "geheim123", (sum + 1).toString()) to "Rechenfrage falsch beantwortet",
        )
        for ((input, message) in cases) {
            activity.fill(input[0], input[1], input[2], input[3])
            assertEquals(message, activity.text(R.id.regErr))
        }
        // Holds only if none of the rejected submissions created an account.
        assertTrue(StandIn.users.isEmpty())
    }

    @Test
    fun storedTokenSkipsLogin() {
        session.setToken("token-1")
        val activity = launchApp()
        // Asserted without waiting, so a stored token must make the activity finish during launch.
        assertTrue(activity.isFinishing)
        assertEquals(BrowseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
