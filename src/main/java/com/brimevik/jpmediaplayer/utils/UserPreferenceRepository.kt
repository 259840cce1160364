/*
 * Builds UserPreference snapshots from the app's default SharedPreferences, with each key name
 * taken from a string resource. Every read of userPreference reads all five settings again and
 * returns a new object with no listener attached, so callers see the values stored at that moment.
 * A setting that is missing gets a fixed default: cellular is on, both toggles are on, and both
 * limits are -1.
 */
package com.brimevik.jpmediaplayer.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayerservice.player.DataNetworkType

class UserPreferenceRepository(val context: Context) {

    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    val userPreference: UserPreference
        get() {
            return UserPreference(
                preferredNetworkType(),
                wifiBandwidthLimit(),
                cellularBandwidthLimit(),
                autoRefresh(),
                voiceAnnouncement()
            )
        }

    private fun preferredNetworkType(): DataNetworkType {
        // The cellular switch alone picks the type: true or unset gives CELLULAR, and false gives
        // WIFI.
        return if (sharedPreferences.getBoolean(context.getString(R.string.enable_cell_network_key), true)) {
            DataNetworkType.CELLULAR
        } else DataNetworkType.WIFI
    }


    /**
     * The limit is stored as text. "500" gives 500, while a missing key or text such as "abc"
     * gives -1.
     */
    private fun wifiBandwidthLimit(): Long {
        val wifiDataLimit = sharedPreferences.getString(context.getString(R.string.wifi_data_limit_key), "-1")
        if (wifiDataLimit != null) {
            try {
                return wifiDataLimit.toLong()
            } catch (nfe: NumberFormatException) {
                return -1
            }

        }
        return -1
    }

    /**
     * Parses the cellular limit the same way as wifiBandwidthLimit, so missing or non-numeric text
     * also gives -1.
     */
    private fun cellularBandwidthLimit(): Long {
        val cellularDataLimit =
            sharedPreferences.getString(context.getString(R.string.cell_data_limit_key), "-1")
        if (cellularDataLimit != null) {
            try {
                return cellularDataLimit.toLong()
            } catch (nfe: NumberFormatException) {
                return -1
            }

        }
        return -1
    }

    /**
     * Both toggles default to true when the key has never been saved.
     */
    private fun autoRefresh(): Boolean {
        return sharedPreferences.getBoolean(context.getString(R.string.auto_station_list_refresh_key), true)
    }

    private fun voiceAnnouncement(): Boolean {
        return sharedPreferences.getBoolean(context.getString(R.string.voice_announcement_key), true)
    }
}
