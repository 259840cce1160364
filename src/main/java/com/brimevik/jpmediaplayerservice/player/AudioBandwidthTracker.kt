package com.brimevik.jpmediaplayerservice.player

import android.util.Log
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong

class AudioBandwidthTracker :  TransferListener, BandwidthMeter.EventListener{

    private var timer: Timer? = null
    private val audioBytesTransferred = AtomicLong()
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
        audioBytesTransferred.addAndGet(bytesTransferred.toLong())
    }

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        // Sample bytes are added to the same counter as per-transfer bytes, so traffic reported by
        // both paths may be counted twice.
        audioBytesTransferred.addAndGet(bytes)
    }

    private fun startTimer() {
        Log.d("AudioBandwidthTracker", "startTimer")
        // Starting again without an end cancels the earlier timer first.
        timer?.cancel()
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
            // Runs on the timer's own thread, so the listener is called off the main thread; the
            // read and the reset are one step, so no byte added meanwhile is lost.
            listener?.onBytesTransferred(audioBytesTransferred.getAndSet(0L))
        }
    }

}
