// Stand-in for Google Cast's RemoteMediaClient
// (com.google.android.gms.cast.framework.media.RemoteMediaClient): keeps what it was asked to
// load and answers load/play/pause/stop with the player state a cast device reports, through
// its callbacks on the main thread.
package com.google.android.gms.cast.framework.media

import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus

class RemoteMediaClient internal constructor() {

    abstract class Callback {
        open fun onStatusUpdated() {}
    }

    private val callbacks = ArrayList<Callback>()

    /** What the last load was given. */
    var mediaInfo: MediaInfo? = null
        private set

    var mediaStatus: MediaStatus? = null
        private set

    val isPlaying: Boolean
        get() = mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING

    val isPaused: Boolean
        get() = mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PAUSED

    val isBuffering: Boolean
        get() = mediaStatus?.playerState == MediaStatus.PLAYER_STATE_BUFFERING

    fun registerCallback(callback: Callback) {
        callbacks.add(callback)
    }

    /**
     * Unlike Google Cast, this returns no PendingResult and sets mediaStatus at once rather than
     * when the device answers.
     */
    fun load(mediaInfo: MediaInfo, options: MediaLoadOptions) {
        this.mediaInfo = mediaInfo
        report(if (options.autoplay) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED)
    }

    fun play() {
        if (mediaInfo != null) report(MediaStatus.PLAYER_STATE_PLAYING)
    }

    fun pause() {
        if (mediaInfo != null) report(MediaStatus.PLAYER_STATE_PAUSED)
    }

    fun stop() {
        report(MediaStatus.PLAYER_STATE_IDLE)
    }

    private fun report(playerState: Int) {
        mediaStatus = MediaStatus(playerState)
        Handler(Looper.getMainLooper()).post {
            callbacks.toList().forEach { it.onStatusUpdated() }
        }
    }
}
