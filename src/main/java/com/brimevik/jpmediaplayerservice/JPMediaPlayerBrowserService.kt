/*
 * Exposes a browsable genre and station catalogue to media browser clients such as Android Auto,
 * and turns that session's transport controls and custom commands into calls on a
 * MediaPlayerManager. onCreate builds the session, then the notification manager, then the player
 * manager that receives both. Only after that does it register a Cast listener whose start, resume
 * and end events keep the manager's cast session in step. onGetRoot stores the root id, and
 * onLoadChildren compares against it to choose between genres and stations. Browsing and searching
 * stations both overwrite the manager's selected genre and station list before their results are
 * sent.
 */
package com.brimevik.jpmediaplayerservice

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.media.MediaBrowserServiceCompat

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.brimevik.jpmediaplayerservice.model.StationMediaItem
import com.brimevik.jpmediaplayerservice.player.MediaPlayerManager
import com.brimevik.jpmediaplayerservice.player.MediaPlayerNotificationManager
import com.brimevik.jpmediaplayerservice.service.config.JPMediaPlayerConfig
import com.brimevik.jpmediaplayerservice.service.config.UserPreferenceContract
import com.brimevik.jpmediaplayerservice.service.di.Injection

class JPMediaPlayerBrowserService : MediaBrowserServiceCompat() {

    private lateinit var mediaPlayerManager: MediaPlayerManager
    lateinit var mediaSession: MediaSessionCompat
    lateinit var mediaSessionCallback: MediaSessionCallback
    private lateinit var notificationManager: MediaPlayerNotificationManager
    /**
     * Assigned only in onGetRoot and read by onLoadChildren, so a root request must come first;
     * reading a lateinit before it is assigned throws.
     */
    private lateinit var applicationName: String
    private val applicationConfig: JPMediaPlayerConfig = Injection.providesMediaPlayerConfig()
    /**
     * Holds the same value handed to mediaPlayerManager, because both are written together in
     * setMCastSession.
     */
    private var mCastSession: CastSession? = null
    /**
     * Only the ended, resumed and started events change state; the other handlers only log or do
     * nothing.
     */
    private val sessionManagerListener: SessionManagerListener<com.google.android.gms.cast.framework.Session> =
        object : SessionManagerListener<com.google.android.gms.cast.framework.Session> {


            // Clears the cast session on both holders, then stops playback only if the manager
            // still reports it is playing.
            override fun onSessionEnded(session: com.google.android.gms.cast.framework.Session?, error: Int) {
                println("Cast -> onSessionEnded")
                updateGoogleCastSession(null)
                if(mediaPlayerManager.isPlaying){
                    mediaPlayerManager.stop();
                }
            }

            // Ignores the session argument and re-reads the current cast session from the shared
            // CastContext, which is the CastSession type the manager expects.
            override fun onSessionResumed(session: com.google.android.gms.cast.framework.Session?, wasSuspended: Boolean) {
                println("Cast -> onSessionResumed")
                updateGoogleCastSession(CastContext.getSharedInstance(this@JPMediaPlayerBrowserService).sessionManager.currentCastSession)
            }

            override fun onSessionResumeFailed(session: com.google.android.gms.cast.framework.Session?, error: Int) {
                println("Cast -> onSessionResumeFailed")
            }
            override fun onSessionStarted(session: com.google.android.gms.cast.framework.Session?, sessionId: String?) {
                println("Cast -> onSessionStarted")
                updateGoogleCastSession(CastContext.getSharedInstance(this@JPMediaPlayerBrowserService).sessionManager.currentCastSession)
                // Runs after the new session has been stored on the manager through
                // setMCastSession, so the switch check sees the cast session and not the previous
                // value.
                mediaPlayerManager.switchPlaybackIfRequired()
            }

            override fun onSessionStarting(session: com.google.android.gms.cast.framework.Session?) {
                println("Cast -> onSessionStarting")
            }

            override fun onSessionStartFailed(session: com.google.android.gms.cast.framework.Session?, error: Int) {
            }

            override fun onSessionEnding(session: com.google.android.gms.cast.framework.Session?) {
            }

            override fun onSessionResuming(session: com.google.android.gms.cast.framework.Session?, sessionId: String?) {
            }

