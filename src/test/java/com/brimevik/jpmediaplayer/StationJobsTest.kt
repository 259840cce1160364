/*
 * Robolectric tests of the station list. Each test launches the app on a catalogue served locally,
 * waits for the dialog tagged "genre_selection", selects Jazz and opens it. They then check the
 * rows (name and bitrate), the search filter, pull-to-refresh, survival across two activity
 * recreations, and marking favorites, including playing and unmarking from the favorites screen.
 * The rows are read through AppHost.rows, which yields each row's texts in order.
 */
package com.brimevik.jpmediaplayer

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.radio.RadioStreamServer

@RunWith(RobolectricTestRunner::class)
class StationJobsTest {
    private val streams = RadioStreamServer().start(0)

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    /** Launches on a catalogue with Jazz's [stations], selects Jazz and opens it; returns its station list. */
    private fun openJazz(activity: MainSceneActivity, vararg stations: String): RecyclerView {
        // The genre selection dialog must be attached before genres can be selected in it.
        AppHost.idle(5000) { activity.supportFragmentManager.findFragmentByTag("genre_selection") != null }
        AppHost.selectGenres(activity, "Jazz")
        AppHost.clickRow(activity.findViewById(R.id.genreListView), "Jazz")
        val list = activity.findViewById<RecyclerView>(R.id.stationListView)
        // Only the row count is compared with stations; names are checked by the callers.
        assertTrue(AppHost.idle(5000) { AppHost.rows(list).size == stations.size })
        return list
    }

    /**
     * Uses the first ActionMenuView found in the window, which is the toolbar's menu.
     */
    private fun menu(activity: MainSceneActivity) = AppHost.find<ActionMenuView>(activity.window.decorView)!!.menu

    @Test
    fun aGenreListsItsStationsWithBitratesSearchNarrowsThemAndPullRefreshesThem() {
        val jazz = listOf("Alpha", "Beta", "Blue Gamma")
        val catalogue = AppHost.catalogue(streams.port, mapOf("Jazz" to jazz, "Rock" to listOf("Delta")))
        val activity = AppHost.launch(catalogue).get()
        val list = openJazz(activity, *jazz.toTypedArray())
        assertEquals("Jazz", activity.supportActionBar!!.title)
        // Bitrates follow catalogue order: 64, 128 and 192 kbps for the first three stations, and
        // the fourth added later shows 256 kbps.
        assertEquals(listOf(listOf("Alpha", "64 kbps"), listOf("Beta", "128 kbps"), listOf("Blue Gamma", "192 kbps")), AppHost.rows(list))

        menu(activity).performIdentifierAction(R.id.action_station_search, 0)
        (menu(activity).findItem(R.id.action_station_search).actionView as SearchView).setQuery("b", false)
        assertTrue(AppHost.idle(3000) { AppHost.rows(list).size == 2 })
        assertEquals(listOf("Beta", "Blue Gamma"), AppHost.rows(list).map { it[0] })

        // Passing the existing file rewrites that catalogue in place with Epsilon appended, before
        // the refresh reads it.
        AppHost.catalogue(streams.port, mapOf("Jazz" to jazz + "Epsilon", "Rock" to listOf("Delta")), catalogue)
        val pull = activity.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(AppHost.idle(5000) { AppHost.rows(list).size == 4 })
        assertEquals(listOf("Epsilon", "256 kbps"), AppHost.rows(list)[3])
        assertFalse(pull.isRefreshing)
    }

    @Test
    fun aGenresStationsStayThroughTwoRotations() {
        val controller = AppHost.launch(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta"))))
        openJazz(controller.get(), "Alpha", "Beta")
        // The activity is recreated twice, and the station rows must still be the same after each
        // rebuild.
        controller.recreate()
        AppHost.idle()
        controller.recreate()
        AppHost.idle()
        assertEquals(listOf("Alpha", "Beta"), AppHost.rows(controller.get().findViewById(R.id.stationListView)).map { it[0] })
    }

    @Test
    fun aMarkedStationIsListedUnderItsGenreInFavoritesPlaysFromThereAndCanBeUnmarked() {
        val activity = AppHost.launch(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta")))).get()
        val list = openJazz(activity, "Alpha", "Beta")
        // The extra view id clicks Beta's favorite icon rather than the row itself.
        AppHost.clickRow(list, "Beta", R.id.favoriteStation)
        val hearts = AppHost.views(list).filter { it.id == R.id.favoriteStation }.map { shadowOf((it as ImageView).drawable).createdFromResId }
        // Hearts are read in row order: Alpha keeps the empty heart and Beta shows the filled one.
        assertEquals(listOf(R.drawable.ic_non_favorite, R.drawable.ic_favorite), hearts.toList())

        menu(activity).performIdentifierAction(R.id.action_favorites, 0)
        assertTrue(AppHost.idle(5000) { activity.findViewById<RecyclerView>(R.id.favoriteStationListView)?.let { AppHost.rows(it).size == 2 } == true })
        val favorites = activity.findViewById<RecyclerView>(R.id.favoriteStationListView)
        // The favorites list shows a genre header with the favorite count ("Jazz", "1"), then the
        // station row with its bitrate.
        assertEquals(listOf(listOf("Jazz", "1"), listOf("Beta", "128 kbps")), AppHost.rows(favorites))

        val plays = AppHost.playingStates()
        AppHost.clickRow(favorites, "Beta")
        val connection = AppInjector.providesMediaSessionConnection(activity)
        val miniPlayer = activity.findViewById<View>(R.id.miniPlayerContainer)
        assertTrue(AppHost.idle(8000) { connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING && "Beta" in AppHost.texts(miniPlayer) })
        assertEquals(1, plays())

        // Unmarking the only favorite shows the empty-state text and hides the list.
        AppHost.clickRow(favorites, "Beta", R.id.favoriteStation)
        assertTrue(AppHost.idle(5000) { activity.findViewById<View>(R.id.favoriteEmptyTextView).isShown })
        assertFalse(favorites.isShown)
    }
}
