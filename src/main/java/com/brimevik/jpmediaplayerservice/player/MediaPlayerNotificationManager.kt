/*
 * Drives the media-player service's own playback notification and its foreground state from
 * session updates. The service calls updateNotification with the latest metadata and playback
 * state. That method builds a notification with previous/next, play-or-pause and stop buttons, may
 * fetch album art in the background, and then hands the result to postNotification, which starts,
 * keeps or leaves the foreground state. The buttons send broadcasts back to this same object,
 * which is registered as a receiver only while started, and onReceive forwards them to the
 * service's session callback. latestPlaybackState and mStarted are the state shared between
 * updates, so late downloads and repeated posts stay consistent.
 */
package com.brimevik.jpmediaplayerservice.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.brimevik.jpmediaplayerservice.JPMediaPlayerBrowserService
import com.brimevik.jpmediaplayerservice.R

import java.net.URL

class MediaPlayerNotificationManager(private val mediaService: JPMediaPlayerBrowserService) : BroadcastReceiver() {

    companion object {
        /**
         * One id is shared by startForeground and notify, so each post replaces the notification
         * shown before it.
         */
        const val NOTIFICATION_ID = 1001
        const val REQUEST_CODE = 101
        /**
         * These are the actions the button broadcasts carry; onReceive and registerNotification
         * both match on them.
         */
        const val ACTION_PLAY = "com.example.mediaplayer.play"
        const val ACTION_STOP = "com.example.mediaplayer.stop"
        const val ACTION_PAUSE = "com.example.mediaplayer.pause"
        const val ACTION_NEXT = "com.example.mediaplayer.next"
        const val ACTION_PREV = "com.example.mediaplayer.prev"
    }

    /**
     * This is the large icon used when the album-art URI is missing or not http; if it is null, no
     * large icon is set on that path.
     */
    var defaultThumbnailBitmap: Bitmap? = null
    /**
     * When this is not null, it becomes the content intent of every notification posted.
     */
    var activityPendingIntent: PendingIntent? = null

    /**
     * This holds true from the first post with the playing flag until the next non-playing post or
     * a stop. It guards startForeground and the button receiver registration, so neither happens
     * twice.
     */
    private var mStarted = false

    /**
     * The state of the latest update; an album-art download answering for an older one is dropped.
     */
    private var latestPlaybackState: PlaybackStateCompat? = null

    private val mNotificationManager: NotificationManager
    private lateinit var mPlayAction: NotificationCompat.Action
    private lateinit var mStopAction: NotificationCompat.Action
    private lateinit var mPauseAction: NotificationCompat.Action
    private lateinit var mNextAction: NotificationCompat.Action
    private lateinit var mPrevAction: NotificationCompat.Action

    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver

    init {
        mNotificationManager = mediaService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val packageName = mediaService.packageName

        // All five PendingIntents use the same request code; their different actions keep them
        // apart. FLAG_CANCEL_CURRENT replaces any earlier one that has the same action.
        val playIntent = PendingIntent.getBroadcast(
                mediaService, REQUEST_CODE,
                Intent(ACTION_PLAY).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT)
        val stopIntent = PendingIntent.getBroadcast(
                mediaService, REQUEST_CODE,
                Intent(ACTION_STOP).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT)
        val pauseIntent = PendingIntent.getBroadcast(
                mediaService, REQUEST_CODE,
                Intent(ACTION_PAUSE).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT)
        val nextIntent = PendingIntent.getBroadcast(
                mediaService, REQUEST_CODE,
                Intent(ACTION_NEXT).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT)
        val prevIntent = PendingIntent.getBroadcast(
                mediaService, REQUEST_CODE,
                Intent(ACTION_PREV).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT)

        // Each action pairs a button icon and label with its broadcast, and the same instances are
        // reused in every build.
        mPlayAction = NotificationCompat.Action(R.drawable.exo_notification_play, mediaService.getString(R.string
                .notification_play), playIntent)
        mStopAction = NotificationCompat.Action(R.drawable.exo_notification_stop, mediaService.getString(R.string
                .notification_stop), stopIntent)
        mPauseAction = NotificationCompat.Action(R.drawable.exo_notification_pause, mediaService.getString(R.string
                .notification_pause), pauseIntent)
        mNextAction = NotificationCompat.Action(R.drawable.exo_notification_next, mediaService.getString(R.string
                .notification_skip_to_next), nextIntent)
        mPrevAction = NotificationCompat.Action(R.drawable.exo_notification_previous, mediaService.getString(R.string
                .notification_skip_to_previous), prevIntent)

        // This is built once with the session token. postNotification registers it while the
        // playing flag holds, and a stop or a non-playing post unregisters it.
        becomingNoisyReceiver = BecomingNoisyReceiver(mediaService, mediaService.mediaSession.sessionToken)
    }

