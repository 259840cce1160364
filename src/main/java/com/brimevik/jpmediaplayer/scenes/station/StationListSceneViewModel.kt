/*
 * Connects one genre's station list from the media browser connection to the fragment, passing
 * results as lists of StationMediaItem. fetchStations keeps the caller's callback and subscribes
 * under the genre name. Each children load is wrapped and sent to the callback stored most
 * recently. Search results use a separate callback slot. importStations asks the connection to
 * import the genre, then unsubscribes and subscribes again so the new children are delivered.
 */
package com.brimevik.jpmediaplayer.scenes.station

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaBrowserCompat.SearchCallback
import android.support.v4.media.MediaBrowserCompat.SubscriptionCallback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.StationMediaItem

class StationListSceneViewModel(
    private val selectedGenre: Genre,
    private val mediaSessionConnection: MediaSessionConnection
) : ViewModel() {

    /**
     * Only the latest callback is kept, because a later fetchStations replaces an earlier one.
     * Children that arrive while no callback is stored are dropped.
     */
    private var stationListCallback: ((List<StationMediaItem>) -> Unit)? = null
    private var searchStationCallback: ((List<StationMediaItem>) -> Unit)? = null

    private val subscriptionCallback = object : SubscriptionCallback() {

        override fun onChildrenLoaded(
            parentId: String,
            children: MutableList<MediaItem>
        ) {
            super.onChildrenLoaded(parentId, children)
            // Each browser MediaItem is wrapped in a StationMediaItem, keeping the order in which
            // the children arrived.
            val stationList = children.map { StationMediaItem(it) }
            stationListCallback?.invoke(stationList)
        }
    }

    private val searchCallback = object : SearchCallback() {
        override fun onSearchResult(query: String, extras: Bundle?, items: MutableList<MediaItem>) {
            super.onSearchResult(query, extras, items)
            val stationList = items.map { StationMediaItem(it) }
            searchStationCallback?.invoke(stationList)
        }
    }

    fun fetchStations(callback: (List<StationMediaItem>) -> Unit) {
        stationListCallback = callback
        // The genre name is used as the media parent id, and the same id must be passed to
        // unsubscribe.
        mediaSessionConnection.subscribe(selectedGenre.name, subscriptionCallback)
    }

    fun unSubscribeStations() {
        mediaSessionConnection.unsubscribe(selectedGenre.name, subscriptionCallback)
    }

    fun searchStation(queryString: String, callback: (List<StationMediaItem>) -> Unit) {
        searchStationCallback = callback
        mediaSessionConnection.search(queryString, searchCallback)
    }

    fun importStations(callback: (List<StationMediaItem>) -> Unit) {
        // Once the import finishes, the existing subscription is ended before a new one is made
        // with the caller's callback, so the reloaded children reach that callback.
        mediaSessionConnection.importStationsForGenre(selectedGenre.name) {
            unSubscribeStations()
            fetchStations(callback)
        }
    }

    /**
     * Passes the genre and the connection into the view model, which a no-argument factory cannot
     * do.
     */
    class Factory(
        private val selectedGenre: Genre,
        private val mediaSessionConnection: MediaSessionConnection
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return StationListSceneViewModel(selectedGenre, mediaSessionConnection) as T
        }
    }
}
