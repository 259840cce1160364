/*
 * Declares the Room entity for per-app user preferences: a preferred network plus separate
 * cellular and wifi limits.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "user_preference")
data class RadioUserPreference(

    @ColumnInfo(name = "app_name") var appName: String,

    @ColumnInfo(name = "preferred_network") var preferredNetwork: Int,

    @ColumnInfo(name = "cellular_limit") var cellularLimit: Int,

    @ColumnInfo(name = "wifi_limit") var wifiLimit: Int

)
