/*
 * Connects a client-side MediaBrowserCompat to a media browser service and, once connected, wraps
 * the session's MediaControllerCompat so the UI can browse, search, use transport controls and
 * exchange custom commands with the service. The connection attempt starts as soon as the object
 * is built. On success, the connection callback creates the controller, sends the session an
 * activity PendingIntent and a default thumbnail bitmap, and then sets isConnected to true. A
 * controller callback copies playback state and metadata into LiveData, putting
 * EMPTY_PLAYBACK_STATE or NOTHING_PLAYING in place of nulls. Every command method goes through
 * mediaController, so onConnected must already have run.
 */
package com.brimevik.jpmediaplayer.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.lifecycle.MutableLiveData

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity

/** Class to manage and observe connections to the [MediaSessionCompat]. */
class MediaSessionConnection(
    private val context: Context,
    serviceComponent: ComponentName
) {

    /**
     * getInstance uses double-checked locking. The volatile read skips the lock once an instance
     * exists, and the second check inside synchronized stops two threads from each building a
     * connection. Later calls return the first instance and ignore their arguments.
     */
    companion object {
        private val TAG = MediaSessionConnection::class.java.simpleName

        @Volatile
        private var instance: MediaSessionConnection? = null

        fun getInstance(context: Context, serviceComponent: ComponentName) =
            instance ?: synchronized(this) {
                instance ?: MediaSessionConnection(context, serviceComponent)
                    .also { instance = it }
            }
    }

    /**
     * These initial values are posted rather than set, so they reach observers on the main thread
     * a little later instead of being readable at construction.
     */
    val isConnected = MutableLiveData<Boolean>().apply { postValue(false) }

    /**
     * MediaBrowserCompat.getRoot throws IllegalStateException while not connected, so read this
     * only after isConnected turns true.
     */
    val rootMediaId: String
        get() = mediaBrowser.root

    val playbackState = MutableLiveData<PlaybackStateCompat>().apply {
        postValue(EMPTY_PLAYBACK_STATE)
    }

    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply {
        postValue(NOTHING_PLAYING)
    }

    private val userPreferenceRepository: UserPreferenceRepository =
        UserPreferenceRepository(context)

    /**
     * Reads the lateinit controller on each access, so it fails before onConnected has assigned
     * it.
     */
    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    /**
     * Declared before mediaBrowser because property initializers run in source order. If it came
     * after, mediaBrowser's initializer would pass a not-yet-assigned callback.
     */
    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback(context)
    private lateinit var mediaController: MediaControllerCompat
    /**
     * connect() runs during construction, so connecting begins as soon as the instance exists. The
     * null bundle sends no root hints.
     */
    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(
        context,
        serviceComponent,
        mediaBrowserConnectionCallback,
        null
    ).apply { connect() }

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.subscribe(parentId, callback)
    }

    fun unsubscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.unsubscribe(parentId, callback)
    }

    fun search(queryString: String, callback: MediaBrowserCompat.SearchCallback) {
        mediaBrowser.search(queryString, null, callback)
    }

    /**
     * Each command goes to the service through MediaControllerCompat.sendCommand. A plain
     * ResultReceiver(null) ignores any reply, so such commands are one-way.
     */
    fun updateUserPreference(preference: UserPreference) {
        val bundle = Bundle().apply {
            putParcelable("USER_PREFERENCE_KEY", preference)
        }
        mediaController.sendCommand("USER_PREFERENCE_CMD", bundle, ResultReceiver(null))
    }

    fun updateSleepTimer(timerValue: Long) {
        val bundle = Bundle().apply {
            putLong("SLEEP_TIMER_VALUE_KEY", timerValue)
        }
        mediaController.sendCommand(
            "SET_SLEEP_TIMER_CMD",
            bundle,
            ResultReceiver(null)
        )
    }

    /**
     * The lambda runs only if the service replies with a non-null bundle. Because the receiver's
     * Handler is null, onReceiveResult runs on whatever thread delivers the result rather than on
     * the main thread.
     */
    fun getSleepTimerValue(onCompletion: (Long) -> Unit) {
        mediaController.sendCommand(
            "GET_SLEEP_TIMER_CMD",
            null,
            object : ResultReceiver(null) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    resultData?.let {
                        // getLong with no default gives 0 when the key is absent, matching the
                        // explicit 0L default in the usage getters below.
                        val timerValue =
                            it.getLong("SLEEP_TIMER_VALUE_KEY")
                        onCompletion(timerValue)
                    }
                }
            })

    }

    /**
     * Works like getSleepTimerValue: if the reply has no WIFI_USAGE_KEY, the caller receives 0L.
     */
    fun getWifiDataUsage(onCompletion: (Long) -> Unit) {
        mediaController.sendCommand(
            "GET_WIFI_USAGE_CMD",
            null,
            object : ResultReceiver(null) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    resultData?.let {
                        val usage = it.getLong("WIFI_USAGE_KEY", 0L)
                        onCompletion(usage)
                    }
                }
            })
    }
    fun getCellularDataUsage(onCompletion: (Long) -> Unit) {
        mediaController.sendCommand(
            "GET_CELLULAR_USAGE_CMD",
            null,
            object : ResultReceiver(null) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    resultData?.let {
                        val usage = it.getLong("CELLULAR_USAGE_KEY", 0L)
                        onCompletion(usage)
                    }
                }
            })
    }

    /**
     * One-way command with no reply handling, so callers wanting the new total must call
     * getWifiDataUsage again.
     */
    fun resetWifiDataUsage() {
        mediaController.sendCommand(
            "RESET_WIFI_USAGE_CMD",
            null,
            ResultReceiver(null)
        )
    }

    fun resetCellularDataUsage() {
        mediaController.sendCommand(
            "RESET_CELLULAR_USAGE_CMD",
            null,
            ResultReceiver(null)
        )
    }

    fun updateFavoriteMetaDataList(favoritesMetaDataList: List<MediaMetadataCompat>) {
        val bundle = Bundle().apply {
            // Copied into an ArrayList because putParcelableArrayList accepts only that type, and
            // the given List may be some other implementation.
            putParcelableArrayList(
                "FAVORITES_LIST",
                ArrayList(favoritesMetaDataList)
            )
        }
        mediaController.sendCommand(
            "FAVORITES_CMD",
            bundle,
            ResultReceiver(null)
        )
    }

    fun updateNotificationActivity() {
        val intent = Intent(context, MainSceneActivity::class.java)
        // With a fixed request code of 1001 and FLAG_UPDATE_CURRENT, repeated calls return the
        // same PendingIntent with its extras updated rather than creating new ones.
        val pendingIntent = PendingIntent.getActivity(
            context,
            1001,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val bundle = Bundle().apply {
            putParcelable(
                "ACTIVITY_PENDING_INTENT_KEY",
                pendingIntent
            )
        }
        mediaController.sendCommand(
            "ACTIVITY_PENDING_INTENT_CMD",
            bundle,
            ResultReceiver(null)
        )
    }

    fun updateDefaultThumbnailImage() {
        val bundle = Bundle().apply {
            // The drawable is decoded into a fresh Bitmap on every call and sent to the service
            // inside the command bundle.
            val drawablePic = BitmapFactory.decodeResource(context.resources, R.drawable.station_thumbnail)
            putParcelable("DEFAULT_THUMBNAIL_IMAGE_KEY", drawablePic)
        }

        mediaController.sendCommand(
            "DEFAULT_THUMBNAIL_IMAGE_CMD",
            bundle,
            ResultReceiver(null)
        )
    }

    /**
     * onCompletion fires on any reply from the service, whatever its result code or bundle.
     */
    fun importStationsForGenre(genreName: String, onCompletion: () -> Unit) {
        val bundle = Bundle().apply {
            putString("genre", genreName)
        }
        mediaController.sendCommand(
            "IMPORT_STATION_CMD",
            bundle,
            ImportStationReceiver(onCompletion)
        )
    }

    /**
     * Inner class, so onConnected can assign the outer mediaController and reach mediaBrowser's
     * session token.
     */
    private inner class MediaBrowserConnectionCallback(
        private val context: Context
    ) :
        MediaBrowserCompat.ConnectionCallback() {
        /**
         * Invoked after [MediaBrowserCompat.connect] when the request has successfully
         * completed.
         */
        override fun onConnected() {
            // Get a MediaController for the MediaSession.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }

            // These run after the controller is assigned because both send commands through it.
            // isConnected is set last so observers see true only once the controller is usable.
            updateNotificationActivity()
            updateDefaultThumbnailImage()
            isConnected.postValue(true)
        }

        /**
         * Invoked when the client is disconnected from the media browser.
         */
        override fun onConnectionSuspended() {
            // Only the flag changes here. mediaController keeps its old value until a new
            // onConnected replaces it.
            isConnected.postValue(false)
        }

        /**
         * Invoked when the connection to the media browser failed.
         */
        override fun onConnectionFailed() {
            isConnected.postValue(false)
        }
    }

    /**
     * Normally if a [MediaBrowserServiceCompat] drops its connection the callback comes via
     * [MediaControllerCompat.Callback] (here). But since other connection status events
     * are sent to [MediaBrowserCompat.ConnectionCallback], we catch the disconnect here and
     * send it on to the other callback.
     */
    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        /**
         * Nulls are swapped for the sentinel, so observers never receive a null state.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            // Queue changes are ignored.
        }

        override fun onSessionDestroyed() {
            // A destroyed session is sent through the same path as a suspended connection, so
            // isConnected also becomes false.
            mediaBrowserConnectionCallback.onConnectionSuspended()
        }
    }

    private inner class ImportStationReceiver(private val onCompletion: () -> Unit) :
        ResultReceiver(null) {
        /**
         * resultCode and resultData are ignored, so a failed import still calls onCompletion.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            onCompletion()
        }
    }

    private inner class UserPreferenceNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
        }
    }
}

/**
 * The STATE_NONE, position 0 and speed 0f sentinel is used both as the initial value and in place
 * of a null state.
 */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

/**
 * The empty media ID and zero duration mark the nothing-playing sentinel that nowPlaying holds at
 * start and after a null metadata update.
 */
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
    .build()
