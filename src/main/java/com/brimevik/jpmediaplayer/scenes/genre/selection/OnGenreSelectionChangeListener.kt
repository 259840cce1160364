/*
 * Callback the host activity implements to receive confirmed genre choices.
 */
package com.brimevik.jpmediaplayer.scenes.genre.selection

import com.brimevik.jpmediaplayerservice.model.Genre

interface OnGenreSelectionChangeListener {

    fun onGenreSelectionChange(selectedGenres: List<Genre>, removedGenres: List<Genre>)
}
