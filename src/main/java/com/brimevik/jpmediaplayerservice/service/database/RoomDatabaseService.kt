/*
 * Implements the storage contract on Room, translating between the model types and database rows
 * for genres, stations, streams and data usage. A genre is found by name, and its id is the key
 * that stations are stored under; each station's streams sit in their own table, keyed by the
 * generated station id. Reads build a Station from its row and then its streams, while writes
 * insert the station first so that its new id can tag each stream. When a lookup misses, such as
 * an unknown genre name, writes do nothing and reads return null or empty results.
 */
package com.brimevik.jpmediaplayerservice.service.database

import android.content.Context
import android.util.Log
import com.brimevik.jpmediaplayerservice.model.DataUsage
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.Station
import com.brimevik.jpmediaplayerservice.model.StationStream

class RoomDatabaseService(val context: Context) : DatabaseServiceContract {

    private val _tag = RoomDatabaseService::class.java.name
    private val radioStationDao = RadioRoomDatabase.radioStationDao(context)
    private val radioGenreDao = RadioRoomDatabase.radioGenreDao(context)
    private val radioStationStreamDao = RadioRoomDatabase.radioStationStreamDao(context)
    private val radioDataUsageDao = RadioRoomDatabase.radioDataUsageDao(context)

    /**
     * Loads every genre row only to count it; numberOfSelectedGenres counts the same way.
     */
    override fun numberOfGenres(): Int {
        val genres = radioGenreDao.getGenres()
        Log.d(_tag, "number Of Genres " + genres.size)
        return genres.size
    }

    override fun numberOfSelectedGenres(): Int {
        val selectedGenres = radioGenreDao.getSelectedGenres()
        Log.d(_tag, "Selected Genres: " + selectedGenres.size)
        return selectedGenres.size
    }

    /**
     * Genre names act as the unique key here: a name that already exists is skipped, so its
     * selected flag is not changed by this call.
     */
    override fun addGenre(genre: Genre) {
        if (radioGenreDao.getGenre(genre.name) == null) {
            val radioGenre = RadioGenre(0, genre.name, genre.selected)
            radioGenreDao.insert(radioGenre)
        }
    }

    override fun addGenres(genres: List<Genre>) {
        for (genre in genres) {
            addGenre(genre)
        }
    }

    override fun updateGenre(genre: Genre) {
        radioGenreDao.update(genre.name, genre.selected)
    }

    override fun updateGenres(genres: List<Genre>) {
        for (genre in genres) {
            updateGenre(genre)
        }
    }

    /**
     * Does nothing if either the genre name or the exact station name and stream URL pair has no
     * match.
     */
    override fun updateStation(genreName: String, stationName: String, streamUrl: String, favorite: Boolean) {
        val dbGenre = radioGenreDao.getGenre(genreName)
        dbGenre?.let {
            val dbStation = radioStationDao.getStation(it.id, stationName, streamUrl)
            dbStation?.let {
                radioStationDao.updateFavorite(it.id, favorite)
            }
        }
    }

    override fun fetchGenre(name: String): Genre? {
        var genre: Genre? = null
        val radioGenre = radioGenreDao.getGenre(name)
        radioGenre?.let {
            genre = Genre(it.name, it.selected)
        }
        return genre
    }

    override fun fetchGenres(): List<Genre> {
        val radioGenres = radioGenreDao.getGenres()
        val genres = ArrayList<Genre>()

        for (radioGenre in radioGenres) {
            val genre = Genre(radioGenre.name, radioGenre.selected)
            genres.add(genre)
        }

        return genres
    }

    /**
     * Runs one station count query per selected genre and stores that total in each Genre's
     * station count.
     */
    override fun fetchSelectedGenres(): List<Genre> {
        val radioGenres = radioGenreDao.getSelectedGenres()
        val genres = ArrayList<Genre>()

        for (radioGenre in radioGenres) {
            val numOfStations = radioStationDao.numberOfStations(radioGenre.name)
            val genre = Genre(radioGenre.name, radioGenre.selected, numOfStations)
            genres.add(genre)
        }
        return genres
    }

    override fun numberOfStations(genreName: String): Int {
        val stations = radioStationDao.getStations(genreName)
        return stations.size
    }

    override fun fetchStation(genreName: String, stationName: String): Station? {
        var station: Station? = null
        val dbGenre = radioGenreDao.getGenre(genreName)
        dbGenre?.let {
            val dbStation = radioStationDao.getStation(it.id, stationName)
            dbStation?.let {
                station = mapRadioStation(it)
            }
        }
        return station
    }

    override fun fetchStations(genreName: String): List<Station> {
        val radioStations = radioStationDao.getStations(genreName)
        return mapRadioStations(radioStations)
    }

    /**
     * Maps only the first matching row, so the returned map holds at most one entry, keyed by that
     * station's genre name, and it is null rather than empty when nothing matches.
     */
    override fun fetchStationsMatching(searchString: String): Map<String, Station>? {
        // Percent signs are the SQL LIKE wildcard, so this pattern asks for the search text
        // anywhere in the compared value.
        val queryString = "%$searchString%"
        var stations: Map<String, Station>? = null
        val dbStations = radioStationDao.searchStationsMatching(queryString)

        if (dbStations.isNotEmpty()) {
            val dbStation = dbStations.first()
            val dbGenre = radioGenreDao.getGenreById(dbStation.genreId)
            stations = LinkedHashMap()
            stations[dbGenre!!.name] = mapRadioStation(dbStations.first())
        }
        return stations
    }

    /**
     * Passes queryString through unchanged, unlike fetchStationsMatching, which adds wildcards
     * itself.
     */
    override fun searchStations(genreName: String, queryString: String): List<Station> {
        val radioStations = radioStationDao.searchStations(genreName, queryString)
        return mapRadioStations(radioStations)
    }

