/*
 * Reasons playback stopped, each carrying a distinct error code from 2000 to 2006, with NONE last.
 */
package com.brimevik.jpmediaplayerservice.service.config

enum class PlaybackStoppedReason(val errorCode: Int) {
    WIFI_NETWORK_NOT_AVAILABLE(2000),
    CELLULAR_NETWORK_NOT_AVAILABLE(2001),
    WIFI_DATA_USAGE_EXCEEDED(2002),
    CELLULAR_DATA_USAGE_EXCEEDED(2003),
    STREAM_NOT_ACTIVE(2004),
    SLEEP_TIMER_EXPIRED(2005),
    NONE(2006)
}
