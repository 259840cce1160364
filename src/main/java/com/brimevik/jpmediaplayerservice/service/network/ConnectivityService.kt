/*
 * Tells whether the device has a data connection and what kind it is, by asking the system
 * ConnectivityManager. On API 23 and later it reads the transports in the active network's
 * capabilities. On older releases it checks whether the active NetworkInfo is connected and what
 * its type is. The reachability and current-network answers are built from the two transport
 * checks.
 */
package com.brimevik.jpmediaplayerservice.service.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.brimevik.jpmediaplayerservice.app.JPMediaPlayerServiceApplication
import com.brimevik.jpmediaplayerservice.player.DataNetworkType
import com.brimevik.jpmediaplayerservice.service.ConnectivityServiceContract

/**
 * The context defaults to the application context, so the service can be built with no argument.
 */
class ConnectivityService(
    private val context: Context = JPMediaPlayerServiceApplication.getApplicationContext()
) : ConnectivityServiceContract {

    override fun isNetworkReachable(): Boolean {
        return isCellularNetworkAvailable() || isWifiNetworkAvailable()
    }

    override fun isCellularNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network or no capabilities the let block is skipped, and the method
            // falls through to return false.
            cm.getNetworkCapabilities(cm.activeNetwork)?.let {
                return it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        } else {
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                // All five mobile types listed count as cellular, and any other type falls through
                // to false.
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_MOBILE_MMS,
                    ConnectivityManager.TYPE_MOBILE_SUPL,
                    ConnectivityManager.TYPE_MOBILE_DUN,
                    ConnectivityManager.TYPE_MOBILE_HIPRI -> return true
                }
            }
        }

        return false
    }

    override fun isWifiNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.getNetworkCapabilities(cm.activeNetwork)?.let {
                return it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        } else {
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> return true
                }
            }
        }

        return false
    }

    /**
     * Wi-Fi is tested first, so a network that reports both transports is classed as WIFI. Each
     * check asks the system again, so the answer can change between calls.
     */
    override fun currentNetwork() =
        when {
            isWifiNetworkAvailable() -> DataNetworkType.WIFI
            isCellularNetworkAvailable() -> DataNetworkType.CELLULAR
            else -> DataNetworkType.NONE
        }
}
