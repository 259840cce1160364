/*
 * Gathers compile-time constants for the media player service in one object: a notification id, a
 * separator string, string keys and command names.
 */
package com.brimevik.jpmediaplayerservice.util

object JPMediaPlayerConstants {

    /**
     * Being const, this value is inlined at each use site at compile time, so changing it means
     * recompiling every caller.
     */
    const val NOTIFICATION_ID = 1001

    /**
     * Three characters long, so code that splits or joins on it must treat the whole sequence as
     * one separator.
     */
    const val DELIMITER = "_^_"

    const val GENRE_KEY = "genre"
    const val BITRATE_KEY = "bitRate"

    const val FAVORITES_LIST_KEY = "FAVORITES_LIST"

    const val CELLULAR_USAGE_KEY = "CELLULAR_USAGE_KEY"

    const val WIFI_USAGE_KEY = "WIFI_USAGE_KEY"

    const val FAVORITE_KEY = "FAVORITE"
    const val BYTES = "BYTES"
    const val SLEEP_TIMER_VALUE_KEY = "SLEEP_TIMER_VALUE_KEY"
    const val ACTIVITY_PENDING_INTENT_KEY = "ACTIVITY_PENDING_INTENT_KEY"
    const val DEFAULT_THUMBNAIL_IMAGE_KEY = "DEFAULT_THUMBNAIL_IMAGE_KEY"
    const val USER_PREFERENCE_KEY = "USER_PREFERENCE_KEY"

    const val SET_SLEEP_TIMER_CMD = "SET_SLEEP_TIMER_CMD"
    const val GET_SLEEP_TIMER_CMD = "GET_SLEEP_TIMER_CMD"
    const val ACTIVITY_PENDING_INTENT_CMD = "ACTIVITY_PENDING_INTENT_CMD"

    /**
     * The value is "FAVORITES_CMD", which differs from the constant's name, so any literal
     * compared against it must match that value.
     */
    const val FAVORITE_KEY_CMD = "FAVORITES_CMD"
    const val GET_WIFI_USAGE_CMD = "GET_WIFI_USAGE_CMD"

    const val DEFAULT_THUMBNAIL_IMAGE_CMD = "DEFAULT_THUMBNAIL_IMAGE_CMD"

    const val IMPORT_STATIONS_CMD = "IMPORT_STATION_CMD"

    const val USER_PREFERENCE_CMD = "USER_PREFERENCE_CMD"

    const val RESET_CELLULAR_USAGE_CMD = "RESET_CELLULAR_USAGE_CMD"
    const val GET_CELLULAR_USAGE_CMD = "GET_CELLULAR_USAGE_CMD"
    const val RESET_WIFI_USAGE_CMD = "RESET_WIFI_USAGE_CMD"

}
