/*
 * Callbacks that UserPreference forwards when data limits are exceeded or the preferred network is
 * missing.
 */
package com.brimevik.jpmediaplayer.utils

interface UserPreferenceActionListener {
    fun cellularDataUsageLimitExceeded()
    fun wifiDataUsageLimitExceeded()
    fun preferredNetworkNotAvailable()
}
