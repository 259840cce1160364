package com.brimevik.jpmediaplayerservice.service.database

import com.brimevik.jpmediaplayerservice.model.DataUsage
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.Station

/**
 * Database operations contract - The interface with the database
 */
interface DatabaseServiceContract {

    /*
        Get genres from the local database
     */
    fun fetchGenres(): List<Genre>

    /**
     * Get the genre of the given name from the local database, null when it is not there
     */
    fun fetchGenre(name: String): Genre?

    /*
        Get the user selected genres from local database
     */

    fun fetchSelectedGenres(): List<Genre>

    /**
     * Add genre to the local database
     */

    fun addGenre(genre: Genre)

    /**
     * Add genres to the local database
     */

    fun addGenres(genres: List<Genre>)

    /**
     * Delete all the stations related to the given genre
     */
    fun deleteStations(genreName: String)

    /**
     * Delete all the stations related to the given genre
     */
    fun deleteStations(genre: Genre)

    /**
     * Get the stations of the given genre
     */
    fun fetchStations(genreName: String): List<Station>

    /**
     * Get a station of the given genre and station name
     */
    fun fetchStation(genreName: String, stationName: String): Station?

    /**
     * Add station to the local database
     */
    fun addStation(station: Station, genreName: String)

    /**
     * Add stations to local db
     */
    fun addStations(stations: List<Station>, genreName: String)

    /**
     * Delete all the stations of the given genres
     * @param genres - Genres of the stations
     */
    fun deleteStations(genres: List<Genre>)

    /**
     * Returns a nullable map keyed by a string, so callers must handle both a null result and an
     * empty map.
     */
    fun fetchStationsMatching(searchString: String): Map<String, Station>?

    fun searchStations(genreName: String, queryString: String): List<Station>

    /**
     * Update genre
     */
    fun updateGenre(genre: Genre)
    /**
     * Update genres
     */
    fun updateGenres(genres: List<Genre>)

    /**
     * Counts only genres flagged as selected, as opposed to numberOfGenres which counts every
     * genre.
     */
    fun numberOfSelectedGenres(): Int

    /**
     * Get the number of genres
     */
    fun numberOfGenres(): Int

    /**
     * Get the number of stations of the given genre
     */
    fun numberOfStations(genreName: String): Int

    /**
     * Stations are addressed by genre name plus station name rather than by id, so both must match
     * exactly.
     */
    fun updateStation(genreName: String, stationName: String, streamUrl: String,
                      favorite: Boolean)

    /**
     * Limited to the favorite stations of one genre, looked up by name.
     */
    fun fetchFavoriteStations(genreName: String): List<Station>

    /**
     * Groups favorites by genre, so a genre with no favorites may simply be absent from the map.
     */
    fun fetchFavoriteStations(): Map<Genre, List<Station>>

    /**
     * One call covers both first insert and later update, so callers need not check for an
     * existing row first.
     */
    fun insertOrUpdateDataUsage(dataUsage: DataUsage)

    /**
     * Null when no usage has been recorded yet.
     */
    fun getDataUsage(): DataUsage?
}
