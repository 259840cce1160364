/*
 * Holds the user's preferred network, data limits and toggles, and carries them between processes
 * as a Parcelable. It also forwards network and data-usage events to an optional listener after
 * logging them. The parcel constructor must read fields in the same order writeToParcel writes
 * them: the network type name, the Wi-Fi limit, the cellular limit, then the two booleans as ints.
 * The listener is never written to the parcel, so an instance rebuilt from a parcel starts with no
 * listener.
 */
package com.brimevik.jpmediaplayer.utils

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.brimevik.jpmediaplayerservice.player.DataNetworkType
import com.brimevik.jpmediaplayerservice.service.config.UserPreferenceContract

class UserPreference: UserPreferenceContract {

    override lateinit var preferredNetworkType: DataNetworkType
    override var wifiBandwidthLimit: Long = 0
    override var cellularBandwidthLimit: Long = 0
    override var autoRefresh: Boolean = false
    override var voiceAnnouncement: Boolean = false
    /**
     * When null, the three event callbacks only log.
     */
    var userPreferenceActionListener: UserPreferenceActionListener? = null

    constructor(
        preferredNetworkType: DataNetworkType,
        wifiBandwidthLimit: Long,
        cellularBandwidthLimit: Long,
        autoRefresh: Boolean,
        voiceAnnouncement: Boolean
    ) {
        this.preferredNetworkType = preferredNetworkType
        this.wifiBandwidthLimit = wifiBandwidthLimit
        this.cellularBandwidthLimit = cellularBandwidthLimit
        this.autoRefresh = autoRefresh
        this.voiceAnnouncement = voiceAnnouncement
    }

    /**
     * Throws if the parcel holds a null string or a name that is not a DataNetworkType constant.
     */
    constructor(parcel: Parcel) : this(
        DataNetworkType.valueOf(parcel.readString()!!),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt() == 1,
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // A null parcel writes nothing and does not throw.
        if (parcel == null) return
        with(parcel) {
            writeString(preferredNetworkType.name)
            writeLong(wifiBandwidthLimit)
            writeLong(cellularBandwidthLimit)
            // Booleans go out as 1 or 0, and the parcel constructor reads any value other than 1
            // as false.
            writeInt(if (this@UserPreference.autoRefresh) 1 else 0)
            writeInt(if (this@UserPreference.voiceAnnouncement) 1 else 0)
        }
    }

    override fun userPreferredNetworkNotAvailable() {
        Log.d(TAG, "userPreferredNetworkNotAvailable")
        userPreferenceActionListener?.preferredNetworkNotAvailable()
    }

    override fun cellularDataUsageLimitExceeded() {
        Log.d(TAG, "dataUsage cellularDataUsageLimitExceeded")
        userPreferenceActionListener?.cellularDataUsageLimitExceeded()
    }

    override fun wifiDataUsageLimitExceeded() {
        Log.d(TAG, "dataUsage wifiDataUsageLimitExceeded")
        userPreferenceActionListener?.wifiDataUsageLimitExceeded()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static CREATOR field to rebuild
     * Parcelable objects; it also holds the TAG the callbacks log with.
     */
    companion object CREATOR : Parcelable.Creator<UserPreference> {
        private val TAG = UserPreference::class.java.simpleName

        override fun createFromParcel(parcel: Parcel): UserPreference {
            return UserPreference(parcel)
        }

        override fun newArray(size: Int): Array<UserPreference?> {
            return arrayOfNulls(size)
        }
    }
}