    /**
     * Skips a station only when both tests hold. Its name must equal an existing one in this
     * genre, ignoring case, and at least one of its stream URLs must already be stored under that
     * station. For example, "Jazz FM" with URLs a and b is skipped if "jazz fm" already has URL b,
     * but inserted as a new row if that station holds neither.
     */
    override fun addStation(station: Station, genreName: String) {
        val dbStations = radioStationDao.getStations(genreName)
        var availableStation = false
        if (dbStations.size > 0) {
            // A station counts as present when a same-named station already has one of its stream URLs
            for (dbStation in dbStations) {
                if (station.name.equals(dbStation.stationName, ignoreCase = true)) {
                    for (stream in station.streams) {
                        val existingStream = radioStationStreamDao.getStationStream(dbStation.id, stream.url)
                        if (existingStream != null) {
                            availableStation = true
                        }
                    }
                }
            }
        }

        // An unknown genre name leaves the station unsaved, with no error.
        if (!availableStation) {
            val dbGenre = radioGenreDao.getGenre(genreName)
            dbGenre?.let {
                addStation(station, it.id)
            }
        }
    }

    override fun addStations(stations: List<Station>, genreName: String) {
        for (station in stations) {
            addStation(station, genreName)
        }
    }

    /**
     * Stream rows are deleted before station rows; station_stream also cascades on station
     * deletion through its foreign key.
     */
    override fun deleteStations(genreName: String) {
        radioStationDao.deleteStationStream(genreName)
        radioStationDao.deleteStations(genreName)
    }

    override fun deleteStations(genre: Genre) {
        radioStationDao.deleteStationStream(genre.name)
        radioStationDao.deleteStations(genre.name)
    }

    override fun deleteStations(genres: List<Genre>) {
        for (genre in genres) {
            deleteStations(genre)
        }
    }

    override fun fetchFavoriteStations(genreName: String): List<Station> {
        val dbFavoriteStations = radioStationDao.getFavoriteStations(genreName)
        return mapRadioStations(dbFavoriteStations)
    }

    /**
     * Keyed by selected genre, in the order fetchSelectedGenres returns them, since LinkedHashMap
     * keeps insertion order.
     */
    override fun fetchFavoriteStations(): Map<Genre, List<Station>> {
        val favoriteStations = LinkedHashMap<Genre, List<Station>>()
        val genres = fetchSelectedGenres()
        for (genre in genres) {
            val dbFavoriteStations = radioStationDao.getFavoriteStations(genre.name)
            val stations = mapRadioStations(dbFavoriteStations)
            // Replaces the genre's total station count, set by fetchSelectedGenres, with its
            // number of favorites.
            genre.stationCount = stations.size
            // Genres without favorites are left out of the map.
            if (stations.isNotEmpty()) {
                favoriteStations[genre] = stations
            }
        }
        return favoriteStations
    }

    override fun getDataUsage(): DataUsage? {
        var dataUsage: DataUsage? = null
        val radioDataUsage = radioDataUsageDao.getRadioDataUsage()
        radioDataUsage?.let {
            dataUsage = DataUsage(it.wifiUsage, it.cellularUsage)
        }
        return dataUsage
    }

    /**
     * Keeps a single usage row: overwrites the one getRadioDataUsage finds, or inserts the first
     * row when there is none.
     */
    override fun insertOrUpdateDataUsage(dataUsage: DataUsage) {
        val radioDataUsage = radioDataUsageDao.getRadioDataUsage()
        radioDataUsage?.let {
            radioDataUsageDao.update(it.id, dataUsage.wifiDataUsage, dataUsage.cellularDataUsage)
        } ?: radioDataUsageDao.insert(RadioDataUsage(0, dataUsage.wifiDataUsage, dataUsage.cellularDataUsage))
    }

    /**
     * The station row must be inserted first, because its returned row id is the parent key that
     * each stream row is stored under.
     */
    private fun addStation(station: Station, genreId: Long) {
        val dbRadioStation = RadioStation(0, genreId,
                station.name, station.thumbnailUrl, station.favorite, station.source)
        val stationId = radioStationDao.insert(dbRadioStation)

        for (stationStream in station.streams) {
            addStationStream(stationStream, stationId)
        }
    }

    /**
     * Skips a URL already stored for this station. For a freshly inserted station this removes
     * duplicates within station.streams, so two entries with URL x produce one row.
     */
    private fun addStationStream(stationStream: StationStream, stationId: Long) {
        val existingStream = radioStationStreamDao.getStationStream(stationId, stationStream.url)
        if (existingStream == null) {
            // A stream_id of 0 is treated by Room as unset for an autoGenerate key, so the
            // database assigns the id.
            val radioStationStream = RadioStationStream(0, stationId,
                    stationStream.bitRate, stationStream.dataFormat, stationStream.url, stationStream.urlFormat)
            radioStationStreamDao.insert(radioStationStream)
        }
    }

    /**
     * Issues one stream query per station, so mapping n stations costs n extra queries.
     */
    private fun mapRadioStation(dbStation: RadioStation): Station {
        val dbStationStreams = radioStationStreamDao.getStationStreams(dbStation.id)
        val stationStreams = mapRadioStationStreams(dbStationStreams)
        return Station(dbStation.stationName, dbStation.thumbnailUrl,
                dbStation.source, dbStation.favorite, stationStreams)
    }

    private fun mapRadioStations(stations: List<RadioStation>): List<Station> {
        return stations.map { mapRadioStation(it) }
    }

    private fun mapRadioStationStreams(streams: List<RadioStationStream>): List<StationStream> {
        return streams.map { StationStream(it.bitRate, it.dataFormat, it.streamUrl, it.urlFormat) }
    }
}
