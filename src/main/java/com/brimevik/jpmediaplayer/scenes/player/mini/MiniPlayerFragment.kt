/*
 * Shows a compact player bar that mirrors the shared media session and drives it. A
 * fragment-scoped MiniPlayerViewModel supplies the MediaSessionConnection. Its playbackState and
 * nowPlaying LiveData feed updatePlayStopButton and updatePlayingInfo, which swap the button icon,
 * spin it while buffering and fill in the title and subtitle. The button's tag records the last
 * state shown, and the click handler reads that tag to choose stop or play. The volume slider
 * talks to the music stream through AudioManager, not through the session.
 */
package com.brimevik.jpmediaplayer.scenes.player.mini

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.player.fullscreen.AudioPlayerActivity

/**
 * A simple [Fragment] subclass.
 *
 */
class MiniPlayerFragment : Fragment() {

    private lateinit var miniPlayerViewModel: MiniPlayerViewModel

    // UIs
    private lateinit var playStopImageView: ImageView
    private lateinit var stationTitleTextView: TextView
    private lateinit var stationMetaDataTextView: TextView
    private lateinit var volumeSlider: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // AppInjector's factory builds the ViewModel around its MediaSessionConnection. Scoping it
        // to this fragment keeps it across configuration changes.
        miniPlayerViewModel =
            ViewModelProviders.of(
                this,
                AppInjector.providesMiniPlayerSceneViewModel(activity as Context)
            ).get(MiniPlayerViewModel::class.java)

        // observe the player state's changes & update UI
        miniPlayerViewModel.mediaSessionConnection.playbackState.observe(this, Observer {
            // LiveData delivers only once the fragment is at least started, which comes after
            // onCreateView, so the lateinit views are already set here.
            updatePlayStopButton(it.state)
        })

        // observe the now playing metadata & update UI
        miniPlayerViewModel.mediaSessionConnection.nowPlaying.observe(this, Observer {
            // Metadata without an album key is skipped, so the title and subtitle already shown
            // stay in place.
            if (it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) != null) updatePlayingInfo(it)
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_miniplayer, container, false)

        playStopImageView = view.findViewById(R.id.playStopImageview)
        // Starts with the stopped tag, so a tap before any playback state arrives calls play().
        playStopImageView.tag = resources.getString(R.string.playback_state_stopped_tag)
        stationTitleTextView = view.findViewById(R.id.stationTitleTextView)
        stationMetaDataTextView = view.findViewById(R.id.stationMetaDataTextView)
        volumeSlider = view.findViewById(R.id.volumeSlider)
        // The listener is attached before updateVolumeSlider runs, so setting the initial progress
        // also fires onProgressChanged, which writes back the volume just read.
        volumeSlider.setOnSeekBarChangeListener(VolumeChangeListener(activity as Context))

        val color = ContextCompat.getColor(activity as Context, R.color.colorPrimary)
        playStopImageView.setColorFilter(color)

        // Only the playing tag sends stop. The stopped and buffering tags both send play, so a tap
        // while buffering issues play again.
        playStopImageView.setOnClickListener { buttonImage ->
            if (buttonImage.tag == resources.getString(R.string.playback_state_playing_tag)) {
                miniPlayerViewModel.mediaSessionConnection.transportControls.stop()
            } else {
                miniPlayerViewModel.mediaSessionConnection.transportControls.play()
            }
        }

        view.setOnClickListener {
        }

        updateVolumeSlider()

        return view
    }

    private fun showFullScreenAudioPlayer() {
        startActivity(Intent(activity as Context, AudioPlayerActivity::class.java))
    }

    /**
     * The title always comes from the album key. The subtitle row shows only a non-empty display
     * subtitle: null or "" hides it with GONE, and "Song" shows it.
     */
    private fun updatePlayingInfo(mediaMetadata: MediaMetadataCompat) {
        stationTitleTextView.text =
            mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)

        if (mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE) != null) {
            val songTitle =
                mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)

            if (songTitle.isNotEmpty()) {
                stationMetaDataTextView.visibility = View.VISIBLE
                stationMetaDataTextView.text =
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
            } else {
                stationMetaDataTextView.visibility = View.GONE
            }

        } else {
            stationMetaDataTextView.visibility = View.GONE

        }

    }

    /**
     * Maps session states onto three looks. Playing shows the stop icon, and paused, error, none
     * and stopped show the play icon. Any other state, such as buffering or connecting, gets the
     * spinning buffering icon. clearAnimation in each non-buffering branch ends a spin left over
     * from buffering.
     */
    private fun updatePlayStopButton(state: Int) {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playStopImageView.clearAnimation()
            playStopImageView.setImageResource(R.drawable.ic_audio_stop)
            playStopImageView.tag = resources.getString(R.string.playback_state_playing_tag)
            stationTitleTextView.isSelected = true

        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            playStopImageView.clearAnimation()
            updatePausedState()

        } else if (state == PlaybackStateCompat.STATE_ERROR ||
            state == PlaybackStateCompat.STATE_NONE ||
            state == PlaybackStateCompat.STATE_STOPPED
        ) {
            playStopImageView.clearAnimation()
            updateStoppedState()

        } else {
            updateBufferingState()
        }
    }

    /**
     * Spins about the view's centre from 0 to 358 degrees every 2000 ms at constant speed. It
     * repeats until a later state calls clearAnimation.
     */
    private fun updateBufferingState() {
        playStopImageView.setImageResource(R.drawable.ic_audio_buffering)
        val animation = RotateAnimation(
            0.0f, 358.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.duration = 2000
        animation.fillAfter = true
        playStopImageView.startAnimation(animation)
        playStopImageView.tag = resources.getString(R.string.playback_state_buffering_tag)
        stationTitleTextView.isSelected = true
    }

    /**
     * Looks the same as stopped and uses the stopped tag, so the next tap calls play, but it keeps
     * the title selected.
     */
    private fun updatePausedState() {
        playStopImageView.setImageResource(R.drawable.ic_audio_play)
        playStopImageView.clearAnimation()
        playStopImageView.tag = resources.getString(R.string.playback_state_stopped_tag)
        stationTitleTextView.isSelected = true
    }

    private fun updateStoppedState() {
        playStopImageView.setImageResource(R.drawable.ic_audio_play)
        playStopImageView.clearAnimation()
        playStopImageView.tag = resources.getString(R.string.playback_state_stopped_tag)

        stationTitleTextView.isSelected = false

    }

    private class VolumeChangeListener(private val context: Context) :
        SeekBar.OnSeekBarChangeListener {


        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Do something when progress changed
            val audioManager: AudioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Uses progress directly as the music stream's volume index, within the range set by
            // updateVolumeSlider. Flags 0 shows no system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }

    /**
     * Sizes the slider to the music stream's volume range and moves it to the current volume.
     * getStreamMinVolume needs API 28, so older versions keep the SeekBar's default minimum of 0.
     */
    private fun updateVolumeSlider() {
        val audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        volumeSlider.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            volumeSlider.min = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)

        volumeSlider.progress = currentVolume
    }

    companion object {

        const val STATION_TITLE = "station_title"

        val TAG: String = MiniPlayerFragment::class.java.simpleName

    }
}
