/*
 * Holds the MediaSessionConnection for the mini player, so its fragment reaches the session
 * through a ViewModel that its Factory builds with that connection.
 */
package com.brimevik.jpmediaplayer.scenes.player.mini

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brimevik.jpmediaplayer.utils.MediaSessionConnection

class MiniPlayerViewModel(
    val mediaSessionConnection: MediaSessionConnection
) : ViewModel() {

    /**
     * Factory for constructing [MiniPlayerViewModel] with parameter.
     */
    class Factory(private val mediaSessionConnection: MediaSessionConnection) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds a MiniPlayerViewModel, cast unchecked to T.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            MiniPlayerViewModel(mediaSessionConnection) as T
    }

}
