/*
 * Checks two rules. UserPreference survives a Parcel round trip field for field. The data usage
 * dialog picks its unit from the byte count, which is set directly on the service's preference
 * controller reached by reflection.
 */
package com.brimevik.jpmediaplayer

import android.os.Parcel
import androidx.fragment.app.DialogFragment
import com.brimevik.jpmediaplayer.utils.UserPreference
import com.brimevik.jpmediaplayerservice.JPMediaPlayerBrowserService
import com.brimevik.jpmediaplayerservice.player.DataNetworkType
import com.brimevik.jpmediaplayerservice.player.MediaPlayerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiRulesTest {

    @After
    fun tearDown() = AppHost.tearDown()

    @Test
    fun userPreferenceKeepsAllFiveFieldsThroughAParcel() {
        val parcel = Parcel.obtain()
        // Fields are passed in the order network type, Wi-Fi limit, cellular limit, auto refresh,
        // voice announcement.
        UserPreference(DataNetworkType.CELLULAR, 50, -1, true, false).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = UserPreference.createFromParcel(parcel)
        assertEquals(listOf(DataNetworkType.CELLULAR, 50L, -1L, true, false),
            listOf(copy.preferredNetworkType, copy.wifiBandwidthLimit, copy.cellularBandwidthLimit, copy.autoRefresh, copy.voiceAnnouncement))
    }

    @Test
    fun dataUsageShowsBytesUpTo1024ThenKilobytesThenMegabytes() {
        // No stream is played here, so the catalogue's port is never connected to.
        val activity = AppHost.launch(AppHost.catalogue(1, mapOf("Jazz" to listOf("Alpha")))).get()
        // The service's private mediaPlayerManager field is read by reflection to reach the
        // controller that holds the usage counters.
        val usage = (JPMediaPlayerBrowserService::class.java.getDeclaredField("mediaPlayerManager")
            .apply { isAccessible = true }.get(AppHost.service!!.get()) as MediaPlayerManager).userPreferenceController
        fun shown(wifi: Long, cellular: Long): List<String> {
            usage.wifiDataUsage = wifi
            usage.cellularDataUsage = cellular
            (activity.supportFragmentManager.findFragmentByTag("data_usage") as? DialogFragment)?.dismiss()
            shadowOf(activity).clickMenuItem(R.id.action_data_usage)
            val dialog = { (activity.supportFragmentManager.findFragmentByTag("data_usage") as? DialogFragment)?.dialog }
            // Waits until two texts start with digits followed by a space, meaning both usage
            // values are shown.
            AppHost.idle { AppHost.texts(dialog()?.window?.decorView).count { it.matches(Regex("\\d+ .*")) } == 2 }
            return AppHost.texts(dialog()?.window?.decorView).filter { it.matches(Regex("\\d+ .*")) }
        }
        // The unit switches only above a full unit: 1024 shows as "1024 bytes", 1025 as "1 KB";
        // likewise 1048576 shows as "1024 KB" and 1048577 as "1 MB".
        assertEquals(listOf("1024 bytes", "1 KB"), shown(1024, 1025))
        assertEquals(listOf("1 MB", "1024 KB"), shown(1024L * 1024 + 1, 1024L * 1024))
    }
}
