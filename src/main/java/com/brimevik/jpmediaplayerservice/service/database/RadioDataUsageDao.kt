/*
 * Room access to the data_usage table; insert replaces any row that shares the id, and update
 * rewrites both counters of one row.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
interface RadioDataUsageDao {
  @Insert(onConflict = REPLACE)
  fun insert(radioDataUsage: RadioDataUsage)

  /**
   * Null when the table is empty.
   */
  @Query("SELECT * FROM data_usage")
  fun getRadioDataUsage(): RadioDataUsage?

  @Query("UPDATE data_usage set wifi_usage = :wifiUsage, cellular_usage = :cellularUsage  WHERE id = :id")
  fun update(id: Long, wifiUsage: Long, cellularUsage: Long)
}
