/*
 * Plays the adventure's optional intro video with ExoPlayer before the intro screen, and goes
 * straight to the intro when no URL is set. A local file from OfflineManager is preferred over the
 * remote URL, and the player is prepared without autoplay. A Player.Listener then drives the
 * status text and buttons: READY before a tap enables play, ENDED swaps play for continue, and an
 * error also shows continue. The empty-URL path, continue and skip all set introVideoPlayed before
 * goToIntro. The player is paused in onPause and released and nulled in onDestroyView, before the
 * binding is cleared.
 */
package com.example.pfadfinderplus.ui.game

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.pfadfinderplus.data.OfflineManager
import com.example.pfadfinderplus.databinding.FragmentIntroVideoBinding

/**
 * Plays an optional intro video (adventure.meta.introVideoUrl) before the story text.
 *
 * Source:
 *   1. OfflineManager.localUriForUrl() — play from disk if available
 *   2. Otherwise the remote URL
 */
class IntroVideoFragment : Fragment() {

    private val viewModel: GameViewModel by activityViewModels()

    private var _binding: FragmentIntroVideoBinding? = null
    private val binding get() = _binding!!

    /**
     * Kept so onPause and onDestroyView can reach it; it is null before setup, after release and
     * on the empty-URL path.
     */
    private var player: ExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _binding = FragmentIntroVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        val meta = viewModel.currentAdventure()?.meta
        val videoUrl = meta?.introVideoUrl

        if (videoUrl.isNullOrBlank()) {
            // The flag is set before navigating, as in the continue and skip paths, and the return
            // skips creating any player.
            viewModel.introVideoPlayed = true
            viewModel.goToIntro()
            return
        }

        binding.introVideoTitle.text = meta?.title
        binding.videoStatus.text = "Video wird vorbereitet…"

        val localUri = OfflineManager(requireContext()).localUriForUrl(videoUrl)
        // When no local copy exists, the remote URL string is parsed and streamed.
        val uri = localUri ?: Uri.parse(videoUrl)

        val exo = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = exo
        // Controls off by default — user taps the big Play button first
        binding.playerView.useController = false

        exo.setMediaItem(MediaItem.fromUri(uri))
        exo.playWhenReady = false          // wait for user tap
        // Preparing starts loading at once, so STATE_READY can arrive and enable the play button
        // before any tap.
        exo.prepare()

        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    // Buffering text appears only after the user has started playback; before
                    // that, the prompt stays visible.
                    Player.STATE_BUFFERING -> if (exo.playWhenReady) binding.videoStatus.text = "Lädt…"
                    // Ready again after buffering while playing keeps the running state.
                    Player.STATE_READY -> if (exo.playWhenReady) binding.videoStatus.text = "Intro läuft…" else {
                        binding.videoStatus.text = "Tippe auf 'Video starten' um das Intro anzusehen."
                        binding.btnVideoPlay.isEnabled = true
                    }
                    // At the end the flag is set, but navigation still waits for the continue tap.
                    Player.STATE_ENDED -> {
                        binding.videoStatus.text = "Intro abgeschlossen."
                        binding.btnVideoPlay.visibility = View.GONE
                        binding.btnVideoContinue.visibility = View.VISIBLE
                        viewModel.introVideoPlayed = true
                    }
                }
            }

            // On failure play is disabled and continue is shown so the user can still move on; the
            // flag is set only once continue is tapped.
            override fun onPlayerError(error: PlaybackException) {
                binding.videoStatus.text = "⚠️ Video konnte nicht geladen werden."
                binding.btnVideoPlay.isEnabled = false
                binding.btnVideoContinue.visibility = View.VISIBLE
            }
        })

        player = exo

        binding.btnVideoPlay.setOnClickListener {
            // play() sets playWhenReady, so later READY and BUFFERING states take the
            // running-playback branches of the listener.
            player?.play()
            binding.btnVideoPlay.visibility = View.GONE
            binding.videoStatus.text = "Intro läuft…"
        }

        binding.btnVideoContinue.setOnClickListener {
            viewModel.introVideoPlayed = true
            viewModel.goToIntro()
        }

        binding.btnSkipVideo.setOnClickListener {
            // Playback and loading are halted before navigating away.
            player?.stop()
            viewModel.introVideoPlayed = true
            viewModel.goToIntro()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing clears playWhenReady, so playback does not resume on its own when the fragment
        // returns.
        player?.pause()
    }

    override fun onDestroyView() {
        // The player is released and nulled before super and before the binding is cleared.
        player?.release()
        player = null
        super.onDestroyView()
        _binding = null
    }
}
