/*
 * Network checks: whether any network is reachable, whether Wi-Fi or cellular is available, and
 * which network type is current.
 */
package com.brimevik.jpmediaplayerservice.service

import com.brimevik.jpmediaplayerservice.player.DataNetworkType

interface ConnectivityServiceContract {
    fun isNetworkReachable(): Boolean
    fun isWifiNetworkAvailable(): Boolean
    fun isCellularNetworkAvailable(): Boolean
    fun currentNetwork(): DataNetworkType
}