    /**
     * Both the channel name and id are derived from the package name on every access, so each
     * update creates or reuses the same channel.
     */
    private val channelName: String
        get() = "${mediaService.packageName} Channel"

    private val channelId: String
        get() = "${mediaService.packageName}.channel"

    /**
     * Maps each button broadcast to the matching session callback method; any other action is
     * ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_NEXT -> mediaService.mediaSessionCallback.onSkipToNext()
            ACTION_PLAY -> mediaService.mediaSessionCallback.onPlay()
            ACTION_PREV -> mediaService.mediaSessionCallback.onSkipToPrevious()
            ACTION_STOP -> mediaService.mediaSessionCallback.onStop()
            ACTION_PAUSE -> mediaService.mediaSessionCallback.onPause()
        }
    }

    /**
     * Runs only on the first playing post, after startForeground, and subscribes this receiver to
     * all five button actions.
     */
    private fun registerNotification() {
        val filter = IntentFilter()
        filter.addAction(ACTION_NEXT)
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_STOP)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_PREV)
        mediaService.registerReceiver(this, filter)
        mNotificationManager.cancelAll()
    }

    /**
     * This is paired with registerNotification. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so callers either check mStarted or catch the exception.
     */
    private fun unRegisterNotification() {
        mediaService.unregisterReceiver(this)
    }

    fun updateNotification(mediaData: MediaMetadataCompat?, playbackState: PlaybackStateCompat?, token: MediaSessionCompat.Token) {
        // The state is recorded before any early return, so a stop or an update without metadata
        // also invalidates any pending album-art download.
        latestPlaybackState = playbackState
        // A null, stopped or none state tears everything down. stopForeground(true) removes the
        // notification, both receivers are released, and the service stops itself. The button
        // receiver may already be unregistered, which is why that exception is swallowed.
        if (playbackState == null || playbackState.state == PlaybackStateCompat.STATE_STOPPED || playbackState.state == PlaybackStateCompat.STATE_NONE) {
            mediaService.stopForeground(true)
            becomingNoisyReceiver.unregister()
            try {
                mediaService.unregisterReceiver(this)
            } catch (e: IllegalArgumentException) {
            }
            mediaService.stopSelf()
            mStarted = false
            return
        }
        // Without metadata there is nothing to show, so the current notification is left as it is.
        if (mediaData == null) return
        // Creating a channel that already exists does no harm, so this runs on every update from O
        // on. Below O, the builder does not use the channel id.
        val notificationChannelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelName)
        } else {
            ""
        }
        // Buffering counts as playing, so the notification stays ongoing and keeps its pause
        // button while content loads.
        val isPlaying = (playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                || playbackState.state == PlaybackStateCompat.STATE_PLAYING)

        val builder = NotificationCompat.Builder(mediaService, notificationChannelId)
        val description = mediaData.description

        // This is the wall-clock time at which playback was at position 0, and the chronometer
        // counts up from it. For example, with now = 100000 and position 30000, when = 70000 and
        // the chronometer shows 0:30. When not playing, the value is 0 and the time is hidden.
        val playTime = if (isPlaying) System.currentTimeMillis() - playbackState.position else 0L

        // Compact-view indices follow the order of the actions added below, where previous and
        // next come first when enabled; they are set once the actions are in.
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(token)
        builder.setStyle(mediaStyle)
                .setColor(ContextCompat.getColor(mediaService, R.color.notification_bg))
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(description.title)
                .setContentText(description.subtitle)
                .setOngoing(isPlaying)
                .setWhen(playTime)
                .setShowWhen(isPlaying)
                .setUsesChronometer(isPlaying)
                .setColorized(false)

        // A previous or next button appears only when the state advertises that action.
        val actions = playbackState.actions
        if (actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) builder.addAction(mPrevAction)
        if (actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) builder.addAction(mNextAction)
        // Example: with both skips enabled and playing, the order is previous, next, pause, stop,
        // and the compact view gets indices 0, 1, 2. With no skips and paused, the order is play,
        // stop, and the compact view gets indices 0, 1.
        if (isPlaying) {
            builder.addAction(mPauseAction)
            builder.addAction(mStopAction)
        } else {
            builder.addAction(mPlayAction)
            builder.addAction(mStopAction)
        }
        // The first three actions, or all of them when fewer were added.
        mediaStyle.setShowActionsInCompactView(*IntArray(minOf(3, builder.mActions.size)) { it })
        // Only an http album-art URI is downloaded. Any other scheme, or no URI at all, falls back
        // to defaultThumbnailBitmap.
        val uri = mediaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { Uri.parse(it) }
        if (uri?.scheme == "http") {
            // The download runs off the main thread and the callback runs on it. The notification
            // is posted only when the download finishes.
            ThumbnailImageDownloadTask(uri.toString(), {
                // This compares identity with the newest state. If another updateNotification ran
                // in the meantime, this result is dropped, so it cannot overwrite the newer
                // notification.
                if (latestPlaybackState !== playbackState) return@ThumbnailImageDownloadTask
                // A failed download yields null, and the notification is then posted without any
                // large icon, not with the default one.
                if (it != null) {
                    builder.setLargeIcon(it)
                }
                val notification = builder.build()
                // The flag is true when playing or buffering, or when the state advertises
                // ACTION_PAUSE. The PLAY_PAUSE term counts only while playing or buffering, where
                // isPlaying already holds.
                postNotification(notification, isPlaying or (playbackState.actions and PlaybackStateCompat.ACTION_PAUSE > 0 || (playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE > 0) && (playbackState.state == PlaybackStateCompat.STATE_BUFFERING || playbackState.state == PlaybackStateCompat.STATE_PLAYING)))
            }).execute()
        } else {
            defaultThumbnailBitmap?.let { builder.setLargeIcon(it) }

            val notification = builder.build()
            postNotification(notification, isPlaying or (playbackState.actions and PlaybackStateCompat.ACTION_PAUSE > 0 || (playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE > 0) && (playbackState.state == PlaybackStateCompat.STATE_BUFFERING || playbackState.state == PlaybackStateCompat.STATE_PLAYING)))
        }
    }

    /**
     * Chooses the foreground state from the flag. A playing post while not started starts the
     * service, enters the foreground with this notification and registers the button receiver.
     * Later playing posts only replace the notification. A non-playing post leaves the foreground
     * but keeps the last notification shown.
     */
    private fun postNotification(notification: Notification, isPlaying: Boolean) {
        activityPendingIntent?.let { notification.contentIntent = it }
        if (isPlaying) becomingNoisyReceiver.register() else becomingNoisyReceiver.unregister()
        if (isPlaying && !mStarted) {
            mediaService.startService(Intent(mediaService.applicationContext, JPMediaPlayerBrowserService::class.java))
            mediaService.startForeground(NOTIFICATION_ID, notification)
            registerNotification()
            mStarted = true
        } else {
            if (!isPlaying) {
                mediaService.stopForeground(false)
                // The receiver is registered only while started, so a second non-playing post
                // has nothing to unregister.
                if (mStarted) unRegisterNotification()
                mStarted = false
            } else {
                mNotificationManager.notify(NOTIFICATION_ID, notification)
            }
        }
    }

    /**
     * Creates a low-importance channel that shows publicly on the lock screen. It returns the id
     * it was given, so the caller can use the result directly.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(channelId: String, channelName: String): String {
        // Create a new Notification Channel
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW).apply {
            // Notification light color
            lightColor = Color.BLUE
            // Ensure users can see notification on the Lock Screen
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        // Register the Notification Channel with the system
        mNotificationManager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Fetches and decodes imageUrl on a background thread, then passes the bitmap, or null on any
     * exception, to onCompletion on the main thread. Each instance runs once.
     */
    private class ThumbnailImageDownloadTask(private val imageUrl: String, val onCompletion: (Bitmap?) -> Unit) : AsyncTask<Void, Void, Bitmap?>() {

        override fun doInBackground(vararg params: Void): Bitmap? {
            return try {
                // use closes the stream even when decoding throws, and decodeStream returns null
                // for data it cannot decode.
                URL(imageUrl).openStream().use { inputStream -> BitmapFactory.decodeStream(inputStream) }
            } catch (e: Exception) {
                null
            }
        }

        override fun onPostExecute(result: Bitmap?) {
            onCompletion(result)
        }
    }
}
