/*
 * Robolectric tests of how settings, data limits and the sleep timer act on playback. Each test
 * opens the Jazz genre of a two-station catalogue served locally and plays Alpha. It then checks
 * the media session's state and the errorCode of the PlaybackStoppedReason that stopped it. Delays
 * are simulated by advancing main-looper time with idleFor. Dialogs opened from the options menu
 * are found through ShadowDialog, and data usage and limits are seeded into the Room database and
 * shared preferences before the activity opens.
 */
package com.brimevik.jpmediaplayer

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import com.brimevik.jpmediaplayer.scenes.settings.SettingsFragment
import com.brimevik.jpmediaplayerservice.model.DataUsage
import com.brimevik.jpmediaplayerservice.service.config.PlaybackStoppedReason
import com.brimevik.jpmediaplayerservice.service.database.RoomDatabaseService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.radio.RadioStreamServer
import java.time.Duration

/** Settings, data usage and the sleep timer: what they do to playback. */
@RunWith(RobolectricTestRunner::class)
class PreferenceJobsTest {
    private val streams = RadioStreamServer().start(0)
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One megabyte in bytes: 1 shl 20 = 1048576, so 50 * mb = 52428800.
     */
    private val mb = 1L shl 20

    @After
    fun tearDown() {
        AppHost.tearDown()
        streams.stop()
    }

    @Test
    fun turningCellularOffInSettingsRefusesToPlayOnACellularNetwork() {
        // Robolectric's device is on a cellular network only.
        val activity = open()
        // Opens the settings screen from the options menu, which replaces the content container
        // with SettingsFragment.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        AppHost.idle()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.contentContainer) as SettingsFragment
        // Clicking the row toggles the switch; it starts checked, so one click turns cellular use
        // off.
        AppHost.clickRow(settings.listView, "Use cellular network")
        assertFalse(settings.findPreference<SwitchPreferenceCompat>(app.getString(R.string.enable_cell_network_key))!!.isChecked)
        // Going back returns to the station list before Alpha is clicked.
        activity.onBackPressed()
        AppHost.idle()
        AppHost.clickRow(activity.findViewById(R.id.stationListView), "Alpha")
        assertTrue(AppHost.idle(3000) { state(activity).state == PlaybackStateCompat.STATE_STOPPED })
        // On a cellular-only device with cellular turned off, the stop reason is
        // WIFI_NETWORK_NOT_AVAILABLE, and the mini player stays empty.
        assertEquals(PlaybackStoppedReason.WIFI_NETWORK_NOT_AVAILABLE.errorCode, state(activity).errorCode)
        assertEquals(emptyList<String>(), AppHost.texts(activity.findViewById(R.id.miniPlayerContainer)))
    }

    @Test
    fun aNetworkThatComesBackWithinTwoSecondsKeepsPlaying() {
        val activity = open()
        AppHost.clickRow(activity.findViewById(R.id.stationListView), "Alpha")
        assertTrue(AppHost.idle(3000) { state(activity).state == PlaybackStateCompat.STATE_PLAYING })
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The network drops for 500 of looper time, then comes back; after 3 more seconds of
        // looper time Alpha must still be playing.
        connectivity.setDefaultNetworkActive(false)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        connectivity.setDefaultNetworkActive(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(activity).state)
    }

