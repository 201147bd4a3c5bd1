/*
 * Runs one adventure. It reads the adventure code from the launching intent, has GameViewModel
 * load it, and then swaps a fragment into the container each time the view model's screen changes.
 * It also shows the toasts and yes/no dialogs that the view model asks for. Device locations flow
 * to the view model once fine or coarse permission is held. Updates start after a grant and in
 * onStart, and stop in onStop. A non-null locationCallback marks an active subscription, so only
 * one is registered at a time. Back leaves the activity only from the map or team screen;
 * elsewhere it returns to the map.
 */
package com.example.pfadfinderplus.ui.game

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.activity.viewModels
import com.example.pfadfinderplus.R
import com.example.pfadfinderplus.databinding.ActivityGameBinding
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

class GameActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGameBinding
    /**
     * viewModels() scopes this to the activity, so the same instance survives configuration
     * changes while the activity is recreated.
     */
    val viewModel: GameViewModel by viewModels()

    private lateinit var fusedLocation: FusedLocationProviderClient
    /**
     * Non-null only while updates are requested. stopLocationUpdates resets it to null so that a
     * later start can register again.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Registered as a field initializer because result launchers must exist before the activity
     * starts. A grant of either fine or coarse counts. If both are denied, useGps becomes false so
     * that onStart does not start updates.
     */
    private val locationPermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        val granted = perms[Manifest.permission.ACCESS_FINE_LOCATION] == true
                || perms[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (granted) startLocationUpdates()
        else viewModel.useGps = false
    }

    companion object { const val EXTRA_GWR = "extra_gwr" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // We only pad the bottom to avoid the system navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.setPadding(0, 0, 0, navBar.bottom)
            insets
        }

        fusedLocation = LocationServices.getFusedLocationProviderClient(this)

        // A missing code finishes the activity at once, and return skips every observer and the
        // location request below.
        val gwrCode = intent.getStringExtra(EXTRA_GWR) ?: run { finish(); return }

        viewModel.loadAdventure(gwrCode)

        observeScreenChanges()
        observeToast()
        observeItemConfirm()   // ← item nutzen Flow

        // The dialog opens after the observers are registered, so a restore or restart choice
        // reaches the fragment host.
        if (viewModel.hasSavedProgress()) {
            showContinueDialog()
        }
        requestLocationPermissions()
    }

    private fun observeItemConfirm() {
        viewModel.pendingItemConfirm.observe(this) { pair ->
            if (pair == null) return@observe
            // Only the item name is read here. The confirm and cancel calls leave the first
            // element to the view model.
            val (_, itemName) = pair
            // Not cancelable, so the dialog closes only through one of its two buttons.
            AlertDialog.Builder(this)
                .setTitle("🎒 Gegenstand benutzen?")
                .setMessage("Möchtest du \"$itemName\" hier einsetzen?")
                .setPositiveButton("Ja, benutzen") { _, _ -> viewModel.confirmItemUse() }
                .setNegativeButton("Nein") { _, _ -> viewModel.cancelItemUse() }
                .setCancelable(false)
                .show()
        }
    }

    private fun showContinueDialog() {
        AlertDialog.Builder(this)
            .setTitle("💾 Spielstand gefunden")
            .setMessage("Du hast dieses Abenteuer schon begonnen.\n\nMöchtest du dort weitermachen, wo du aufgehört hast, oder von vorne neu starten?")
            .setPositiveButton("▶ Weitermachen") { _, _ -> viewModel.restoreSavedProgress() }
            .setNegativeButton("🔄 Neu starten") { _, _ -> viewModel.clearSavedProgress() }
            .setCancelable(false)
            .show()
    }

    private fun observeScreenChanges() {
        viewModel.screen.observe(this) { screen ->
            val fragment: Fragment = when (screen) {
                is GameScreen.Team       -> TeamFragment()
                is GameScreen.Intro      -> IntroFragment()
                is GameScreen.IntroVideo -> IntroVideoFragment()
                is GameScreen.Map        -> MapFragment()
                is GameScreen.Dialog     -> ConversationFragment.newInstance(screen.dialogue.id)
                is GameScreen.Task       -> TaskFragment.newInstance(screen.task.id)
                is GameScreen.Outro      -> OutroFragment()
                is GameScreen.Stats      -> StatsFragment()
            }
            // replace drops the previous fragment and adds no back-stack entry, which is why back
            // handling lives in onBackPressed.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit()
        }
    }

    private fun observeToast() {
        viewModel.toastMessage.observe(this) { msg ->
            if (!msg.isNullOrBlank()) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                // Clearing after showing stops the same message from appearing again when LiveData
                // re-delivers its latest value, for example after recreation. The null or blank
                // value left by the clear is skipped above.
                viewModel.clearToast()
            }
        }
    }

    private fun requestLocationPermissions() {
        val hasFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val hasCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The prompt opens only when neither permission is held. Holding either one goes straight
        // to updates.
        if (hasFine != PackageManager.PERMISSION_GRANTED && hasCoarse != PackageManager.PERMISSION_GRANTED) {
            locationPermission.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        } else {
            startLocationUpdates()
        }
    }

    fun startLocationUpdates() {
        val hasFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val hasCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Checked again here because onStart calls this directly, without going through the
        // permission request.
        if (hasFine != PackageManager.PERMISSION_GRANTED && hasCoarse != PackageManager.PERMISSION_GRANTED) return
        // onCreate and onStart may both get here; a second request would orphan the first callback.
        if (locationCallback != null) return

        // High accuracy every 2000 ms with a 0 m minimum distance, so fixes keep arriving even
        // when the player stands still.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY, 2000L
        )
            .setMinUpdateDistanceMeters(0f)
            .build()

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest fix of each batch is forwarded, and a batch without one is
                // ignored.
                result.lastLocation?.let { viewModel.updateLocation(it) }
            }
        }
        // Results arrive on the main looper, so viewModel.updateLocation runs on the UI thread.
        fusedLocation.requestLocationUpdates(request, locationCallback!!, mainLooper)
    }

    private fun stopLocationUpdates() {
        locationCallback?.let { fusedLocation.removeLocationUpdates(it) }
        locationCallback = null
    }

    override fun onStop() {
        super.onStop()
        stopLocationUpdates()
    }

    override fun onStart() {
        super.onStart()
        // Within this class, useGps is set false only after a denied prompt, so a denial keeps
        // later onStart calls from restarting updates.
        if (viewModel.useGps) startLocationUpdates()
    }

    override fun onBackPressed() {
        val current = viewModel.screen.value
        // Map and Team are the only screens that close the activity. Any other screen returns to
        // the map.
        if (current is GameScreen.Map || current is GameScreen.Team) {
            super.onBackPressed()
        } else {
            viewModel.goToMap()
        }
    }
}
