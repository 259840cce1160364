/*
 * Provides Room access to station streams, with every query scoped to one station_id: list that
 * station's streams, find one by URL, delete all of them, or insert a single row.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RadioStationStreamDao {

    @Query("SELECT * FROM station_stream where station_id = :stationId")
    fun getStationStreams(stationId: Long): List<RadioStationStream>

    @Query("SELECT * FROM station_stream where station_id = :stationId AND stream_url = :streamUrl")
    fun getStationStream(stationId: Long, streamUrl: String): RadioStationStream?

    @Query("DELETE from station_stream where station_id = :stationId")
    fun deleteAll(stationId: Long)

    /**
     * REPLACE overwrites any row whose key collides, and the returned Long is the row id of the
     * inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(stationStream: RadioStationStream): Long

}
