package com.brimevik.jpmediaplayerservice.player

import android.util.Log
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.util.Timer
import java.util.TimerTask

class AudioBandwidthTracker :  TransferListener, BandwidthMeter.EventListener{

    private var timer: Timer? = null
    private var audioBytesTransferred: Long = 0L
    var listener: DataUsageListener? = null

    override fun onTransferInitializing(source: DataSource?, dataSpec: DataSpec?, isNetwork: Boolean) {
    }

    override fun onTransferStart(source: DataSource?, dataSpec: DataSpec?, isNetwork: Boolean) {
        startTimer()
        Log.d("AudioBandwidthTracker", "onTransferStart, $isNetwork")
    }

    override fun onTransferEnd(source: DataSource?, dataSpec: DataSpec?, isNetwork: Boolean) {
        stopTimer()
        Log.d("AudioBandwidthTracker", "onTransferEnd, $isNetwork")
    }

    override fun onBytesTransferred(source: DataSource?, dataSpec: DataSpec?, isNetwork: Boolean, bytesTransferred: Int) {
        audioBytesTransferred += bytesTransferred
    }

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        // Sample bytes are added to the same counter as per-transfer bytes, so traffic reported by
        // both paths may be counted twice.
        audioBytesTransferred += bytes
    }

    private fun startTimer() {
        Log.d("AudioBandwidthTracker", "startTimer")
        // Starting again without an end replaces the reference, and the earlier timer keeps
        // running uncancelled.
        timer = Timer()
        // First report fires at once, then every 5000 ms while a transfer is open.
        timer?.schedule(BandwidthTimerTask(), 0, 5000)
    }

    private fun stopTimer() {
        Log.d("AudioBandwidthTracker", "stopTimer")
        timer?.cancel()
        timer = null
    }

    // Reports the bytes counted since the last run, then resets the counter
    private inner class BandwidthTimerTask : TimerTask() {
        override fun run() {
            // Runs on the timer's own thread, so the listener is called off the main thread and
            // the reset can drop bytes added between the read and the clear.
            listener?.onBytesTransferred(audioBytesTransferred)
            audioBytesTransferred = 0L
        }
    }

}
