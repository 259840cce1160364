/*
 * Tests of service-side rules without the activity. They cover DispatchGroup completion, Firebase
 * paths per package, UserPreferenceController data limits and AudioBandwidthTracker reporting.
 * They also cover how the Room database merges a re-imported catalogue and treats duplicate
 * stations, and how the service parses the media ids it is asked to play. The service is bound to
 * a catalogue on a local stream server, and url builds stream URLs on that server.
 */
package com.brimevik.jpmediaplayerservice

import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.brimevik.jpmediaplayer.AppHost
import com.brimevik.jpmediaplayer.utils.UserPreference
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.Station
import com.brimevik.jpmediaplayerservice.model.StationStream
import com.brimevik.jpmediaplayerservice.player.AudioBandwidthTracker
import com.brimevik.jpmediaplayerservice.player.DataNetworkType
import com.brimevik.jpmediaplayerservice.player.DataUsageListener
import com.brimevik.jpmediaplayerservice.service.config.JPMediaPlayerConfig
import com.brimevik.jpmediaplayerservice.service.config.PlaybackStoppedReason
import com.brimevik.jpmediaplayerservice.service.config.UserPreferenceController
import com.brimevik.jpmediaplayerservice.service.database.RadioRoomDatabase
import com.brimevik.jpmediaplayerservice.service.database.RoomDatabaseService
import com.brimevik.jpmediaplayerservice.service.di.Injection
import com.brimevik.jpmediaplayerservice.util.DispatchGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.radio.RadioStreamServer
import java.util.concurrent.atomic.AtomicLong

