/*
 * Room queries over the genre table, which look up and update genres by name and list them in name
 * order.
 */
package com.brimevik.jpmediaplayerservice.service.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RadioGenreDao {

    @Query("SELECT * from genre ORDER BY name")
    fun getGenres(): List<RadioGenre>

    @Query("SELECT * from genre where selected = 1 ORDER BY name")
    fun getSelectedGenres(): List<RadioGenre>

    /**
     * Null when no genre has exactly this name.
     */
    @Query("SELECT * FROM genre where name = :genreName")
    fun getGenre(genreName: String): RadioGenre?

    @Query("SELECT * FROM genre where genre_id = :id")
    fun getGenreById(id: Long): RadioGenre?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(genre: RadioGenre): Long

    /**
     * Sets the selected flag that getSelectedGenres filters on; a name that matches no genre
     * changes no row.
     */
    @Query("UPDATE genre SET selected = :selected WHERE name = :name")
    fun update(name: String, selected: Boolean)

    @Query("DELETE from genre")
    fun deleteAll()

}
