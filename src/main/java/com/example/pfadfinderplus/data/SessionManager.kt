/*
 * Stores the login token and username in private preferences and copies each token change into
 * ApiClient. Get the instance through getInstance, and call restoreToken at startup, since only
 * setToken, logout and restoreToken hand the token to ApiClient.
 */
package com.example.pfadfinderplus.data

import android.content.Context
import android.content.SharedPreferences
import com.example.pfadfinderplus.data.api.ApiClient

class SessionManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("pfadfinderplus_prefs", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun setToken(value: String?) {
        // Passing null removes the stored key.
        prefs.edit().putString(KEY_TOKEN, value).apply()
        ApiClient.setToken(value)
    }

    fun getUsername(): String? = prefs.getString(KEY_USERNAME, null)

    fun setUsername(value: String?) {
        prefs.edit().putString(KEY_USERNAME, value).apply()
    }

    /**
     * A blank token counts as logged out.
     */
    fun isLoggedIn(): Boolean = !getToken().isNullOrBlank()

    fun logout() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USERNAME).apply()
        ApiClient.setToken(null)
    }

    fun restoreToken() {
        ApiClient.setToken(getToken())
    }

    companion object {
        private const val KEY_TOKEN    = "auth_token"
        private const val KEY_USERNAME = "username"

        @Volatile private var instance: SessionManager? = null

        fun getInstance(context: Context): SessionManager =
            instance ?: synchronized(this) {
                // The second check stops two threads from each creating an instance; the
                // application context keeps no Activity alive.
                instance ?: SessionManager(context.applicationContext).also { instance = it }
            }
    }
}
