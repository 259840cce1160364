/*
 * Decides whether playback may run from a user preference object, network availability and
 * per-network byte counters, and stops the player when any of these rules, or a sleep timer,
 * forbids it. Once a preference is assigned, a connectivity broadcast receiver and a bandwidth
 * tracker listener feed events in. Each transfer event adds bytes to the Wi-Fi or cellular counter
 * and persists both totals through the repository. The counters, the stop reason and the running
 * timer value are shared mutable state, exposed as public properties.
 */
package com.brimevik.jpmediaplayerservice.service.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.brimevik.jpmediaplayerservice.model.DataUsage
import com.brimevik.jpmediaplayerservice.player.AudioBandwidthTracker
import com.brimevik.jpmediaplayerservice.player.DataNetworkType
import com.brimevik.jpmediaplayerservice.player.DataUsageListener
import com.brimevik.jpmediaplayerservice.player.MediaPlayerManager
import com.brimevik.jpmediaplayerservice.service.JPMediaPlayerRepository
import com.brimevik.jpmediaplayerservice.service.di.Injection
import com.brimevik.jpmediaplayerservice.service.network.ConnectivityService

internal class UserPreferenceController(
    private val context: Context,
    private var mediaPlayer: MediaPlayerManager?,
    private val bandwidthTracker: AudioBandwidthTracker
) {
    private val connectivityService: ConnectivityService
    private var countDownTimer: CountDownTimer? = null
    /**
     * Assigned in init together with connectivityService; the same repository instance loads,
     * persists and resets both counters.
     */
    private val repository: JPMediaPlayerRepository

    var userPreference: UserPreferenceContract? = null
        set(value) {
            // Listeners are registered only when the previous value is null, so the first
            // assignment wires up the receiver and tracker, and replacing one preference with
            // another does not register them again.
            field?: run {
                setupListeners()
            }
            field = value
        }

    /**
     * Byte counts, which the limit checks compare against the preference limit scaled from units
     * of 1024 × 1024 bytes.
     */
    var wifiDataUsage: Long = 0
    var cellularDataUsage: Long = 0

    var playbackStoppedReason: PlaybackStoppedReason = PlaybackStoppedReason.NONE
    var runningTimerValue: Long = 0

    init {
        connectivityService = ConnectivityService(this.context)
        repository = Injection.providesMediaPlayerRepository()
        // The callback overwrites both counters with the stored totals, so usage carries over
        // between instances of this controller.
        repository.fetchDataUsage { dataUsage ->
            this.wifiDataUsage = dataUsage.wifiDataUsage
            this.cellularDataUsage = dataUsage.cellularDataUsage
        }
    }

    /**
     * Every condition must hold, and a null preference always refuses playback; on refusal
     * notifyListeners records why and may stop the player.
     */
    fun canPlay(): Boolean {
        val canPlay = (userPreference != null
                && isPreferredNetworkAvailable()
                && !isCurrentNetworkDataUsageExceeded())
        if (!canPlay) {
            notifyListeners()
        }
        return canPlay
    }

    @Synchronized
    fun resetWifiDataUsage() {
        wifiDataUsage = 0
        repository.resetWifiDataUsage {}
    }

    @Synchronized
    fun resetCellularDataUsage() {
        cellularDataUsage = 0
        repository.resetCellularDataUsage {}
    }

    var sleepTimerValue: Long = 0
        set(timerValue) {
            if (timerValue > 0) {
                countDownTimer?.cancel()
                countDownTimer = null
                // The value is taken as seconds: 90 gives a 90 000 ms timer ticking every 1000 ms,
                // with runningTimerValue counting down in whole seconds.
                countDownTimer = object : CountDownTimer(timerValue * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        runningTimerValue = millisUntilFinished / 1000
                        Log.d("DataUsage", "Preference Ticker $runningTimerValue")
                    }

                    override fun onFinish() {
                        this@UserPreferenceController.playbackStoppedReason = PlaybackStoppedReason.SLEEP_TIMER_EXPIRED
                        stopPlayback()
                        // Assigning through the setter takes the else branch, clearing the timer
                        // reference and resetting runningTimerValue to 0.
                        sleepTimerValue = 0
                    }
                }.start()
            } else {
                countDownTimer?.cancel()
                countDownTimer = null
            }
            // runningTimerValue is set again here, after start(), so it reads the full value until
            // the first tick.
            field = timerValue
            this.runningTimerValue = timerValue
        }

    /**
     * Network availability is checked before the limits, so a missing network reports a
     * not-available reason even when usage is also over the limit.
     */
    private fun notifyListeners() {
        if (!isPreferredNetworkAvailable()) {
            updateNetworkNotAvailableReason()
        } else {
            when (connectivityService.currentNetwork()) {
                DataNetworkType.WIFI -> {
                    if (isWifiNetworkDataUsageExceeded()) {
                        updateDataUsageExceededStoppedReason(DataNetworkType.WIFI)
                        stopPlayback()
                    }
                }

                DataNetworkType.CELLULAR -> {
                    if (isCellularNetworkDataUsageExceeded()) {
                        updateDataUsageExceededStoppedReason(DataNetworkType.CELLULAR)
                        stopPlayback()
                    }
                }

                // With no current network there is nothing to measure, so playback is left as it
                // is.
                DataNetworkType.NONE -> Unit
            }
        }
    }

    private fun setupListeners() {
        registerNetworkListener()
        registerBandwidthUsageListener()
    }

    private var networkChangeReceiver: NetworkChangeReceiver? = null

    private fun registerNetworkListener() {
        networkChangeReceiver = NetworkChangeReceiver(connectivityService)
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(networkChangeReceiver, intentFilter)
    }

    /**
     * Unregisters the network receiver when the service goes.
     */
    internal fun release() {
        networkChangeReceiver?.let { context.unregisterReceiver(it) }
        networkChangeReceiver = null
    }

    private fun isPreferredNetworkAvailable(): Boolean {
        // A Wi-Fi preference demands Wi-Fi specifically, while cellular or no preference accepts
        // any reachable network.
        return when (userPreference?.preferredNetworkType) {
            DataNetworkType.WIFI -> connectivityService.isWifiNetworkAvailable()
            DataNetworkType.CELLULAR -> connectivityService.isNetworkReachable()
            else -> connectivityService.isNetworkReachable()
        }
    }

    internal fun updateNetworkNotAvailableReason() {
        // Without a preference (canPlay can be called before one is set) no network is named.
        playbackStoppedReason = when (userPreference?.preferredNetworkType) {
            DataNetworkType.WIFI -> PlaybackStoppedReason.WIFI_NETWORK_NOT_AVAILABLE
            DataNetworkType.CELLULAR -> PlaybackStoppedReason.CELLULAR_NETWORK_NOT_AVAILABLE
            else -> PlaybackStoppedReason.NONE
        }
        // This stops the player directly on the calling thread, without going through
        // stopPlayback.
        mediaPlayer?.stop()
    }

    private fun registerBandwidthUsageListener() {
        // Replaces any listener already set on the tracker.
        bandwidthTracker.listener = DataUsageReceiver()
    }

    private inner class DataUsageReceiver: DataUsageListener {
        override fun onBytesTransferred(bytesTransferred: Long) {
            // Bytes are charged to whichever network is current at callback time, not when the
            // transfer began.
            processDataUsage(bytesTransferred, connectivityService.currentNetwork())
        }
    }
    @Synchronized
    private fun processDataUsage(bytesTransferred: Long, networkType: DataNetworkType) {
        // Bytes seen with no current network are not added to either counter, but both totals are
        // still persisted below.
        when (networkType) {
            DataNetworkType.WIFI -> {
                wifiDataUsage += bytesTransferred
                if (isWifiNetworkDataUsageExceeded()) {
                    updateDataUsageExceededStoppedReason(DataNetworkType.WIFI)
                    stopPlayback()
                }
            }

            DataNetworkType.CELLULAR -> {
                cellularDataUsage += bytesTransferred
                if (isCellularNetworkDataUsageExceeded()) {
                    updateDataUsageExceededStoppedReason(DataNetworkType.CELLULAR)
                    stopPlayback()
                }
            }

            DataNetworkType.NONE -> Unit
        }
        // Both counters are written on every call, so each transfer event causes one repository
        // write.
        repository.insertOrUpdateDataUsage(DataUsage(wifiDataUsage, cellularDataUsage)) {}
    }

    private fun isCurrentNetworkDataUsageExceeded(): Boolean {
        return when (connectivityService.currentNetwork()) {
            DataNetworkType.WIFI -> isWifiNetworkDataUsageExceeded()

            DataNetworkType.CELLULAR -> isCellularNetworkDataUsageExceeded()

            // Without a network no limit can be exceeded, so canPlay then depends only on network
            // availability.
            DataNetworkType.NONE -> false
        }
    }

    private fun isWifiNetworkDataUsageExceeded(): Boolean {
        userPreference ?: return false
        // -1 means unlimited: Long.MAX_VALUE cannot be exceeded by a strict greater-than. A limit
        // of 500 gives 500 × 1024 × 1024 = 524 288 000 bytes.
        val bandWidthLimitBytes = if (userPreference?.wifiBandwidthLimit == -1L) {
            Long.MAX_VALUE
        } else {
            userPreference?.wifiBandwidthLimit?.times(1024)?.times(1024)
        }
        // A null limit counts as not exceeded; usage equal to the limit is still allowed.
        val isLimitExceeded = bandWidthLimitBytes?.let { wifiDataUsage > it } ?: false
        Log.d("DataUsage", "Wifi -> ${wifiDataUsage} limit -> $bandWidthLimitBytes}")
        return isLimitExceeded
    }

    private fun isCellularNetworkDataUsageExceeded(): Boolean {
        userPreference ?: return false
        // Same rules as the Wi-Fi check: -1 is unlimited, other values are scaled by 1024 × 1024,
        // and the comparison is strictly greater.
        val bandWidthLimitBytes = if (userPreference?.cellularBandwidthLimit == -1L) {
            Long.MAX_VALUE
        } else {
            userPreference?.cellularBandwidthLimit?.times(1024)?.times(1024)
        }
        val isLimitExceeded = bandWidthLimitBytes?.let { cellularDataUsage > it } ?: false
        Log.d("DataUsage", "Cellular -> ${cellularDataUsage} limit -> $bandWidthLimitBytes")
        return isLimitExceeded
    }

    private fun updateDataUsageExceededStoppedReason(networkType: DataNetworkType) {
        playbackStoppedReason = when (networkType) {
            DataNetworkType.WIFI -> PlaybackStoppedReason.WIFI_DATA_USAGE_EXCEEDED
            DataNetworkType.CELLULAR -> PlaybackStoppedReason.CELLULAR_DATA_USAGE_EXCEEDED
            else -> PlaybackStoppedReason.NONE
        }
    }

    internal fun stopPlayback() {
        // Transfer callbacks and other callers can arrive off the main thread, so the stop is
        // posted to the main looper in that case.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                mediaPlayer?.stop()
            }
        } else {
            mediaPlayer?.stop()
        }
    }

    /**
     * Registered for the connectivity-change broadcast; it only records a reason and stops
     * playback, and never restarts it.
     */
    inner class NetworkChangeReceiver(private val connectivityService: ConnectivityService) :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var networkType = getNetworkType()
            if (networkType == DataNetworkType.NONE) {
                // A connectivity broadcast can arrive before the new network is usable, so an
                // empty result is checked again after two seconds; only a network still missing
                // (or not the preferred one) then records the reason and stops playback.
                Handler().postDelayed({
                    networkType = getNetworkType()
                    if (networkType == DataNetworkType.NONE || !isPreferredNetworkAvailable()) {
                        updateNetworkNotAvailableReason()
                    }
                }, 2000) // Check again after 2 seconds
            } else if (!isPreferredNetworkAvailable()) {
                // A network is present but it is not the preferred one, such as cellular only
                // while Wi-Fi is preferred.
                updateNetworkNotAvailableReason()
            }
        }

        internal fun getNetworkType(): DataNetworkType {

            // Cellular is checked first, so when both are available the type is reported as
            // CELLULAR.
            return if (connectivityService.isCellularNetworkAvailable())
                DataNetworkType.CELLULAR
            else if (connectivityService.isWifiNetworkAvailable())
                DataNetworkType.WIFI
            else DataNetworkType.NONE
        }
    }
}
