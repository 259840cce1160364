/*
 * Asynchronous fetches of all genres and of one genre's stations, each delivering its list through
 * a callback rather than a return value.
 */
package com.brimevik.jpmediaplayerservice.service

import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.Station

interface WebServiceContract {
    fun fetchGenres(callback: (List<Genre>) -> Unit)
    fun fetchStations(genreName: String, callback: (List<Station>) -> Unit)
}
