package com.brimevik.jpmediaplayerservice.player

/**
 * The network data travels on. Stored and parcelled by name, so the constants keep their names.
 */
enum class DataNetworkType {
    /**
     * Renaming or removing a constant stops stored names from mapping back.
     */
    WIFI,
    CELLULAR,
    NONE
}
