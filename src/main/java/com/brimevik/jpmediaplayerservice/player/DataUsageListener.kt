package com.brimevik.jpmediaplayerservice.player

/**
 * Told the bytes a stream transferred since the last report.
 */
interface DataUsageListener {
    /**
     * Sum the reports to get a stream's total; each one is only the bytes since the last.
     */
    fun onBytesTransferred(bytesTransferred: Long)
}
