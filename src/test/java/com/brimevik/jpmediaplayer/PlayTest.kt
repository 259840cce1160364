/*
 * Robolectric tests that drive the whole app against a local radio stream server. Each test builds
 * a catalogue whose stations point at that server's port, opens the Jazz genre and clicks a
 * station row. It then waits with AppHost.idle until the media session connection, the mini player
 * texts and the playback notification all agree. The app host is torn down before the stream
 * server stops. The notification is looked up by id 1001 in the notification manager, or else
 * taken from the service's last foreground notification.
 */
package com.brimevik.jpmediaplayer

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.di.AppInjector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.radio.RadioStreamServer

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * Port 0 is passed here, and the port actually in use is read back through streams.port
     * wherever a catalogue is built, so each test gets its own server.
     */
    private val streams = RadioStreamServer().start(0)
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    @Test
    fun pickingAStationPlaysItInTheMiniPlayerWithTheSongTitle() {
        // The title is set for the Jazz/Beta stream path before Beta is clicked, so the stream
        // carries it from the first metadata it sends.
        streams.setTitle("/Jazz/Beta", "Night Train")
        val activity = AppHost.openGenre(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta"))), "Jazz")
        val stations = activity.findViewById<RecyclerView>(R.id.stationListView)
        // The returned counter is read only after playback has settled, and exactly one play is
        // expected from this point on.
        val plays = AppHost.playingStates()
        AppHost.clickRow(stations, "Beta")
        val connection = AppInjector.providesMediaSessionConnection(activity)
        // Both the mini player text and the notification's EXTRA_TEXT must show the song title
        // before the checks below run, bounded by 8000.
        assertTrue(AppHost.idle(8000) {
            "Night Train" in AppHost.texts(activity.findViewById(R.id.miniPlayerContainer)) &&
                notification()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "Night Train"
        })
        assertEquals(PlaybackStateCompat.STATE_PLAYING, connection.playbackState.value!!.state)
        assertEquals(1, plays())
        // The mini player lists the station name first, then the song title.
        assertEquals(listOf("Beta", "Night Train"), AppHost.texts(activity.findViewById(R.id.miniPlayerContainer)))
        assertEquals(listOf("Beta"), marked(stations))
        assertEquals("Beta", title(notification()))
        // The action titles are compared in order, so reordering the notification buttons breaks
        // this check.
        assertEquals(listOf("Previous", "Next", "Pause", "Stop"), notification()!!.actions.map { it.title.toString() })
        // The last audio focus request the service made must ask for AUDIOFOCUS_GAIN.
        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.audioFocusRequest.focusGain)

        // The service lets go of its player when it ends.
        AppHost.tearDown()
        // After teardown, no live thread may be named "ExoPlayer:Playback", which shows the
        // service released its player.
        assertTrue(AppHost.idle { Thread.getAllStackTraces().keys.none { it.name == "ExoPlayer:Playback" && it.isAlive } })
    }

    @Test
    fun nextFromTheNotificationStopFromTheMiniPlayerAndNoisyAudioPause() {
        val activity = AppHost.openGenre(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta", "Gamma"))), "Jazz")
        val stations = activity.findViewById<RecyclerView>(R.id.stationListView)
        val connection = AppInjector.providesMediaSessionConnection(activity)
        val state = { connection.playbackState.value!!.state }
        AppHost.clickRow(stations, "Alpha")
        assertTrue(AppHost.idle(8000) { title(notification()) == "Alpha" })

        // This fires the PendingIntent of the "Next" action; playing Alpha with three stations
        // listed, next is expected to move to Beta, the following row.
        notification()!!.actions.first { it.title == "Next" }.actionIntent.send()
        assertTrue(AppHost.idle(8000) {
            state() == PlaybackStateCompat.STATE_PLAYING && title(notification()) == "Beta" &&
                connection.nowPlaying.value!!.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) == "Beta"
        })
        assertEquals(listOf("Beta"), marked(stations))

        // The mini player's stop button both clears the mini player texts and removes the playing
        // mark from every row.
        activity.findViewById<View>(R.id.playStopImageview).performClick()
        assertTrue(AppHost.idle(3000) { state() == PlaybackStateCompat.STATE_STOPPED })
        assertEquals(emptyList<String>(), AppHost.texts(activity.findViewById(R.id.miniPlayerContainer)))
        assertEquals(emptyList<String>(), marked(stations))

        AppHost.clickRow(stations, "Beta")
        assertTrue(AppHost.idle(8000) { state() == PlaybackStateCompat.STATE_PLAYING && title(notification()) == "Beta" })
        // A noisy-audio broadcast, such as headphones being unplugged, must pause playback rather
        // than stop it.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertTrue(AppHost.idle(3000) { state() == PlaybackStateCompat.STATE_PAUSED })

        // Pausing again leaves it paused; playing then stopping at once leaves no notification.
        val service = shadowOf(AppHost.service!!.get())
        // After the pause, the service is expected to leave the foreground before the next
        // transport calls run.
        assertTrue(AppHost.idle(3000) { service.isForegroundStopped })
        connection.transportControls.pause()
        AppHost.idle()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())
        // Play and stop are sent back to back without idling in between; the final state must
        // still be stopped, with the service out of the foreground.
        connection.transportControls.play()
        connection.transportControls.stop()
        AppHost.idle(3000)
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state())
        assertTrue(service.isForegroundStopped)
    }

    /** The playback notification (on a device cancelAll leaves a foreground service's one; Robolectric drops it). */
    private fun notification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
            ?: shadowOf(AppHost.service!!.get()).lastForegroundNotification

    /**
     * Returns null when the notification, its extras or the title is missing.
     */
    private fun title(notification: Notification?) =
        notification?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** The stations whose rows show the playing mark. */
    private fun marked(stations: RecyclerView): List<String> {
        // The return value of AppHost.rows is ignored here; the marks are then read from the
        // RecyclerView's current children.
        AppHost.rows(stations)
        // Only rows attached as children are checked, so a station scrolled out of view cannot
        // appear in the result.
        return (0 until stations.childCount).map { stations.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.playingImageView).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.stationNameTextView).text.toString() }
    }
}
