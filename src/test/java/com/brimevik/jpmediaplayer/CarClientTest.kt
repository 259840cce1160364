/*
 * Drives the browser service as a car would, with no activity. It binds the service on a two-genre
 * catalogue, turns on car mode, connects a MediaBrowserCompat and checks browsing, search and
 * play-from-search through that one connection. The stream server's port goes into the catalogue's
 * URLs, so the played metadata can be compared with it.
 */
package com.brimevik.jpmediaplayer

import android.app.UiModeManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.radio.RadioStreamServer

@RunWith(RobolectricTestRunner::class)
class CarClientTest {
    /**
     * Port 0 lets the system pick a free port, which streams.port then gives.
     */
    private val streams = RadioStreamServer().start(0)

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    @Test
    fun aCarBrowsesGenresAndStationsSearchesAndPlaysFromSearch() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.bindService(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta"), "Rock" to listOf("Gamma"))))
        // Car mode is on before the browser connects.
        app.getSystemService(UiModeManager::class.java).enableCarMode(0)
        val browser = AppHost.connectBrowser()
        // The root's children carry the genre names as media ids, in catalogue order.
        assertEquals(listOf("Jazz", "Rock"), AppHost.children(browser, browser.root).map { it.mediaId })
        assertEquals(listOf("Alpha", "Beta"), AppHost.children(browser, "Jazz").map { it.description.title.toString() })

        fun search(query: String): List<String> {
            var found: List<MediaBrowserCompat.MediaItem>? = null
            browser.search(query, null, object : MediaBrowserCompat.SearchCallback() {
                override fun onSearchResult(query: String, extras: Bundle?, items: MutableList<MediaBrowserCompat.MediaItem>) {
                    found = items
                }
            })
            // Fails when no search result arrives within idle's default 1500 ms.
            assertTrue(AppHost.idle { found != null })
            return found!!.map { it.description.title.toString() }
        }
        // The query joins genre and station with _^_, and the lowercase beta still finds Beta.
        assertEquals(listOf("Beta"), search("Jazz_^_beta"))
        // A query without a genre finds nothing.
        assertEquals(emptyList<String>(), search("Beta"))

        val controller = MediaControllerCompat(app, browser.sessionToken)
        controller.transportControls.playFromSearch("Beta", null)
        // Allows 8000 ms, since playing waits on the player fetching from the stream server.
        assertTrue(AppHost.idle(8000) { controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING })
        assertEquals("Beta", controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
        // The media URI is the URL AppHost.catalogue wrote: the server's port, then
        // /genre/station.
        assertEquals("http://127.0.0.1:${streams.port}/Jazz/Beta", controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
    }
}
