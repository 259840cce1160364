/*
 * Builds a media-style now-playing notification from whatever a media session currently reports.
 * buildNotification first makes sure the channel exists from O on. It then reads metadata and
 * playback state through a new controller for the given token, adds previous, play-or-pause and
 * next buttons as the state allows, and shows only play/pause in the compact view. Every button,
 * along with the cancel and swipe-away actions, is a media-button PendingIntent, so presses reach
 * the session as media button events.
 */
package com.brimevik.jpmediaplayerservice.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver

import com.brimevik.jpmediaplayerservice.R

/**
 * The now-playing notification uses this channel id both when creating the channel and when
 * building the notification.
 */
const val NOW_PLAYING_CHANNEL: String = "com.example.mediaservice.NOW_PLAYING"
const val NOW_PLAYING_NOTIFICATION: Int = 512 // used as an identifier for the notification

/*
 * Helper class to build a `now playing` notification for a media session
 */
class NotificationBuilder(private val context: Context) {
    private val platformNotificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The actions are built once per instance and reused by every buildNotification call.
     */
    private val skipToPreviousAction = NotificationCompat.Action (
            R.drawable.control_prev,
            context.getString(R.string.notification_skip_to_previous),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
    )
    private val playAction = NotificationCompat.Action(
            R.drawable.control_play,
            context.getString(R.string.notification_play),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
    )
    private val pauseAction = NotificationCompat.Action(
            R.drawable.control_stop,
            context.getString(R.string.notification_pause),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
    )
    private val skipToNextAction = NotificationCompat.Action(
            R.drawable.control_next,
            context.getString(R.string.notification_skip_to_next),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
    )
    /**
     * This is sent both by the cancel button and when the notification is swiped away, so either
     * one asks the session to stop.
     */
    private val stopPendingIntent =
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)

    /**
     * The RemoteException comes from creating the controller for the token.
     */
    @Throws(RemoteException::class)
    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {
        if (shouldCreateNowPlayingChannel()) {
            createNowPlayingChannel()
        }

        // Get the session's metadata
        val controller = MediaControllerCompat(context, sessionToken)
        val metadata = controller.metadata
        val description = metadata.description
        val playbackState = controller.playbackState

        val builder = NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL)
        // Index of the play/pause button for the compact view: 0 normally, 1 when the previous
        // action takes slot 0, or -1 when neither play nor pause is shown.
        var playPauseActionIndex = 0

        // If skip to previous action is enabled
        if (playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
            builder.addAction(skipToPreviousAction)
            playPauseActionIndex = 1
        }

        // Example: paused with PREV, PLAY_PAUSE and NEXT adds previous, play and next, and the
        // compact view shows index 1. Stopped while advertising only PLAY_PAUSE gets no play/pause
        // button and an empty compact view.
        if (playbackState.state == PlaybackStateCompat.STATE_PLAYING
                || playbackState.state == PlaybackStateCompat.STATE_BUFFERING) {
            builder.addAction(pauseAction)
        } else if (playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L
                || (playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L
                        && playbackState.state == PlaybackStateCompat.STATE_PAUSED)) {
            builder.addAction(playAction)
        } else {
            playPauseActionIndex = -1
        }

        // If skip to next action is enabled
        if (playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            builder.addAction(skipToNextAction)
        }

        // The cancel button sends the stop intent.
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
                .setCancelButtonIntent(stopPendingIntent)
                .setMediaSession(sessionToken)
                .setShowActionsInCompactView(*(if (playPauseActionIndex < 0) intArrayOf() else intArrayOf(playPauseActionIndex)))
                .setShowCancelButton(true)

        // Tapping the notification opens the session's activity. setOnlyAlertOnce keeps a rebuilt
        // notification with the same id from alerting again.
        return builder.setContentIntent(controller.sessionActivity)
                .setContentText(description.subtitle)
                .setContentTitle(description.title)
                .setDeleteIntent(stopPendingIntent)
                .setLargeIcon(description.iconBitmap)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(mediaStyle)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build()
    }

    /**
     * The SDK check comes first, so the O-only channel lookup never runs on older versions, and
     * the channel is created only when it is missing.
     */
    private fun shouldCreateNowPlayingChannel() =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !nowPlayingChannelExists()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun nowPlayingChannelExists() =
            platformNotificationManager.getNotificationChannel(NOW_PLAYING_CHANNEL) != null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNowPlayingChannel() {
        val notificationChannel = NotificationChannel(NOW_PLAYING_CHANNEL,
                context.getString(R.string.notification_channel),
                NotificationManager.IMPORTANCE_LOW)
                .apply { description = context.getString(R.string.notification_channel_description) }
        platformNotificationManager.createNotificationChannel(notificationChannel)
    }
}
