/*
 * A Parcelable callback for when the preferred network is unavailable.
 */
package com.brimevik.jpmediaplayerservice.player

import android.os.Parcelable

interface NetworkChangeListener : Parcelable {
    fun onPreferredNetworkNotAvailable()
}
