/*
 * Connects a remote web service and a local database for genres, stations and data-usage counters,
 * and turns stored records into media-browser items and metadata. Most database work runs in small
 * AsyncTask subclasses. In each one, doInBackground makes one database call and onPostExecute
 * passes the result to the caller's callback on the main thread. Import paths first fetch from the
 * web service, then merge or store the result, and only then call completion, so callers get data
 * that is already saved. Station media ids join the genre name, the station name and the first
 * stream URL with the separator _^_, and both station conversions build ids this way.
 */
package com.brimevik.jpmediaplayerservice.service

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brimevik.jpmediaplayerservice.R
import com.brimevik.jpmediaplayerservice.model.DataUsage
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.Station
import com.brimevik.jpmediaplayerservice.model.StationMediaItem
import com.brimevik.jpmediaplayerservice.service.database.DatabaseServiceContract
import com.brimevik.jpmediaplayerservice.util.DispatchGroup

/**
 * Both services come in through the constructor. databaseService is public, so other components
 * that hold the repository reach the same database instance.
 */
class JPMediaPlayerRepository(
    private val webService: WebServiceContract,
    val databaseService: DatabaseServiceContract
) {

    /**
     * Chooses which query FetchGenresAsyncTask runs: every stored genre, or only the genres marked
     * selected.
     */
    enum class GenreType {
        ALL_GENRE,
        SELECTED_GENRES
    }

    internal val TAG = JPMediaPlayerRepository::class.java.name

    /**
     * Shared by every fetchGenres call. Each call starts a new query but returns this same
     * instance, so observers of an earlier call also receive the later results.
     */
    private val genresLiveData = MutableLiveData<List<Genre>>()

    /**
     * Reports progress once with the start string, then downloads the genres and stores them
     * through StoreGenresAsyncTask. Completion is called only after the database write has
     * finished, never straight from the web callback.
     */
    fun refreshGenres(progress: (Int) -> Unit, completion: (Int) -> Unit) {
        Log.d(TAG, "refreshGenres started")

        // inform progress
        progress(R.string.genre_update_start)
        // fetch the latest list of genre from the remote database
        webService.fetchGenres { cloudGenres ->
            StoreGenresAsyncTask(
                databaseService,
                cloudGenres
            ) {
                Log.d(TAG, "refreshGenres Async completed")
                completion(R.string.genre_update_complete)
            }.execute()
        }
    }

    /**
     * Loads the selected genres from the database and reimports each genre's stations from the web
     * service. Completion is called with an empty genre name once the grouped imports in
     * importStations report done.
     */
    fun refreshSelectedGenresStationList(
        progress: (String, Int) -> Unit,
        completion: (String, Int) -> Unit
    ) {
        FetchGenresAsyncTask(
            databaseService,
            GenreType.SELECTED_GENRES
        ) { selectedGenres ->
            importStations(
                selectedGenres
            ) {
                completion("", R.string.station_update_complete)
            }
        }.execute()
    }

    fun fetchGenres(): LiveData<List<Genre>> {
        FetchGenresAsyncTask(
            databaseService,
            GenreType.ALL_GENRE
        ) { genres ->
            genresLiveData.value = genres
        }.execute()

        return genresLiveData
    }

    /**
     * Unlike fetchGenres, this returns a new LiveData on each call, so each caller observes only
     * the result of its own query.
     */
    fun fetchSelectedGenres(): LiveData<List<Genre>> {
        val data = MutableLiveData<List<Genre>>()
        FetchGenresAsyncTask(
            databaseService,
            GenreType.SELECTED_GENRES
        ) { selectedGenres ->
            data.value = selectedGenres
        }.execute()

        return data
    }

    fun fetchSelectedGenres(callback: (List<Genre>) -> Unit) {
        FetchGenresAsyncTask(databaseService, GenreType.SELECTED_GENRES, callback).execute()
    }

    /**
     * Stations are looked up by the genre's name, not by the Genre object.
     */
    fun fetchStations(genre: Genre, callback: (List<Station>) -> Unit) {
        FetchStationListAsyncTask(databaseService, genre.name, callback).execute()
    }

    fun fetchFavoriteStations(callback: (Map<Genre, List<Station>>) -> Unit) {
        FetchFavoriteStationListAsyncTask(databaseService, callback).execute()
    }

    /**
     * Starts one import per genre and tracks them with a DispatchGroup. enter is called before
     * each import starts and leave inside that import's callback, so each genre adds one enter and
     * one leave. The completion is registered with notify only after the loop has entered for
     * every genre.
     */
    private fun importStations(genres: List<Genre>, completion: () -> Unit) {
        val group = DispatchGroup()
        genres.forEach { genre ->
            group.enter()
            importStations(genre) {
                group.leave()
            }
        }
        group.notify {
            completion.invoke()
        }
    }

    /**
     * Replaces a genre's stored station list with the web service's list and keeps the local
     * favorite flags. A local favorite matches the first cloud station with the same name or the
     * same first stream URL. For example, local favorite Blue with a changed URL still matches
     * cloud Blue by name and is stored with favorite true. The database calls here run inside the
     * web service callback, not in an AsyncTask.
     */
    private fun importStations(genre: Genre, completion: (List<Station>) -> Unit) {
        webService.fetchStations(genre.name) { cloudStations ->
            val stations: ArrayList<Station> = ArrayList<Station>()
            stations.addAll(cloudStations)
            Log.d(TAG, "firebase stations ${cloudStations}")

            val databaseStations = databaseService.fetchFavoriteStations(genre.name)

            // keep the favorite flag of stations already marked as favorite locally
            if (databaseStations.isNotEmpty()) {
                // first() on streams requires every local and cloud station to have at least one
                // stream, because it throws on an empty list.
                databaseStations.iterator().forEach { station ->
                    var index = cloudStations.indexOfFirst { cloudStation ->
                        cloudStation.name == station.name ||
                                cloudStation.streams.first().url ==
                                station.streams.first().url
                    }

                    // -1 means no cloud station matched this favorite. Its flag is then carried
                    // nowhere, because the cloud list is what gets stored.
                    if (index != -1) {
                        stations[index] =
                            Station(
                                cloudStations[index].name,
                                cloudStations[index].thumbnailUrl,
                                cloudStations[index].source,
                                true,
                                cloudStations[index].streams
                            )
                    }
                }
            }
            // The genre's old rows are deleted only after the favorites were read above, and
            // before the merged list is added. Reversing these steps would lose the favorite
            // flags.
            removeStations(arrayListOf(genre))

            databaseService.addStations(stations, genre.name)

            // Completion receives the merged list, with favorites already flagged.
            completion.invoke(stations)
        }
    }

    fun removeStations(genres: List<Genre>) {
        databaseService.deleteStations(genres)
    }

    /**
     * Stations are imported before the genres are flagged selected, so a genre is marked selected
     * only once its stations are stored.
     */
    fun updateGenresAsSelected(genres: List<Genre>, completion: () -> Unit) {
        importStations(genres) {
            UpdateGenresAsyncTask(
                databaseService,
                genres, true
            ) {
                completion()
            }.execute()
        }
    }

    /**
     * Only clears the selected flag. The stored stations for these genres stay in the database.
     */
    fun updateGenresAsUnSelected(genres: List<Genre>, completion: () -> Unit) {
        UpdateGenresAsyncTask(
            databaseService,
            genres,
            false
        ) {
            completion()
        }.execute()
    }

    /**
     * The station is identified by genre name, station name and the media URI as a string, and the
     * item's favorite value is written as given.
     */
    fun updateFavoriteStation(
        genreName: String,
        stationItem: StationMediaItem,
        completion: () -> Unit
    ) {
        UpdateStationAsyncTask(
            databaseService,
            genreName, stationItem.stationName,
            stationItem.mediaUri.toString(),
            stationItem.favorite, completion
        ).execute()
    }

    private class UpdateStationAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genreName: String, private val stationName: String,
        private val streamUrl: String,
        private val favorite: Boolean, private val callback: () -> Unit
    ) :
        AsyncTask<Void, Void, Unit>() {
        override fun doInBackground(vararg params: Void?) {
            databaseService.updateStation(genreName, stationName, streamUrl, favorite)
        }

        override fun onPostExecute(result: Unit) {
            callback.invoke()
        }
    }

    /**
     * Writes the selected value into each Genre object that was passed in before saving it. The
     * caller's own objects are therefore changed too, and this happens on the background thread.
     */
    internal class UpdateGenresAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genres: List<Genre>,
        private val selected: Boolean,
        private val callback: (Unit) -> Unit
    ) :
        AsyncTask<Void, Void, Unit>() {
        override fun doInBackground(vararg params: Void?) {
            genres.forEach { genre ->
                genre.selected = selected
                databaseService.updateGenre(genre)
            }
        }

        override fun onPostExecute(result: Unit) {
            callback.invoke(result)
        }
    }

    private class FetchGenresAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genreType: GenreType,
        val callback: (List<Genre>) -> Unit
    ) :
        AsyncTask<Void, Void, List<Genre>>() {
        /**
         * The when covers both GenreType values, so it needs no else branch.
         */
        override fun doInBackground(vararg params: Void?): List<Genre> {
            return when (genreType) {
                GenreType.ALL_GENRE -> databaseService.fetchGenres()
                GenreType.SELECTED_GENRES -> databaseService.fetchSelectedGenres()
            }
        }

        override fun onPostExecute(result: List<Genre>) {
            callback.invoke(result)
        }
    }

    private class FetchStationListAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genreName: String,
        val callback: (List<Station>) -> Unit
    ) :
        AsyncTask<Void, Void, List<Station>>() {
        override fun doInBackground(vararg params: Void?): List<Station> {
            return databaseService.fetchStations(genreName)
        }

        override fun onPostExecute(stationsList: List<Station>) {
            callback.invoke(stationsList)
        }
    }

    /**
     * The result maps a genre name to a station. null and an empty map both mean no match.
     */
    private class SearchStationListByQueryStringAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val queryString: String,
        val callback: (Map<String, Station>?) -> Unit
    ) :
        AsyncTask<Void, Void, Map<String, Station>?>() {
        override fun doInBackground(vararg params: Void?): Map<String, Station>? {
            return databaseService.fetchStationsMatching(queryString)
        }

        override fun onPostExecute(stationsList: Map<String, Station>?) {
            callback.invoke(stationsList)
        }
    }

    internal class StoreGenresAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genres: List<Genre>,
        private val callback: (Unit) -> Unit
    ) :
        AsyncTask<Void, Void, Unit>() {
        override fun doInBackground(vararg params: Void?) {
            databaseService.addGenres(genres)
        }

        override fun onPostExecute(result: Unit) {
            callback.invoke(result)
        }
    }

    /**
     * Stores the list as given, with no favorite merging, unlike the private importStations.
     */
    internal class StoreStationsAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genreName: String,
        private val stations: List<Station>,
        private val callback: (Unit) -> Unit
    ) :
        AsyncTask<Void, Void, Unit>() {
        override fun doInBackground(vararg params: Void?) {
            databaseService.addStations(stations, genreName)
        }

        override fun onPostExecute(result: Unit) {
            callback.invoke(result)
        }
    }

    private class SearchStationListAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val genreName: String,
        private val queryString: String,
        val callback: (List<Station>) -> Unit
    ) :
        AsyncTask<Void, Void, List<Station>>() {
        override fun doInBackground(vararg params: Void?): List<Station> {
            return databaseService.searchStations(genreName, queryString)
        }

        override fun onPostExecute(result: List<Station>) {
            callback.invoke(result)
        }
    }

    private class FetchFavoriteStationListAsyncTask(
        private val databaseService: DatabaseServiceContract,
        val callback: (Map<Genre, List<Station>>) -> Unit
    ) :
        AsyncTask<Void, Void, Map<Genre, List<Station>>>() {

        override fun doInBackground(vararg params: Void?): Map<Genre, List<Station>> {
            return databaseService.fetchFavoriteStations()
        }

        override fun onPostExecute(genresStationListHashMap: Map<Genre, List<Station>>) {
            callback.invoke(genresStationListHashMap)
        }
    }

    /**
     * Chooses the genre source in this order: the selected genres if any are stored, otherwise all
     * stored genres, otherwise the web service, whose list is stored before it is returned. The
     * two counts are read directly on the calling thread before any task starts.
     */
    fun fetchGenresMediaItems(completion: (List<MediaBrowserCompat.MediaItem>) -> Unit) {
        if (databaseService.numberOfSelectedGenres() > 0) {
            FetchGenresAsyncTask(
                databaseService,
                GenreType.SELECTED_GENRES
            ) { selectedGenres ->
                Log.d(TAG, "selected Genres: $selectedGenres")
                completion.invoke(transformGenresToMediaList(selectedGenres))
            }.execute()
        } else if (databaseService.numberOfGenres() > 0) {
            FetchGenresAsyncTask(databaseService, GenreType.ALL_GENRE) { allGenres ->
                Log.d(TAG, "all Genres: $allGenres")
                completion.invoke(transformGenresToMediaList(allGenres))
            }.execute()
        } else {
            webService.fetchGenres { cloudGenres ->
                StoreGenresAsyncTask(databaseService, cloudGenres) {
                    Log.d(TAG, "save genres done")
                    completion.invoke(transformGenresToMediaList(cloudGenres))
                }.execute()
            }
        }
    }

    /**
     * Serves stations from the database when the genre has any stored, otherwise imports them from
     * the web service. The station count is read on the calling thread. In both paths the two
     * lists passed to completion are built from the same station list, in the same order.
     */
    fun fetchStationsMediaItemsForGenre(
        genreName: String,
        completion: (List<StationMediaItem>, List<MediaMetadataCompat>) -> Unit
    ) {
        val numberOfStations = databaseService.numberOfStations(genreName)
        Log.d(TAG, "fetchStationsFor genre $genreName $numberOfStations")

        if (numberOfStations > 0) {
            FetchStationListAsyncTask(databaseService, genreName) { stationsList ->

                Log.d(TAG, "fetched stations list")
                completion.invoke(
                    transformStationsToStationMediaItemList(
                        genreName,
                        stationsList
                    ), transformStationsToMediaMetaDataList(genreName, stationsList)
                )
            }.execute()
        } else {
            importStationsMediaItemsForGenre(genreName, completion)
        }
    }

    /**
     * Stores the web list exactly as received, without keeping local favorite flags. Completion
     * runs only after StoreStationsAsyncTask has written it.
     */
    fun importStationsMediaItemsForGenre(
        genreName: String,
        completion: (List<StationMediaItem>, List<MediaMetadataCompat>) -> Unit
    ) {
        webService.fetchStations(genreName) { stationsList ->

            Log.d(TAG, "imported stations $stationsList")
            StoreStationsAsyncTask(
                databaseService, genreName, stationsList
            ) {
                Log.d(TAG, "save stations list")
                completion.invoke(
                    transformStationsToStationMediaItemList(
                        genreName,
                        stationsList
                    ), transformStationsToMediaMetaDataList(genreName, stationsList)
                )
            }.execute()
        }
    }

    /**
     * Builds three views of the favorites: a list per genre, and two flat lists that follow the
     * map's iteration order. Items get FAVORITE-prefixed ids, while their metadata keeps the plain
     * genre_^_name_^_url id.
     */
    fun fetchFavoriteStationMediaItemList(
        callback: (
            Map<Genre, List<StationMediaItem>>,
            List<StationMediaItem>,
            List<MediaMetadataCompat>
        ) -> Unit
    ) {
        FetchFavoriteStationListAsyncTask(databaseService) { genresStationListHashMap ->

            val genresStationMediaItemListHashMap =
                LinkedHashMap<Genre, List<StationMediaItem>>()
            var stationMediaItemList = ArrayList<StationMediaItem>()
            var mediaMetaDataList = ArrayList<MediaMetadataCompat>()


            genresStationListHashMap.forEach {
                val stationsList =
                    transformStationsToStationMediaItemList(it.key.name, it.value, true)
                val metaDataList = transformStationsToMediaMetaDataList(it.key.name, it.value)

                genresStationMediaItemListHashMap[it.key] = stationsList
                stationMediaItemList.addAll(stationsList)
                mediaMetaDataList.addAll(metaDataList)
            }
            callback.invoke(genresStationMediaItemListHashMap, stationMediaItemList, mediaMetaDataList)
        }.execute()
    }

    /**
     * Only the first entry of the result map is used. Completion receives that entry's genre name
     * together with one item and one metadata object built from its station. A null or empty
     * result returns without calling completion.
     */
    fun searchStationsMediaItems(
        queryString: String,
        completion: (String, StationMediaItem, MediaMetadataCompat) -> Unit
    ) {
        SearchStationListByQueryStringAsyncTask(
            databaseService,
            queryString
        ) { stationInfoList ->
            if (stationInfoList.isNullOrEmpty())
                return@SearchStationListByQueryStringAsyncTask

            stationInfoList.keys.first().let { genre ->
                val station = stationInfoList[genre]!!
                completion.invoke(
                    genre,
                    transformStationToStationMediaItem(genre, station),
                    transformStationToMediaMetaData(genre, station)
                )
            }
        }.execute()
    }

    /**
     * Searches within one genre. Both lists passed to completion come from the same search result
     * and keep its order.
     */
    fun searchStationsMediaItemForGenre(
        genreName: String, queryString: String,
        completion: (List<StationMediaItem>, List<MediaMetadataCompat>) -> Unit
    ) {
        Log.d(TAG, "searchStationsMediaItemForGenre genre $genreName $queryString")

        SearchStationListAsyncTask(
            databaseService, genreName,
            queryString
        ) { stationsList ->

            completion.invoke(
                transformStationsToStationMediaItemList(
                    genreName,
                    stationsList
                ), transformStationsToMediaMetaDataList(genreName, stationsList)
            )
        }.execute()
    }

    fun fetchDataUsage(completion: (DataUsage) -> Unit) {
        FetchDataUsageAsyncTask(databaseService, completion).execute()
    }

    fun insertOrUpdateDataUsage(dataUsage: DataUsage, completion: () -> Unit) {
        StoreRadioDataUsageAsyncTask(
            databaseService,
            dataUsage, completion
        ).execute()
    }

    private class FetchDataUsageAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val callback: (DataUsage) -> Unit
    ) :
        AsyncTask<Void, Void, DataUsage>() {
        override fun doInBackground(vararg params: Void?): DataUsage {
            // A missing record reads as DataUsage(0, 0), so callers always receive a value.
            return databaseService.getDataUsage() ?: DataUsage(0, 0)
        }

        override fun onPostExecute(result: DataUsage) {
            callback.invoke(result)
        }
    }

    /**
     * Reads the stored usage, then writes a new record that keeps only the cellular value. For
     * example, stored wifi 500 and cellular 300 become DataUsage(0, 300).
     */
    fun resetWifiDataUsage(completion: () -> Unit) {
        fetchDataUsage { radioDataUsage ->
            insertOrUpdateDataUsage(
                DataUsage
                    (0, radioDataUsage.cellularDataUsage), completion
            )
        }
    }

    /**
     * Mirrors resetWifiDataUsage. Stored wifi 500 and cellular 300 become DataUsage(500, 0).
     */
    fun resetCellularDataUsage(completion: () -> Unit) {
        fetchDataUsage { radioDataUsage ->
            insertOrUpdateDataUsage(
                DataUsage
                    (radioDataUsage.wifiDataUsage, 0), completion
            )
        }
    }

    private class StoreRadioDataUsageAsyncTask(
        private val databaseService: DatabaseServiceContract,
        private val dataUsage: DataUsage,
        private val callback: () -> Unit
    ) :
        AsyncTask<Void, Void, Unit>() {
        override fun doInBackground(vararg params: Void?) {
            databaseService.insertOrUpdateDataUsage(dataUsage)
        }

        override fun onPostExecute(result: Unit) {
            callback.invoke()
        }
    }

    /**
     * This and the next two lookups call no completion when the genre no longer has a station of
     * this name (a refresh replaced its list), like searchStationsMediaItems.
     */
    fun fetchStationMediaItemForGenre(
        genreName: String,
        stationName: String,
        completion: (StationMediaItem) -> Unit

    ) {
        // When several stations share the name, the first one in the stored list is used.
        FetchStationListAsyncTask(databaseService, genreName) { stationsList ->
            val station = stationsList.firstOrNull { it.name == stationName } ?: return@FetchStationListAsyncTask
            completion.invoke(transformStationToStationMediaItem(genreName, station))

        }.execute()
    }

    fun fetchStationMediaItemAndMetaDataForGenre(
        genreName: String,
        stationName: String,
        completion: (StationMediaItem, MediaMetadataCompat) -> Unit

    ) {
        FetchStationListAsyncTask(databaseService, genreName) { stationsList ->
            val station = stationsList.firstOrNull { it.name == stationName } ?: return@FetchStationListAsyncTask
            completion.invoke(
                transformStationToStationMediaItem(genreName, station),
                transformStationToMediaMetaData(genreName, station)
            )
        }.execute()
    }

    fun fetchStationMediaMetaDataForGenre(
        genreName: String,
        stationName: String,
        completion: (MediaMetadataCompat) -> Unit
    ) {
        FetchStationListAsyncTask(databaseService, genreName) { stationsList ->
            val station = stationsList.firstOrNull { it.name == stationName } ?: return@FetchStationListAsyncTask
            completion.invoke(transformStationToMediaMetaData(genreName, station))
        }.execute()
    }

    fun fetchStationMediaMetaDataListForGenre(
        genreName: String,
        stationName: String,
        completion: (List<MediaMetadataCompat>) -> Unit
    ) {
        // Converts every station of the genre, so the result holds the metadata for the whole
        // list.
        FetchStationListAsyncTask(databaseService, genreName) { stationsList ->

            Log.d(TAG, "fetched stations list")
            completion.invoke(transformStationsToMediaMetaDataList(genreName, stationsList))
        }.execute()
    }

    /**
     * Reports progress with the start string, downloads the genre's stations and stores them as
     * received, without merging favorites. Completion receives the genre name and the complete
     * string only after the write.
     */
    private fun refreshStationList(
        genreName: String,
        progress: (String, Int) -> Unit,
        completion: (String, Int) -> Unit
    ) {
        // inform progress
        progress(genreName, R.string.station_update_start)
        // fetch the latest list of stations from the remote database
        webService.fetchStations(genreName) { stationList ->
            // save the latest list of stations to the local database
            StoreStationsAsyncTask(
                databaseService,
                genreName,
                stationList
            ) {
                completion.invoke(genreName, R.string.station_update_complete)
            }.execute()
        }
    }

    /**
     * Each genre becomes a browsable item whose media id and title are both the genre name, in
     * input order.
     */
    internal fun transformGenresToMediaList(genres: List<Genre>): MutableList<MediaBrowserCompat.MediaItem> {

        val mediaList: MutableList<MediaBrowserCompat.MediaItem> = arrayListOf()
        genres.forEach { genre ->

            val description = MediaDescriptionCompat.Builder()
                .setMediaId(genre.name)
                .setTitle(genre.name)
                .build()
            mediaList.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
        }
        return mediaList
    }

    private fun transformStationsToStationMediaItemList(
        genreName: String,
        stations: List<Station>,
        isFavoriteList: Boolean = false
    ):  List<StationMediaItem> {

        val mediaItemList = arrayListOf<StationMediaItem>()
        stations.forEach { station ->

            val stationMediaItem =
                transformStationToStationMediaItem(
                    genreName,
                    station,
                    isFavoriteList
                )
            mediaItemList.add(stationMediaItem)
        }
        return mediaItemList
    }

    /**
     * Needs at least one stream, and only the first is used for the bit rate, the id and the media
     * URI. For example, genre Jazz and station Blue give the id Jazz_^_Blue_^_ followed by the
     * stream URL. For a favorite list the id is FAVORITE_^_Jazz_^_Blue_^_ followed by the URL.
     */
    private fun transformStationToStationMediaItem(
        genreName: String,
        station: Station,
        isFavoriteList: Boolean = false
    ):  StationMediaItem {

        val iconUri = Uri.parse(station.thumbnailUrl)
        var bundle = Bundle()

        val stream = station.streams.first()

        bundle.putInt("bitRate", stream.bitRate)
        // This extra carries the station's own flag, which is independent of isFavoriteList.
        bundle.putBoolean("FAVORITE", station.favorite)
        bundle.putString("genre", genreName)

        val mediaId = if (isFavoriteList)
        "FAVORITE_^_$genreName" +
                "_^_${station.name}" +
                "_^_${stream.url}"
        else "${genreName}_^_${station.name}_^_${stream.url}"

        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(station.name)
            .setIconUri(iconUri)
            .setMediaUri(Uri.parse(stream.url))   // attach the station's stream to the media item
            .setExtras(bundle)                // add more meta data to the media item (like bit rate...)
            .build()

        // Station items are flagged playable, while genre items are browsable.
        return StationMediaItem(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
    }

    internal fun transformStationsToMediaMetaDataList(
        genreName: String,
        stations: List<Station>
    ): List<MediaMetadataCompat> {

        val mediaMetaDataList = arrayListOf<MediaMetadataCompat>()
        stations.forEach { station ->

            val mediaMetadataCompat =
                transformStationToMediaMetaData(
                    genreName,
                    station
                )
            mediaMetaDataList.add(mediaMetadataCompat)
        }
        return mediaMetaDataList
    }

    /**
     * Builds the media id like a non-favorite item, so a favorite list's items and their metadata
     * carry different ids. The station name fills both the album and the display title. The first
     * stream's URL and the thumbnail URL are stored as plain strings.
     */
    private fun transformStationToMediaMetaData(
        genreName: String,
        station: Station
    ): MediaMetadataCompat {

        val metaData = MediaMetadataCompat.Builder()

        val stream = station.streams.first()

        metaData.putString(
            MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
            genreName + "_^_" + station.name +
                "_^_" + stream.url
        )
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, station.name)
        metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station.name)
        metaData.putString(MediaMetadataCompat.METADATA_KEY_GENRE, genreName)
        metaData.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, stream.url)
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, station.thumbnailUrl)

        return metaData.build()
    }
}
