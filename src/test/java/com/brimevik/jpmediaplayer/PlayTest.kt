package com.brimevik.jpmediaplayer

import android.support.v4.media.session.PlaybackStateCompat
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.di.AppInjector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.radio.RadioStreamServer

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    private val streams = RadioStreamServer().start(0)

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    @Test
    fun pickingAStationPlaysItInTheMiniPlayerWithTheSongTitle() {
        streams.setTitle("/Jazz/Beta", "Night Train")
        val activity = AppHost.launch(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta")))).get()
        AppHost.selectGenres(activity, "Jazz")
        AppHost.clickRow(activity.findViewById(R.id.genreListView), "Jazz")
        AppHost.clickRow(activity.findViewById<RecyclerView>(R.id.stationListView), "Beta")
        val connection = AppInjector.providesMediaSessionConnection(activity)
        assertTrue(AppHost.idle(8000) { "Night Train" in AppHost.texts(activity.findViewById(R.id.miniPlayerContainer)) })
        assertEquals(PlaybackStateCompat.STATE_PLAYING, connection.playbackState.value!!.state)
        assertEquals(listOf("Beta", "Night Train"), AppHost.texts(activity.findViewById(R.id.miniPlayerContainer)))
    }
}
