/*
 * Loads favorite stations from the media player repository, passing the favorites' metadata list
 * to the media session connection before giving the caller the stations grouped by genre.
 */
package com.brimevik.jpmediaplayer.scenes.favorite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.StationMediaItem
import com.brimevik.jpmediaplayerservice.service.JPMediaPlayerRepository
import com.brimevik.jpmediaplayerservice.service.di.Injection

class FavoriteListViewModel(private val mediaSessionConnection: MediaSessionConnection) : ViewModel() {

    private val repository : JPMediaPlayerRepository = Injection.providesMediaPlayerRepository()

    fun fetchFavoriteStationsMetaItemList(callback: (Map<Genre, List<StationMediaItem>>) -> Unit) {
        // The middle value is ignored, and the metadata update runs before the caller's callback.
        repository.fetchFavoriteStationMediaItemList { genresStationsMediaItems, _, favoritesMetaDataList ->
            mediaSessionConnection.updateFavoriteMetaDataList(favoritesMetaDataList)
            callback(genresStationsMediaItems)
        }
    }

    /**
     * Lets the provider build this model with a constructor argument; the cast is unchecked
     * because it returns a FavoriteListViewModel whatever class is asked for.
     */
    class Factory(private val mediaSessionConnection: MediaSessionConnection) :
            ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FavoriteListViewModel(mediaSessionConnection) as T
        }
    }
}
