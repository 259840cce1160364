package com.brimevik.jpmediaplayer.scenes.genre.list

import androidx.lifecycle.ViewModel

import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.service.JPMediaPlayerRepository
import com.brimevik.jpmediaplayerservice.service.di.Injection

/**
 * ViewModel that provides the selected genres for the genre list
 */

class GenreListSceneViewModel() : ViewModel() {

    /**
     * Resolved once per ViewModel, so it survives configuration changes with the ViewModel.
     */
    private val repository: JPMediaPlayerRepository = Injection.providesMediaPlayerRepository()

    /**
     * Fetches the selected genres from the repository and passes them to the callback
     */

    fun fetchSelectedGenres(callback: (selectedGenres: List<Genre>) -> Unit) {
        // The callback is passed through as is; which thread it runs on is up to the repository.
        repository.fetchSelectedGenres(callback)
    }
}
