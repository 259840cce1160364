/*
 * Room queries over stations, mostly filtered by genre name through a join or a subquery on the
 * genre table. Streams are linked to stations by station_id, so deleteStationStream reaches a
 * genre's streams through that genre's stations. The stream deletes sit here beside the station
 * deletes.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RadioStationDao {

  /**
   * Nested subqueries map the genre name to its genre_id and then to its station_ids; an unknown
   * name matches no streams.
   */
  @Query("DELETE from station_stream where station_id in (SELECT station_id from station where genre_id = (SELECT genre_id from genre where name = :genreName))")
  fun deleteStationStream(genreName: String)

  @Query("DELETE from station_stream")
  fun deleteAllStationStreams()

  @Query("DELETE from station where genre_id = (SELECT genre_id from genre WHERE name = :genreName)")
  fun deleteStations(genreName: String)

  @Query("DELETE from station")
  fun deleteAllStations()

  /**
   * Returns the row id; REPLACE overwrites a station whose station_id already exists.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(station: RadioStation): Long

  @Query("SELECT count(*) from station where genre_id in (SELECT genre_id from genre  WHERE name = :genreName) ")
  fun numberOfStations(genreName: String): Int

  /**
   * Matches only a station that has a stream row with exactly this URL; returns null otherwise.
   */
  @Query("SELECT st.* FROM station st, station_stream stream  WHERE st.genre_id = :genreId AND st.station_name = :stationName  AND st.station_id = stream.station_id AND stream.stream_url = :streamUrl")
  fun getStation(genreId: Long, stationName: String, streamUrl: String): RadioStation?

  @Query("SELECT st.* FROM station st, genre genre  WHERE genre.name = :genreName AND genre.genre_id = st.genre_id AND st.station_name like :queryString")
  fun searchStations(genreName: String, queryString: String): List<RadioStation>

  /**
   * favorite == 1 keeps only the stations flagged as favorite; SQLite accepts == as equality.
   */
  @Query("SELECT st.* FROM station st, genre genre  WHERE genre.name = :genreName and genre.genre_id = st.genre_id and st.favorite == 1")
  fun getFavoriteStations(genreName: String): List<RadioStation>

  @Query("SELECT st.* FROM station st, genre genre  WHERE genre.name = :genreName and genre.genre_id = st.genre_id order by st.station_name ASC")
  fun getStations(genreName: String): List<RadioStation>

  /**
   * The station of this name in the genre with this id.
   */
  @Query("SELECT st.* FROM station st, genre genre  WHERE genre.genre_id = :genreId AND genre.genre_id = st.genre_id AND st.station_name = :stationName")
  fun getStation(genreId: Long, stationName: String): RadioStation?

  @Query("SELECT * FROM STATION WHERE station_name like :searchString")
  fun searchStationsMatching(searchString: String): List<RadioStation>

  /**
   * Changes only the favorite flag of the row with this id.
   */
  @Query("UPDATE station SET favorite = :favorite WHERE station_id = :stationId ")
  fun updateFavorite(stationId: Long, favorite: Boolean)
}
