/*
 * Parcelable user settings for refresh, voice announcements, preferred network and per-network
 * bandwidth limits, plus hooks called when a data limit is exceeded or the preferred network is
 * unavailable.
 */
package com.brimevik.jpmediaplayerservice.service.config

import android.os.Parcelable

import com.brimevik.jpmediaplayerservice.player.DataNetworkType

interface UserPreferenceContract: Parcelable {
    var autoRefresh: Boolean
    var voiceAnnouncement: Boolean
    var preferredNetworkType: DataNetworkType
    var wifiBandwidthLimit: Long
    var cellularBandwidthLimit: Long

    fun wifiDataUsageLimitExceeded()
    fun cellularDataUsageLimitExceeded()
    fun userPreferredNetworkNotAvailable()
}