@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {
    private val streams = RadioStreamServer().start(0)
    private val app = RuntimeEnvironment.getApplication()
    private fun url(path: String) = "http://127.0.0.1:${streams.port}/$path"

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    @Test
    fun dispatchGroupCompletesOnceEveryEnteredBlockLeftOrAtOnceWhenNoneEntered() {
        val group = DispatchGroup()
        var runs = 0
        // Two enters need two leaves: the block does not run after the first leave and runs once
        // after the second.
        group.enter()
        group.enter()
        group.notify { runs++ }
        group.leave()
        assertEquals(0, runs)
        group.leave()
        assertEquals(1, runs)
        var empty = 0
        // On a group never entered, notify runs its block immediately, before returning.
        DispatchGroup().notify { empty++ }
        assertEquals(1, empty)
    }

    @Test
    fun configPathsFollowThePackageAndUnknownPackagesFallBack() {
        // The three known package constants each map to their own node, and an unknown package
        // falls back to "indradio".
        mapOf(JPMediaPlayerConfig.ASIRadio to "asiradio", JPMediaPlayerConfig.INDRadio to "indradio",
            JPMediaPlayerConfig.EURRadio to "eurradio", "com.example.other" to "indradio").forEach { (packageName, node) ->
            val config = JPMediaPlayerConfig(packageName)
            assertEquals("$node/v1/genres", config.firebaseGenresPath())
            assertEquals("$node/v1/stations", config.firebaseStationPath())
        }
    }

    @Test
    fun dataLimitsAreMegabytesOrUnlimitedAndOnlyUsageAboveThemStops() {
        // The service is bound first, and the controller is then built directly with a null second
        // argument.
        AppHost.bindService(AppHost.catalogue(streams.port, emptyMap()))
        val controller = UserPreferenceController(app, null, AudioBandwidthTracker())
        AppHost.idle(500)
        // Before any preference, with no network, nothing plays and no reason is named.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        assertFalse(controller.canPlay())
        assertEquals(PlaybackStoppedReason.NONE, controller.playbackStoppedReason)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(true)
        // The preference selects cellular with the limit in megabytes, while usage is set in
        // bytes.
        fun canPlay(limitMb: Long, usage: Long): Boolean {
            controller.userPreference = UserPreference(DataNetworkType.CELLULAR, 0, limitMb, false, false)
            controller.cellularDataUsage = usage
            return controller.canPlay()
        }
        // A limit of -1 means unlimited, so even Long.MAX_VALUE bytes of usage may play.
        assertTrue(canPlay(-1, Long.MAX_VALUE))
        // A 2 MB limit is 2097152 bytes; usage exactly equal to it still plays and names no stop
        // reason.
        assertTrue(canPlay(2, 2L * 1024 * 1024))
        assertEquals(PlaybackStoppedReason.NONE, controller.playbackStoppedReason)
        // One byte past the limit refuses playback and records CELLULAR_DATA_USAGE_EXCEEDED.
        assertFalse(canPlay(2, 2L * 1024 * 1024 + 1))
        assertEquals(PlaybackStoppedReason.CELLULAR_DATA_USAGE_EXCEEDED, controller.playbackStoppedReason)
    }

    @Test
    fun bandwidthIsReportedOnlyWhileATransferIsOpenEvenWhenTransfersOverlap() {
        val tracker = AudioBandwidthTracker()
        val reported = AtomicLong()
        tracker.listener = object : DataUsageListener {
            override fun onBytesTransferred(bytesTransferred: Long) {
                reported.addAndGet(bytesTransferred)
            }
        }
        // Two transfers start and one ends before 100 bytes are reported to the tracker.
        tracker.onTransferStart(null, null, true)
        tracker.onTransferStart(null, null, true)
        tracker.onTransferEnd(null, null, true)
        tracker.onBytesTransferred(null, null, true, 100)
        // Wall-clock time passes here, not looper time, so anything the tracker reports from
        // another thread has time to arrive before the check.
        Thread.sleep(5500)
        assertEquals(0, reported.get())
    }

    @Test
    fun reimportKeepsLocalFavoritesMatchedByNameOrStreamUrl() {
        val catalogue = AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta")))
        AppHost.bindService(catalogue)
        val repository = Injection.providesMediaPlayerRepository()
        val database = repository.databaseService
        // The genre must exist locally before it can be marked selected, which triggers the
        // station import.
        database.addGenre(Genre("Jazz", false))
        fun select() {
            var done = false
            // The callback flips done once the import finishes, and the wait fails the test if it
            // takes longer than 3000.
            repository.updateGenresAsSelected(listOf(Genre("Jazz", false))) { done = true }
            assertTrue(AppHost.idle(3000) { done })
        }
        select()
        // Both imported stations are marked favorite locally before the catalogue changes.
        database.updateStation("Jazz", "Alpha", url("Jazz/Alpha"), true)
        database.updateStation("Jazz", "Beta", url("Jazz/Beta"), true)
        // Alpha renamed on its old URL, Beta moved to a new URL under its old name.
        AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha FM", "Beta", "Gamma")), catalogue)
        // Points Alpha FM's stream back at the old Alpha URL and moves Beta's stream to Beta2, so
        // one match must go by URL and the other by name.
        catalogue.writeText(catalogue.readText().replace("Alpha_FM", "Alpha").replace("/Beta\"", "/Beta2\""))
        select()
        // Alpha FM keeps its favorite through its URL, Beta through its name, and the new Gamma
        // arrives unmarked.
        assertEquals(listOf("Alpha FM" to true, "Beta" to true, "Gamma" to false),
            database.fetchStations("Jazz").map { it.name to it.favorite })
        assertEquals(url("Jazz/Beta2"), database.fetchStation("Jazz", "Beta")!!.streams.first().url)
    }

    @Test
    fun addStationSkipsASameNamedStationWithASharedStreamUrlAndLookupsStayInTheirGenre() {
        RadioRoomDatabase.close()
        val database = RoomDatabaseService(app)
        database.addGenre(Genre("Jazz", true))
        fun station(name: String, vararg urls: String) =
            Station(name, "", "test", false, urls.map { StationStream(64, "wav", it, "direct") })
        database.addStation(station("Alpha", "http://a/1"), "Jazz")
        database.addStation(station("ALPHA", "http://a/0", "http://a/1"), "Jazz")
        database.addStation(station("Alpha", "http://a/2"), "Jazz")
        database.addStation(station("Beta", "http://a/1"), "Jazz")
        assertEquals(setOf("Alpha" to listOf("http://a/1"), "Alpha" to listOf("http://a/2"), "Beta" to listOf("http://a/1")),
            database.fetchStations("Jazz").map { it.name to it.streams.map { s -> s.url } }.toSet())
        assertEquals(3, database.numberOfStations("Jazz"))
        database.addGenre(Genre("Rock", true))
        // A same-named station in Rock is stored separately, and fetchStation returns the Rock
        // one.
        database.addStation(station("Alpha", "http://a/9"), "Rock")
        assertEquals(listOf("http://a/9"), database.fetchStation("Rock", "Alpha")!!.streams.map { it.url })
    }

    @Test
    fun mediaIdsArePlayedFromTheStationListOrWithTheFavoritePrefixFromTheFavorites() {
        AppHost.bindService(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta"))))
        val browser = AppHost.connectBrowser()
        assertEquals(2, AppHost.children(browser, "Jazz").size)
        val controller = MediaControllerCompat(app, browser.sessionToken)
        val favorite = MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Gamma")
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url("Rock/Gamma")).build()
        // Sends Gamma under Rock as a favorite; this station is not in the Jazz catalogue.
        controller.sendCommand("FAVORITES_CMD", Bundle().apply { putParcelableArrayList("FAVORITES_LIST", arrayListOf(favorite)) }, null)
        // Both limits set to -1 allow playback on Robolectric's cellular network.
        controller.sendCommand("USER_PREFERENCE_CMD", Bundle().apply {
            putParcelable("USER_PREFERENCE_KEY", UserPreference(DataNetworkType.CELLULAR, -1, -1, false, false))
        }, null)
        // Returns whether the session metadata reaches the expected stream URI within the idle
        // wait.
        fun plays(mediaId: String, uri: String): Boolean {
            controller.transportControls.playFromMediaId(mediaId, null)
            return AppHost.idle { controller.metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) == uri }
        }
        // A list media id is genre, name and URL joined by "_^_"; favorites add a "FAVORITE"
        // prefix and are looked up in the list sent above.
        assertTrue(plays("Jazz_^_Beta_^_${url("Jazz/Beta")}", url("Jazz/Beta")))
        assertTrue(plays("FAVORITE_^_Rock_^_Gamma_^_${url("Rock/Gamma")}", url("Rock/Gamma")))
        // A station no longer listed is ignored; pausing a station without album art works.
        assertFalse(plays("Jazz_^_Zeta_^_${url("Jazz/Zeta")}", url("Jazz/Zeta")))
        assertEquals(url("Rock/Gamma"), controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
        controller.transportControls.pause()
        assertTrue(AppHost.idle { controller.playbackState?.state == PlaybackStateCompat.STATE_PAUSED })
    }
}
