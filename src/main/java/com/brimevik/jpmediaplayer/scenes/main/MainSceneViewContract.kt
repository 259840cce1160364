/*
 * Callbacks the main screen implements so its view model can refresh genres, report errors, and
 * show or hide the mini player.
 */
package com.brimevik.jpmediaplayer.scenes.main

interface MainSceneViewContract {
    fun refreshGenresList()
    fun showError(errorMessage: String)
    fun showError(resourceId: Int)
    fun showGenreSelection()
    fun showGenresList()
    fun showMiniPlayer(stationName: String)
    fun hideMiniPlayer()
}
