/*
 * Callback that receives a station whose favorite flag has just changed.
 */
package com.brimevik.jpmediaplayer.scenes

import com.brimevik.jpmediaplayerservice.model.StationMediaItem

interface FavoriteStationSelectionListener {
    fun onStationFavoriteChanged(stationMediaItem: StationMediaItem)
}
