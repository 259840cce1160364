/*
 * Callbacks for choosing a station and for a favorite change, with its genre.
 */
package com.brimevik.jpmediaplayer.scenes.station

import com.brimevik.jpmediaplayerservice.model.StationMediaItem

interface StationListSceneContract {
    fun onStationSelected(station: StationMediaItem)
    fun onStationFavoriteChanged(station: StationMediaItem, genreName: String)
}