            override fun onSessionSuspended(session: com.google.android.gms.cast.framework.Session?, status: Int) {
                println("Cast -> onSessionSuspended")
            }
        }

    /**
     * Writes the manager first and the local field second, so the two always hold the same
     * session; null means no cast session.
     */
    private fun setMCastSession(value: CastSession?) {
        mediaPlayerManager.mCastSession = value
        mCastSession = value
    }

    override fun onCreate() {
        super.onCreate()
        // Is null when the package has no launch intent, in which case the session gets no session
        // activity; request code and flags are both 0.
        val sessionActivityPendingIntent =
            packageManager?.getLaunchIntentForPackage(packageName)?.let { sessionIntent ->
                PendingIntent.getActivity(this, 0, sessionIntent, 0)
            }

        // Only stop and play are advertised at first; later states arrive from the manager through
        // MediaPlayerCallback.
        val playbackStateBuilder = PlaybackStateCompat.Builder().run {
            setActions(
                PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY
            )
        }
        mediaSessionCallback = MediaSessionCallback()

        mediaSession = MediaSessionCompat(this, TAG).apply {
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            setPlaybackState(playbackStateBuilder.build())
            setSessionActivity(sessionActivityPendingIntent)
            setCallback(mediaSessionCallback)
        }
        // Publishing the token lets browser clients connect their controllers to this session.
        sessionToken = mediaSession.sessionToken
        notificationManager = MediaPlayerNotificationManager(this)
        val statusCallback = MediaPlayerCallback()

        // The session and notification manager must exist here because the manager takes both in
        // its constructor.
        mediaPlayerManager = MediaPlayerManager(this, mediaSession, notificationManager, statusCallback)
        // The listener is registered only after mediaPlayerManager is assigned, because its
        // handlers dereference that lateinit field.
        CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(sessionManagerListener)
        // Picks up a cast session that was already connected before the service started; the value
        // may be null.
        updateGoogleCastSession(CastContext.getSharedInstance(this).sessionManager.currentCastSession)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before the manager and session are released, so later cast
        // events cannot reach released objects.
        CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(sessionManagerListener)
        mediaPlayerManager.release()
        mediaSession.release()
    }

    /**
     * Accepts every client, whatever its package or uid; the root id is the configured application
     * name.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?):
            BrowserRoot? {
        applicationName = applicationConfig.applicationName

        val bundle = Bundle()

        // Supporting Media search
        bundle.putBoolean(MEDIA_SEARCH_SUPPORTED, true)

        // Supporting Media Content Style - For Image Grid in Android Auto
        bundle.putBoolean(CONTENT_STYLE_SUPPORTED, true)
        // Browsable items (the genres) are shown as a grid, value 2, and playable items (the
        // stations) as a list, value 1.
        bundle.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID)
        bundle.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST)

        return BrowserRoot(applicationName, bundle)
    }

    /**
     * Detaching lets the repository callback send the result later; sendResult has to be called
     * once per request. Any parentId other than the root is treated as a genre name, so parentId
     * "Jazz" loads the Jazz stations and sets selectedGenre to "Jazz".
     */
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {

        //  Results are sent asynchronously
        result.detach()

        val mediaItemRepository = Injection.providesMediaPlayerRepository()
        if (parentId == applicationName) {
            // Add Genre Items
            mediaItemRepository.fetchGenresMediaItems { items ->
                result.sendResult(items.toMutableList())
            }
        } else {
            mediaItemRepository.fetchStationsMediaItemsForGenre(parentId) { stations, metadataCompats ->
                mediaPlayerManager.selectedGenre = parentId
                // Replaced on every station load, so the manager's list always follows the most
                // recently browsed genre.
                mediaPlayerManager.stationList = metadataCompats
                val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
                stations.forEach { item: StationMediaItem ->
                    mediaItems.add(item.mediaItem)
                }
                result.sendResult(mediaItems)
            }
        }
    }

