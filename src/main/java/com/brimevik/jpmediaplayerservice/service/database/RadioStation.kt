/*
 * Room entity for a station row owned by a genre through genre_id; deleting the genre cascades to
 * its stations.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "station",
        foreignKeys = [ForeignKey(childColumns = ["genre_id"],
                entity = RadioGenre::class,
                onDelete = ForeignKey.CASCADE,
                parentColumns = ["genre_id"])],
        indices = [Index("genre_id")])
data class RadioStation(
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "station_id")
  var id: Long,
  @ColumnInfo(name = "genre_id")
  var genreId: Long,
  @ColumnInfo(name = "station_name")
  var stationName: String,
  @ColumnInfo(name = "thumbnail_url")
  var thumbnailUrl: String,
  val favorite: Boolean,
  var source: String
) {

  /**
   * Identity is the genre plus the name; the row id, thumbnail, favorite flag and source are
   * ignored.
   */
  override fun equals(other: Any?): Boolean {
    return (other is RadioStation) && (genreId == other.genreId) && (stationName == other.stationName)
  }

  /**
   * Hashes what equals compares, so equal stations hash alike.
   */
  override fun hashCode(): Int {
    // Example: a station named "A" (hash 65) in genre 2 hashes to 65 * 31 + 2 = 2017.
    return stationName.hashCode() * 31 + genreId.hashCode()
  }
}
