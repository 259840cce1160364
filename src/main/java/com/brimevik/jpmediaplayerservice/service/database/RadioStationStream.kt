/*
 * Defines the Room table of radio station streams, one row per stream endpoint, each tied to its
 * parent station through station_id. Deleting a station cascades to its streams, and the index on
 * station_id backs the per-station lookups and deletes in the stream DAO.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "station_stream",
    foreignKeys = [ForeignKey(
        entity = RadioStation::class,
        parentColumns = arrayOf("station_id"),
        childColumns = arrayOf("station_id"),
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(
        value = arrayOf("station_id"))]
)
data class RadioStationStream(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "stream_id") var id: Long,

    @ColumnInfo(name = "station_id") var stationId: Long,

    @ColumnInfo(name = "bitrate") var bitRate: Int,

    @ColumnInfo(name = "data_format") var dataFormat: String,

    @ColumnInfo(name = "stream_url") var streamUrl: String,

    @ColumnInfo(name = "url_format") var urlFormat: String

)
