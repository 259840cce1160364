/*
 * Exposes the genre list as LiveData taken straight from the repository that Injection provides,
 * with no caching here.
 */
package com.brimevik.jpmediaplayer.scenes.genre.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.service.di.Injection

class GenreSelectionSceneViewModel : ViewModel() {

    fun fetchGenres(): LiveData<List<Genre>> = Injection.providesMediaPlayerRepository().fetchGenres()
}
