/*
 * Login and registration screen that sends the user on to BrowseActivity once a token is held. On
 * start it restores the saved token from SessionManager and leaves at once if the user is already
 * logged in; otherwise it wires the login and registration buttons. Both forms validate input
 * locally, then call ApiClient in a lifecycle coroutine. On success they store the token and
 * username in the session and close this screen. The addition question and the start time are
 * shared fields: showRegisterForm sets them, and the register click reads them and sends them with
 * the request.
 */
package com.example.pfadfinderplus.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.pfadfinderplus.data.SessionManager
import com.example.pfadfinderplus.data.api.ApiClient
import com.example.pfadfinderplus.data.api.LoginRequest
import com.example.pfadfinderplus.data.api.RegisterRequest
import com.example.pfadfinderplus.databinding.ActivityLoginBinding
import com.example.pfadfinderplus.ui.browse.BrowseActivity
import kotlin.random.Random
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var session: SessionManager

    /**
     * Operands of the addition question, both zero until showRegisterForm picks new values.
     */
    private var captchaA = 0
    private var captchaB = 0
    /**
     * Wall-clock milliseconds when the registration form was last opened, sent unchanged to the
     * server.
     */
    private var formStarted: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager.getInstance(this)
        session.restoreToken()

        // Wenn bereits eingeloggt → direkt weiter
        if (session.isLoggedIn()) { goToBrowse(); return }

        // Listeners are only wired when no session exists, because the early return above leaves a
        // finishing activity.
        setupLogin()
        setupRegister()
    }

    // ── Login ─────────────────────────────────────────────────────────────────

    private fun setupLogin() {
        binding.btnLogin.setOnClickListener {
            val user = binding.inpUser.text.toString().trim()
            // The password is not trimmed, unlike the username, so leading and trailing spaces
            // count as part of it.
            val pass = binding.inpPass.text.toString()
            if (user.isEmpty() || pass.isEmpty()) {
                showLoginError("Bitte Benutzername und Passwort eingeben")
                return@setOnClickListener
            }
            // Disables both submit buttons until the request ends, so repeated taps cannot start
            // parallel requests.
            setLoading(true)
            lifecycleScope.launch {
                // runCatching routes any exception thrown by the call, such as a network error, to
                // onFailure. On success, canUseApp is checked first, so a returned token is
                // ignored for accounts without app access.
                runCatching { ApiClient.api.login(LoginRequest(username = user, password = pass)) }
                    .onSuccess { resp ->
                        if (!resp.canUseApp) {
                            showLoginError("Dieser Account ist nicht für die App freigeschaltet.")
                        } else if (resp.token != null) {
                            session.setToken(resp.token)
                            // Falls back to the typed name when the response carries no username.
                            session.setUsername(resp.username ?: user)
                            goToBrowse()
                        } else {
                            showLoginError(resp.error ?: "Anmeldung fehlgeschlagen")
                        }
                    }
                    .onFailure { showLoginError("Verbindungsfehler: ${it.message}") }
                // Runs after either branch. On success the activity is already finishing, so
                // re-enabling only matters for errors.
                setLoading(false)
            }
        }

        binding.btnShowRegister.setOnClickListener { showRegisterForm() }
    }

    // ── Registrierung ─────────────────────────────────────────────────────────

    private fun setupRegister() {
        binding.btnCancelRegister.setOnClickListener { showLoginForm() }

        binding.btnRegister.setOnClickListener {
            val user     = binding.regUser.text.toString().trim()
            val pass     = binding.regPass.text.toString()
            val pass2    = binding.regPass2.text.toString()
            // Empty or non-numeric input becomes -1, which can never equal a sum of two operands
            // from 1 to 10.
            val answer   = binding.regCaptcha.text.toString().toIntOrNull() ?: -1

            // Checks run in order and only the first failure is shown. For example, user "ab" with
            // a 5-character password reports only the username rule.
            when {
                user.length < 3  -> { showRegisterError("Benutzername muss mindestens 3 Zeichen haben"); return@setOnClickListener }
                pass.length < 8  -> { showRegisterError("Passwort muss mindestens 8 Zeichen haben"); return@setOnClickListener }
                pass != pass2    -> { showRegisterError("Passwörter stimmen nicht überein"); return@setOnClickListener }
                // With the question 3 + 7, only the input 10 passes.
                answer != captchaA + captchaB -> { showRegisterError("Rechenfrage falsch beantwortet"); return@setOnClickListener }
            }

            setLoading(true)
            lifecycleScope.launch {
                runCatching {
                    ApiClient.api.register(
                        RegisterRequest(
                            username   = user,
                            password   = pass,
                            captchaA   = captchaA,
                            captchaB   = captchaB,
                            captchaAnswer = answer,
                            formStarted   = formStarted
                        )
                    )
                }.onSuccess { resp ->
                    if (!resp.canUseApp) {
                        showRegisterError("Account erstellt, aber App-Zugriff ist nicht freigeschaltet.")
                    } else if (resp.token != null) {
                        session.setToken(resp.token)
                        session.setUsername(resp.username ?: user)
                        goToBrowse()
                    } else {
                        showRegisterError(resp.error ?: "Registrierung fehlgeschlagen")
                    }
                }.onFailure { showRegisterError("Verbindungsfehler: ${it.message}") }
                setLoading(false)
            }
        }
    }

    // ── UI-Hilfsmethoden ──────────────────────────────────────────────────────

    private fun showRegisterForm() {
        // nextInt(1, 11) excludes 11, so each operand is 1 to 10. Every opening of the form draws
        // new numbers and resets the timer.
        captchaA = Random.nextInt(1, 11)
        captchaB = Random.nextInt(1, 11)
        formStarted = System.currentTimeMillis()
        binding.captchaLabel.text = "Bot-Schutz: Was ist $captchaA + $captchaB?"
        binding.formLogin.visibility      = View.GONE
        binding.btnShowRegister.visibility = View.GONE
        binding.formRegister.visibility   = View.VISIBLE
    }

    private fun showLoginForm() {
        binding.formLogin.visibility       = View.VISIBLE
        binding.btnShowRegister.visibility  = View.VISIBLE
        binding.formRegister.visibility    = View.GONE
        // Both error labels are hidden, so stale messages do not reappear when either form is
        // shown again.
        binding.loginErr.visibility        = View.GONE
        binding.regErr.visibility          = View.GONE
    }

    private fun showLoginError(msg: String) {
        binding.loginErr.text = msg
        binding.loginErr.visibility = View.VISIBLE
    }

    private fun showRegisterError(msg: String) {
        binding.regErr.text = msg
        binding.regErr.visibility = View.VISIBLE
    }

    private fun setLoading(loading: Boolean) {
        binding.btnLogin.isEnabled    = !loading
        binding.btnRegister.isEnabled = !loading
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun goToBrowse() {
        startActivity(Intent(this, BrowseActivity::class.java))
        // finish removes this screen, so Back from the browse screen does not return to the login
        // form.
        finish()
    }
}
