/*
 * Plays a station locally from the station list, then starts a cast session. It checks that the
 * remote client takes over that station and that pausing and resuming there shows in the app's own
 * playback state. It also checks that ending the session leaves playback stopped.
 */
package com.brimevik.jpmediaplayer

import android.support.v4.media.session.PlaybackStateCompat
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.di.AppInjector
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.radio.RadioStreamServer

@RunWith(RobolectricTestRunner::class)
class CastTest {
    private val streams = RadioStreamServer().start(0)
    private val sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).sessionManager

    @After
    fun tearDown() {
        // Ends any cast session that a failed test left open, before the service is destroyed.
        sessions.endCurrentSession()
        AppHost.tearDown()
        streams.stop()
    }

    @Test
    fun aCastSessionTakesOverPlaybackAndItsEndStopsIt() {
        val activity = AppHost.launch(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta")))).get()
        AppHost.selectGenres(activity, "Jazz")
        AppHost.clickRow(activity.findViewById(R.id.genreListView), "Jazz")
        AppHost.clickRow(activity.findViewById<RecyclerView>(R.id.stationListView), "Beta")
        // The state is read through value on each idle pass, so every check sees the latest state.
        val state = AppInjector.providesMediaSessionConnection(activity).playbackState
        assertTrue(AppHost.idle(8000) { state.value?.state == PlaybackStateCompat.STATE_PLAYING })

        // Starting a session through the shared session manager stands for the user choosing a
        // cast device.
        val session = CastSession()
        sessions.startSession(session)
        val client = session.remoteMediaClient!!
        assertTrue(AppHost.idle { client.mediaInfo != null })
        // The remote item is the same stream URL that the local player used.
        assertEquals("http://127.0.0.1:${streams.port}/Jazz/Beta", client.mediaInfo!!.contentId)
        assertEquals("Beta", client.mediaInfo!!.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertTrue(client.isPlaying)
        client.pause()
        assertTrue(AppHost.idle { state.value?.state == PlaybackStateCompat.STATE_PAUSED })
        client.play()
        assertTrue(AppHost.idle { state.value?.state == PlaybackStateCompat.STATE_PLAYING })

        sessions.endCurrentSession()
        // Playback ends stopped rather than paused once the cast session is gone.
        assertTrue(AppHost.idle { state.value?.state == PlaybackStateCompat.STATE_STOPPED })
    }
}
