/*
 * Plays radio stations either locally through ExoPlayer or on a connected cast session, and
 * reports the result to a media session, a notification and a status callback. A media id is split
 * on "_^_" to find the album and stream URI, and that pair is looked up in stationList or
 * favoritesList, so those lists and selectedGenre must be assigned before play or skipping. Every
 * assignment to mState runs its setter, which rebuilds the PlaybackStateCompat and pushes it out,
 * so state changes from local calls, player errors and cast status all flow through that one
 * field. ICY stream metadata arrives in AudioMetaDataListener and updates the playing item's
 * subtitle.
 */
package com.brimevik.jpmediaplayerservice.player

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.media.AudioAttributesCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.brimevik.jpmediaplayerservice.service.config.PlaybackStoppedReason
import com.brimevik.jpmediaplayerservice.service.config.UserPreferenceContract
import com.brimevik.jpmediaplayerservice.service.config.UserPreferenceController

/**
 * The notification manager and status callback receive every rebuilt playback state; the media
 * session receives metadata and supplies the session token for the notification.
 */
class MediaPlayerManager
    (
    private val context: Context,
    private val mediaSession: MediaSessionCompat,
    private val notificationManager: MediaPlayerNotificationManager,
    private val statusCallback: PlayerManagerStatusCallback
) : AudioManager.OnAudioFocusChangeListener {

    // Called with each state built by getPlaybackState, once per assignment to mState.
    interface PlayerManagerStatusCallback {
        fun onPlaybackStatusChanged(state: PlaybackStateCompat)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    // Music and media usage attributes, handed to AudioFocusHelper together with the player.
    private val audioAttributes = AudioAttributesCompat.Builder()
        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
        .build()


    // The player is built on first access to exoPlayer, not at construction. The lambda's value is
    // the AudioFocusHelper around the player, so every exoPlayer call goes through that helper.
    // Because the lambda runs only after construction, playerEventListener, declared further down,
    // is already set when it is read here.
    private val exoPlayerLazy = lazy {
        val simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
            context, DefaultRenderersFactory(context), DefaultTrackSelector(),
            DefaultLoadControl()
        ).apply {
            addMetadataOutput(AudioMetaDataListener())
            addListener(playerEventListener)
        }
        // Handle changes in audio focus.
        AudioFocusHelper(audioAttributes, audioManager, simpleExoPlayer)
    }
    private val exoPlayer: ExoPlayer by exoPlayerLazy

    // The same tracker is shared with the preference controller and with the progressive data
    // sources built in mediaSource.
    private var audioBandwidthTracker = AudioBandwidthTracker()

    // Given this manager, so the controller can read and change playback, and the tracker, so it
    // can see bandwidth use.
    internal val userPreferenceController =
        UserPreferenceController(context, this, audioBandwidthTracker)

    // Scans all metadata entries, and the title of the last IcyInfo wins: for entries [IcyInfo A,
    // other, IcyInfo B] the subtitle becomes B's title.
    private inner class AudioMetaDataListener : MetadataOutput {
        override fun onMetadata(metadata: Metadata?) {
            Log.d(TAG, "metaData ${metadata?.length()}")
            var title: String? = null
            metadata?.let {
                for (i in 0 until it.length()) {
                    val entry = it.get(i) as? IcyInfo
                    entry?.let { icyMetaData ->
                        title = icyMetaData.title
                        Log.d(TAG, "metaData ${icyMetaData.title} ${icyMetaData.url}")
                    }
                }
                // Only when an ICY title was found and something is playing; the playing metadata
                // is copied with the title as display subtitle, while playingMedia itself keeps
                // its old value.
                title?.let { mediaTitle ->
                    playingMediaMetaData()?.let { metadataCompat ->
                        val mediaMetaData =
                            MediaMetadataCompat.Builder(metadataCompat)
                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaTitle)
                                .build()
                        updateMetaData(mediaMetaData)
                    }
                }
            }
        }
    }

    // Set by play after playback starts; read for the notification, the subtitle update and
    // switchPlaybackIfRequired.
    private var playingMedia: MediaMetadataCompat? = null

    // Assigned from outside; while it is connected, play, pause and stop drive the cast receiver
    // instead of ExoPlayer.
    var mCastSession: CastSession? = null

    companion object {

        val TAG: String = MediaPlayerManager::class.java.simpleName
    }

    override fun onAudioFocusChange(focusChange: Int) {

    }


    // Only an error changes mState; state changes are only logged, so mState does not follow
    // ExoPlayer's own buffering or ended states.
    private val playerEventListener = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            Log.d(TAG, "onPlayerStateChanged ${playbackState} ${exoPlayer.playbackState}")
        }

        override fun onPlayerError(error: ExoPlaybackException?) {
            Log.d(TAG, "onPlayerError ${error}")
            mState = PlaybackStateCompat.STATE_ERROR
        }


    }

    // Any assignment, even of the same value, rebuilds the playback state and notifies the
    // callback and the notification.
    private var mState = PlaybackStateCompat.STATE_NONE
        set(value) {
            field = value
            updatePlaybackState()
            println("Player Status ${value}");
        }

    // Buffering counts as playing, which decides whether pause is offered and whether stop and
    // pause touch the local player.
    val isPlaying: Boolean
        get() = mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_BUFFERING

    fun playingMediaMetaData(): MediaMetadataCompat? {
        return playingMedia
    }

    fun playingMediaId(): String? {
        return playingMedia?.description?.mediaId
    }

    // Reading either list before assignment throws UninitializedPropertyAccessException, so they
    // must be set before play or skipping.
    lateinit var stationList: List<MediaMetadataCompat>
    lateinit var favoritesList: ArrayList<MediaMetadataCompat>

    lateinit var selectedGenre: String

    fun play(mediaId: String) {

        // In car mode playback starts without asking the preference controller.
        if (isOnCarMode() || userPreferenceController.canPlay()) {

            // Cleared so a later STOPPED state does not report an earlier stop reason.
            userPreferenceController.playbackStoppedReason = PlaybackStoppedReason.NONE
            val updateMedia = if (mediaId.startsWith("FAVORITE")) {

                val stationAlbum = mediaId.split("_^_")[2]
                val mediaUri = mediaId.split("_^_")[3]

                favoritesList.asSequence()
                    .filter { it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) == stationAlbum }
                    .filter {
                        it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) == mediaUri
                    }.firstOrNull();
            } else {

                val stationAlbum = mediaId.split("_^_")[1]
                val mediaUri = mediaId.split("_^_")[2]

                stationList.asSequence()
                    .filter { it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) == stationAlbum }
                    .filter {
                        it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) == mediaUri
                    }.firstOrNull();
            }
            // A media id no longer in the list is ignored.
            updateMedia ?: return

            // On cast, mState is not set here; it follows later from the receiver's status
            // updates.
            if (mCastSession?.isConnected == true) {
                playInCast(
                    updateMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI),
                    updateMedia.getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
                    updateMedia.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                );
            } else {
                // A new source is prepared for every play, and mState becomes PLAYING at once,
                // before any buffering finishes.
                exoPlayer.prepare(
                    mediaSource(
                        updateMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                    )
                )

                exoPlayer.playWhenReady = true
                mState = PlaybackStateCompat.STATE_PLAYING
            }


            // This is assigned after mState, so the notification pushed by that setter still
            // carries the previous metadata; the session receives the new metadata just below.
            playingMedia = updateMedia

            mediaSession.setMetadata(updateMedia)
        }
    }

    // The local player is stopped only when playing, buffering or paused, yet mState always
    // becomes STOPPED, which attaches the controller's stop reason in getPlaybackState.
    fun stop() {
        if (mCastSession != null) {
            if (mCastSession!!.isConnected)
                stopPlaybackInCast();
            else {
                if (isPlaying || mState == PlaybackStateCompat.STATE_PAUSED)
                    exoPlayer.stop()
            }
        } else {
            if (isPlaying || mState == PlaybackStateCompat.STATE_PAUSED)
                exoPlayer.stop()
        }
        mState = PlaybackStateCompat.STATE_STOPPED
    }

    // On a connected cast session the receiver is paused; the unconditional clear of playWhenReady
    // below runs in every branch and creates the local player if none was made yet.
    fun pause() {
        if (mCastSession != null) {
            if (mCastSession!!.isConnected)
                pausePlaybackInCast();
            else {
                if (isPlaying)
                    exoPlayer.playWhenReady = false
            }
        } else {
            if (isPlaying)
                exoPlayer.playWhenReady = false
        }

        exoPlayer.playWhenReady = false;
        mState = PlaybackStateCompat.STATE_PAUSED
    }

    fun skipToNext() {

        // indexOf returns -1 when the playing item is not in stationList, such as a favorite, and
        // the next station is then the first one.
        val playingMediaIndex = stationList.indexOf(playingMedia)

        // With three stations, index 2 wraps to index 0; an empty list throws on stationList[0].
        val nextPlayingMedia =
            if (playingMediaIndex > -1 && playingMediaIndex + 1 < stationList.size) {
                stationList[playingMediaIndex + 1]
            } else {
                stationList[0] // starting again from first
            }

        val mediaUri = nextPlayingMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)

        val stationAlbum = nextPlayingMedia.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)

        // Rebuilt in the non-favorite layout with selectedGenre in front, so play looks the
        // station up in stationList.
        play(selectedGenre + "_^_" + stationAlbum + "_^_" + mediaUri)
    }

    fun skipToPrevious() {

        val playingMediaIndex = stationList.indexOf(playingMedia)

        // Index 0 or -1 picks the last station: with three stations, index 0 moves to index 2.
        val nextPlayingMedia =
            if (playingMediaIndex > 0 && playingMediaIndex < stationList.size) {
                stationList[playingMediaIndex - 1]
            } else {
                stationList[stationList.size - 1] // starting again from last
            }

        val mediaUri = nextPlayingMedia.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)

        val stationAlbum = nextPlayingMedia.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)

        play(selectedGenre + "_^_" + stationAlbum + "_^_" + mediaUri)
    }

    /**
     * Lets go of the player, if one was made, and of the preference controller's receiver when
     * the service goes.
     */
    fun release() {
        // Checking isInitialized keeps release from building a player only to free it.
        if (exoPlayerLazy.isInitialized()) exoPlayer.release()
        userPreferenceController.release()
    }

    fun setUserPreference(userPreference: UserPreferenceContract) {
        userPreferenceController.userPreference = userPreference
    }

    // Asked on each play, so a switch into car mode takes effect at the next play.
    private fun isOnCarMode(): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
    }

    // inferContentType decides from the URI, for example a ".m3u8" path gives TYPE_HLS. HLS uses a
    // fresh bandwidth meter, while every other type goes through a progressive source whose
    // transfers are reported to audioBandwidthTracker.
    @SuppressLint("SwitchIntDef")
    private fun mediaSource(urlString: String): MediaSource {
        val uri = Uri.parse(urlString)
        val contentType = Util.inferContentType(uri)
        val userAgent = Util.getUserAgent(context, "AudioPlayer")
        val mediaSource: MediaSource
        when (contentType) {
            C.TYPE_HLS -> {
                Log.d(TAG, "HLS")
                val defaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
                val dataSourceFactory = DefaultDataSourceFactory(
                    context,
                    defaultBandwidthMeter,
                    DefaultHttpDataSourceFactory(userAgent, null)
                )
                mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            }

            C.TYPE_OTHER -> {
                Log.d(TAG, "TYPE_OTHER")
                val dataSourceFactory =
                    DefaultDataSourceFactory(context, userAgent, audioBandwidthTracker)
                mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            }

            else -> {
                Log.d(TAG, "contentType ${contentType}")
                val dataSourceFactory =
                    DefaultDataSourceFactory(context, userAgent, audioBandwidthTracker)
                mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            }
        }

        return mediaSource
    }

    // The two sets differ only in ACTION_PAUSE, which is offered while playing or buffering.
    private fun availableActions(): Long {
        return if (isPlaying) {
            PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_STOP
        } else {
            PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_STOP
        }
    }

    private fun getPlaybackState(): PlaybackStateCompat {

        val playbackStateBuilder = PlaybackStateCompat.Builder()
            .setActions(availableActions())

        // Position is always 0 at speed 1 with the current elapsed time, as for a live stream
        // without seeking.
        playbackStateBuilder.setState(mState, 0, 1F, SystemClock.elapsedRealtime())

        // Only a STOPPED state carries an error code, taken from the controller's stop reason,
        // with an empty message.
        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            playbackStateBuilder.setErrorMessage(
                userPreferenceController.playbackStoppedReason.errorCode, "")
        }

        return playbackStateBuilder.build()
    }

    // Called from the mState setter, so it runs on every state change.
    private fun updatePlaybackState() {

        val playBackState = getPlaybackState()

        statusCallback.onPlaybackStatusChanged(playBackState)

        notificationManager.updateNotification(
            playingMediaMetaData(), playBackState,
            mediaSession.sessionToken
        )
    }

    // Sends new metadata to the notification and session without calling statusCallback, since the
    // state has not changed.
    private fun updateMetaData(mediaMetadataCompat: MediaMetadataCompat) {

        val playBackState = getPlaybackState()

        notificationManager.updateNotification(
            mediaMetadataCompat, playBackState,
            mediaSession.sessionToken
        )

        mediaSession.setMetadata(mediaMetadataCompat)
    }

    // Restarts the current item through play, which checks car mode and the controller again;
    // nothing happens when stopped or paused. The stored mediaId is split by play, so it must
    // follow the id layout above.
    fun switchPlaybackIfRequired() {

        if (isPlaying) {
            exoPlayer.stop()

            playingMediaId()?.let { mediaId ->
                play(mediaId)
            }
        }
    }

    // Returns quietly when no remote client exists. The stream is loaded as live with autoplay
    // from position 0.
    private fun playInCast(url: String, name: String, thumbnailUrl: String) {

        if (mCastSession?.remoteMediaClient == null) return

        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, name)
        mediaMetadata.addImage(WebImage(Uri.parse(thumbnailUrl)))

        val mediaInfo = MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setMetadata(mediaMetadata).build()

        val options = MediaLoadOptions.Builder()
            .setAutoplay(true)
            .setPlayPosition(0).build()

        // Each receiver status update maps the remote player state into mState, which publishes
        // it.
        mCastSession?.remoteMediaClient?.registerCallback(object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                super.onStatusUpdated()

                mCastSession?.remoteMediaClient?.mediaStatus?.let {
                    updateGoogleCastStatus(it.playerState)
                }
            }
        })

        mCastSession?.remoteMediaClient?.load(mediaInfo, options);
    }

    private fun pausePlaybackInCast() {
        if (mCastSession != null && mCastSession!!.isConnected) {
            mCastSession?.remoteMediaClient?.pause()
        }
    }

    private fun stopPlaybackInCast() {
        if (mCastSession != null && mCastSession!!.isConnected) {
            mCastSession?.remoteMediaClient?.stop()
        }
    }

    // Acts only when all four values are known: playing or buffering leads to pause, paused leads
    // to play, and any other state does nothing.
    private fun togglePlaybackInCast() {
        val isConnected = mCastSession?.isConnected
        val isBuffering = mCastSession?.remoteMediaClient?.isBuffering
        val isPlaying = mCastSession?.remoteMediaClient?.isPlaying
        val isPaused = mCastSession?.remoteMediaClient?.isPaused

        if (isConnected != null && isBuffering != null && isPlaying != null && isPaused != null) {
            if (isConnected && (isBuffering || isPlaying)) {
                mCastSession?.remoteMediaClient?.pause()
            } else if (isConnected && isPaused) {
                mCastSession?.remoteMediaClient?.play()
            }
        }
    }

    private fun updateGoogleCastStatus(playerState: Int) {

        println("Playback state ${playerState}");

        // Idle and unknown map to NONE, loading and buffering both to BUFFERING; any other value
        // leaves mState unchanged.
        when (playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> {

                mState = PlaybackStateCompat.STATE_PLAYING
            }

            MediaStatus.PLAYER_STATE_PAUSED -> {
                mState = PlaybackStateCompat.STATE_PAUSED
            }

            MediaStatus.PLAYER_STATE_IDLE -> {
                mState = PlaybackStateCompat.STATE_NONE
            }

            MediaStatus.PLAYER_STATE_BUFFERING -> {
                mState = PlaybackStateCompat.STATE_BUFFERING
            }

            MediaStatus.PLAYER_STATE_LOADING -> {
                mState = PlaybackStateCompat.STATE_BUFFERING
            }

            MediaStatus.PLAYER_STATE_UNKNOWN -> mState = PlaybackStateCompat.STATE_NONE
        }
    }
}
