/*
 * Sets up process-wide state at launch: the stored API token, plus osmdroid's user agent and tile
 * cache location.
 */
package com.example.pfadfinderplus

import android.app.Application
import com.example.pfadfinderplus.data.SessionManager
import org.osmdroid.config.Configuration
import java.io.File

class PfadfinderApp : Application() {

    override fun onCreate() {
        super.onCreate()
        SessionManager.getInstance(this).restoreToken()

        // osmdroid cache
        val cfg = Configuration.getInstance()
        cfg.userAgentValue = packageName
        // Tiles go under cacheDir, which the system may clear.
        cfg.osmdroidTileCache = File(cacheDir, "osmdroid/tiles")
    }
}
