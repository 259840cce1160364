package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Tracks byte counts per network type; the id is generated on insert.
 */
@Entity(tableName = "data_usage")
data class RadioDataUsage(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "id")
        var id: Long,
        @ColumnInfo(name = "wifi_usage")
        var wifiUsage: Long,
        @ColumnInfo(name = "cellular_usage")
        var cellularUsage: Long)
