package com.brimevik.jpmediaplayerservice.player

import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * The player, with audio focus: starting playback requests focus and plays only once it is
 * granted; pausing or stopping abandons it. A loss pauses, a transient loss resumes on gain if
 * playback was on, and ducking lowers the volume until focus comes back.
 */
class AudioFocusHelper(
    audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: SimpleExoPlayer
) : ExoPlayer by player {

    // Set while a transient loss has paused playback that should resume on gain.
    private var resumeOnGain = false

    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Gain after ducking restores full volume. Playback resumes only if a transient
                // loss had paused it.
                player.volume = MEDIA_VOLUME_DEFAULT
                if (resumeOnGain) player.playWhenReady = true
                resumeOnGain = false
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.volume = MEDIA_VOLUME_DUCK
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // The `||` keeps the flag set when a second transient loss arrives while the first
                // has already paused playback.
                resumeOnGain = resumeOnGain || player.playWhenReady
                player.playWhenReady = false
            }
            // Goes through the override, so focus is abandoned and no resume stays pending.
            AudioManager.AUDIOFOCUS_LOSS -> setPlayWhenReady(false)
        }
    }

    private val audioFocusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(audioAttributes)
        .setOnAudioFocusChangeListener(audioFocusChangeListener)
        .build()

    /**
     * Playback starts only when focus is granted; a refused request leaves the player unchanged.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            if (AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.volume = MEDIA_VOLUME_DEFAULT
                player.playWhenReady = true
            }
        } else {
            resumeOnGain = false
            player.playWhenReady = false
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequest)
        }
    }

    /**
     * Ends playback with no resume pending and gives focus back.
     */
    override fun stop() {
        resumeOnGain = false
        player.stop()
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequest)
    }

    companion object {
        /**
         * Player volume runs from 0 to 1, so ducking plays at a fifth of full volume.
         */
        const val MEDIA_VOLUME_DEFAULT = 1.0f
        const val MEDIA_VOLUME_DUCK = 0.2f
    }
}