    /**
     * Search results also replace the manager's genre and station list, just as browsing a genre
     * does.
     */
    override fun onSearch(
        query: String,
        extras: Bundle?,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        //  Results are sent asynchronously
        result.detach()

        val mediaItemRepository = Injection.providesMediaPlayerRepository()
        // The query has the form "<genre>_^_<station name>"; any other query finds nothing.
        val genreName = query.split("_^_")[0]
        // With no separator, getOrNull(1) is null, so an empty list is sent and the method returns
        // before any repository call.
        val stationName = query.split("_^_").getOrNull(1) ?: return result.sendResult(ArrayList())
        mediaItemRepository.searchStationsMediaItemForGenre(genreName = genreName, queryString = stationName) { stations, metadataCompats ->
            mediaPlayerManager.selectedGenre = genreName
            mediaPlayerManager.stationList = metadataCompats
            val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
            stations.forEach { item: StationMediaItem ->
                mediaItems.add(item.mediaItem)
            }
            result.sendResult(mediaItems)
        }
    }

    /**
     * The single path through which every cast change reaches both holders.
     */
    private fun updateGoogleCastSession(castSession: CastSession?) {
        setMCastSession(castSession)
    }

    /**
     * Passes each playback state from the manager to the session, so connected controllers and the
     * system see the change.
     */
    private inner class MediaPlayerCallback: MediaPlayerManager.PlayerManagerStatusCallback {
        override fun onPlaybackStatusChanged(state: PlaybackStateCompat) {
            mediaSession.setPlaybackState(state)
        }
    }

    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onCustomAction(action: String?, extras: Bundle?) {
            super.onCustomAction(action, extras)

            Log.d(TAG, "onCustomAction")

        }
        /**
         * A non-null query, even an empty one, is searched across all stations, and the matched
         * station's mediaId is played. A null query replays the current item, and does nothing
         * when there is none.
         */
        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            if (query != null) {
                val mediaItemRepository = Injection.providesMediaPlayerRepository()
                mediaItemRepository.searchStationsMediaItems(query) { _, stationMediaItem, _ ->
                    mediaPlayerManager.play(stationMediaItem.mediaId)
                }
            } else {
                mediaPlayerManager.playingMediaId()?.let { playingMediaId ->
                    mediaPlayerManager.play(playingMediaId)
                }
            }
        }

        /**
         * The session is made active even when mediaId is null, in which case nothing is played.
         */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            mediaSession.isActive = true
            mediaId?.let {
                mediaPlayerManager.play(mediaId)
            }
        }

        /**
         * Goes through onPlayFromMediaId so the session is activated as well; does nothing if the
         * manager has no current media id.
         */
        override fun onPlay() {
            mediaPlayerManager.playingMediaId()?.let { playingMediaId ->
                onPlayFromMediaId(playingMediaId, null)
            }
        }

        override fun onPause() {
            mediaPlayerManager.pause()
        }

        override fun onStop() {
            mediaPlayerManager.stop()
        }

        override fun onSkipToNext() {
            mediaPlayerManager.skipToNext()
        }

        override fun onSkipToPrevious() {
            mediaPlayerManager.skipToPrevious()
        }

        /**
         * Logs and then leaves the event to the base callback, which maps media buttons to onPlay,
         * onPause and the other transport calls.
         */
        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            Log.d(TAG, "mediaButton Event")
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        // Result code 0 reports success, 11 an unknown command
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            // A null command returns without sending any reply to cb.
            if (command == null) return
            when (command) {
                "SET_SLEEP_TIMER_CMD" -> {
                    extras?.let {
                        // getLong yields 0 when the key is missing, so a bundle without the key
                        // sets the timer to 0.
                        val timerInSeconds = extras.getLong("SLEEP_TIMER_VALUE_KEY")
                        mediaPlayerManager.userPreferenceController.sleepTimerValue = timerInSeconds
                    }
                    // Success is reported even when extras are null and the timer was left
                    // unchanged.
                    cb?.send(0, null)
                }

                "GET_SLEEP_TIMER_CMD" -> {
                    val runningTimer = Bundle()
                    // Returns the running countdown value, not the configured sleepTimerValue.
                    runningTimer.putLong("SLEEP_TIMER_VALUE_KEY", mediaPlayerManager.userPreferenceController.runningTimerValue)
                    Log.d("DataUsage", "get sleep Timer ${mediaPlayerManager.userPreferenceController.runningTimerValue}")
                    cb?.send(0, runningTimer)
                }

                "GET_WIFI_USAGE_CMD" -> {
                    val wifiUsage = Bundle()
                    wifiUsage.putLong("WIFI_USAGE_KEY", mediaPlayerManager.userPreferenceController.wifiDataUsage)
                    cb?.send(0, wifiUsage)
                }

                "RESET_WIFI_USAGE_CMD" -> {
                    mediaPlayerManager.userPreferenceController.resetWifiDataUsage()
                    cb?.send(0, null)
                }

                "GET_CELLULAR_USAGE_CMD" -> {
                    val cellularUsage = Bundle()
                    cellularUsage.putLong("CELLULAR_USAGE_KEY",mediaPlayerManager.userPreferenceController.cellularDataUsage)
                    cb?.send(0, cellularUsage)
                }

                "RESET_CELLULAR_USAGE_CMD" -> {
                    mediaPlayerManager.userPreferenceController.resetCellularDataUsage()
                    cb?.send(0, null)
                }

                "IMPORT_STATION_CMD" -> {


                    // The reply is sent only when the repository import completes; with null
                    // extras or no "genre" string, no reply is ever sent.
                    extras?.let { commandExtras ->
                        val genre = commandExtras.getString("genre")

                        genre?.let {
                            val mediaItemRepository = Injection.providesMediaPlayerRepository()
                             mediaItemRepository.importStationsMediaItemsForGenre(genreName = genre) { _, _ ->
                                 cb?.send(0, null)
                            }
                        }
                    }
                }


                "FAVORITES_CMD" -> {
                    extras?.let { commandExtras ->
                        val parcelableArrays = commandExtras.getParcelableArrayList<MediaMetadataCompat>(
                            "FAVORITES_LIST"
                        )
                        // The favourites list is replaced as a whole, and success is sent only
                        // when the list is present; otherwise cb gets no reply.
                        parcelableArrays?.let {
                            mediaPlayerManager.favoritesList = parcelableArrays
                            cb?.send(0, null)
                        }
                    }
                }

                "USER_PREFERENCE_CMD" -> {
                    extras?.let { commandExtras ->
                        val userPreference = commandExtras.getParcelable<UserPreferenceContract>(
                            "USER_PREFERENCE_KEY"
                        )
                        userPreference?.let {
                            mediaPlayerManager.setUserPreference(userPreference = userPreference)
                        }
                    }
                    // Sent whether or not a preference was found in the extras.
                    cb?.send(0, null)
                }

                "ACTIVITY_PENDING_INTENT_CMD" -> {
                    extras?.let { commandExtras ->
                        val pendingIntent = commandExtras.getParcelable<PendingIntent>(
                            "ACTIVITY_PENDING_INTENT_KEY"
                        )
                        // Replies only when a PendingIntent was supplied; otherwise cb gets no
                        // reply.
                        pendingIntent?.let {
                            notificationManager.activityPendingIntent = pendingIntent
                            cb?.send(0, null)
                        }
                    }
                }

                "DEFAULT_THUMBNAIL_IMAGE_CMD" -> {
                    extras?.let { commandExtras ->
                        val imageBitmap = commandExtras.getParcelable<Bitmap>(
                            "DEFAULT_THUMBNAIL_IMAGE_KEY"
                        )
                        imageBitmap?.let {
                            notificationManager.defaultThumbnailBitmap = imageBitmap
                        }
                    }
                    // Sent whether or not a bitmap was supplied, so a missing image keeps the
                    // previous default thumbnail.
                    cb?.send(0, null)
                }
                else -> cb?.send(11, null)
            }
        }
    }

    /**
     * The string constants are the extra keys that onGetRoot puts in the root bundle, and the two
     * integers are the content style values used with them.
     */
    companion object {
        const val MEDIA_SEARCH_SUPPORTED = "android.auto.media.SEARCH_SUPPORTED"
        const val TAG = "JPMediaBrowserService"
        const val CONTENT_STYLE_SUPPORTED = "android.auto.media.CONTENT_STYLE_SUPPORTED"
        const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
        const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
        const val CONTENT_STYLE_LIST = 1
        const val CONTENT_STYLE_GRID = 2
    }
}
