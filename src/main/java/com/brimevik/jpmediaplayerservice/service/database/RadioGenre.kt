package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Represents the genre object stored in the database
 * of the app
 */
@Entity(tableName = "genre",
        indices = [Index(value = ["name"], unique = true)])
data class RadioGenre(@ColumnInfo(name = "genre_id")
                @PrimaryKey(autoGenerate = true)
                var id: Long,
                @ColumnInfo(name = "name")
                var name: String,
                val selected: Boolean) {

  /**
   * Equality ignores id and selection and compares names case-insensitively, while the index and
   * queries compare names exactly.
   */
  override fun equals(other: Any?): Boolean {
    return if (other is RadioGenre) {
      this.name.equals(other.name, ignoreCase = true)
    } else false
  }

  /**
   * Hashes the lower-cased name, so genres that equals finds equal hash alike.
   */
  override fun hashCode(): Int {
    return name.toLowerCase().hashCode()
  }
}