    @Test
    fun wifiBytesAreCountedShownAndResetAndPastTheLimitPlaybackStops() {
        // Makes the active network report Wi-Fi, so the bytes played count toward Wi-Fi usage.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Stored Wi-Fi usage is exactly 50 MB against a 50 MB limit; usage equal to the limit
        // still lets playback start, and the bytes played then push it past the limit.
        RoomDatabaseService(app).insertOrUpdateDataUsage(DataUsage(50 * mb, 3 * mb))
        // commit() writes synchronously, so the limit is stored before the activity and service
        // read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.wifi_data_limit_key), "50").commit()
        val activity = open()
        val stations = activity.findViewById<RecyclerView>(R.id.stationListView)
        AppHost.clickRow(stations, "Alpha")
        assertTrue(AppHost.idle(9000) { state(activity).state == PlaybackStateCompat.STATE_STOPPED })
        assertEquals(PlaybackStoppedReason.WIFI_DATA_USAGE_EXCEEDED.errorCode, state(activity).errorCode)
        val stored = RoomDatabaseService(app)
        // The stored Wi-Fi usage ends above 52428800 bytes, because the bytes played before the
        // stop are saved.
        assertTrue(AppHost.idle(2000) { stored.getDataUsage()!!.wifiDataUsage > 50 * mb })

        val dialog = menuDialog(activity, R.id.action_data_usage)
        // Usage slightly above 50 MB still displays as "50 MB"; the second entry is the untouched
        // cellular usage.
        assertEquals(listOf("50 MB", "3 MB"), usage(dialog))
        // The reset button zeroes Wi-Fi usage only, and the cellular figure stays at 3 MB.
        dialog.findViewById<View>(R.id.resetWifiDataUsageImageView).performClick()
        AppHost.idle()
        assertEquals(listOf("0 bytes", "3 MB"), usage(dialog))
        dialog.dismiss()

        // With usage reset below the limit, the same station plays again and counts new bytes.
        AppHost.clickRow(stations, "Alpha")
        assertTrue(AppHost.idle(9000) { stored.getDataUsage()!!.wifiDataUsage > 1024 })
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(activity).state)
        val shown = usage(menuDialog(activity, R.id.action_data_usage))
        // A little over 1024 bytes is shown in whole kilobytes; the assertion message is the
        // displayed text itself.
        assertTrue(shown[0], shown[0].matches(Regex("\\d+ KB")))
        assertEquals("3 MB", shown[1])
    }

    @Test
    fun aSleepTimerShowsTheTimeLeftAndStopsPlaybackWhenItRunsOut() {
        val activity = open()
        AppHost.clickRow(activity.findViewById(R.id.stationListView), "Alpha")
        // The dialog is cast to AlertDialog so its list of timer choices can be clicked.
        val timer = menuDialog(activity, R.id.action_sleep_timer) as AlertDialog
        assertEquals("Sleep timer: off", AppHost.texts(timer.window!!.decorView).first())
        // Picks the item at position 1 with id 1; after 30 seconds the dialog shows 14:xx left, so
        // this item is a 15-minute timer.
        timer.listView.performItemClick(null, 1, 1)
        AppHost.idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val left = AppHost.texts(menuDialog(activity, R.id.action_sleep_timer).window!!.decorView).first()
        assertTrue(left, left.matches(Regex("Sleep timer: 14:\\d\\d left")))
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(activity).state)
        // Another 15 minutes of looper time runs the timer out, which must stop playback with
        // SLEEP_TIMER_EXPIRED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertTrue(AppHost.idle(3000) { state(activity).state == PlaybackStateCompat.STATE_STOPPED })
        assertEquals(PlaybackStoppedReason.SLEEP_TIMER_EXPIRED.errorCode, state(activity).errorCode)
    }

    private fun open() = AppHost.openGenre(AppHost.catalogue(streams.port, mapOf("Jazz" to listOf("Alpha", "Beta"))), "Jazz")

    /**
     * Throws if the connection has not yet published any playback state.
     */
    private fun state(activity: MainSceneActivity) = AppInjector.providesMediaSessionConnection(activity).playbackState.value!!

    /** Picks menu item [id] and returns the dialog it opens. */
    private fun menuDialog(activity: MainSceneActivity, id: Int): Dialog {
        // The previous latest dialog is kept so the wait below can tell a newly opened dialog
        // apart by identity.
        val before = ShadowDialog.getLatestDialog()
        shadowOf(activity).clickMenuItem(id)
        assertTrue(AppHost.idle { ShadowDialog.getLatestDialog() !== before })
        // The extra idle gives the new dialog time to fill in its views before they are read.
        AppHost.idle(500)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Returns the Wi-Fi text first, then the cellular text.
     */
    private fun usage(dialog: Dialog) =
        listOf(R.id.wifiDataUsageTextView, R.id.cellularDataUsageTextView).map { dialog.findViewById<TextView>(it).text.toString() }
}
