/*
 * Sits between the main screen and the media session, so the screen can run playback and genre
 * choices without touching the player directly. Genre and favourite changes go to the repository,
 * and the screen is told to refresh through callbacks. Playback commands go to the media session's
 * transport controls, after a check of the current metadata and playback state. A
 * shared-preference listener sends every settings change to the session. Register and unregister
 * should be called in pairs with the same context.
 */
package com.brimevik.jpmediaplayer.scenes.main

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayer.utils.NOTHING_PLAYING
import com.brimevik.jpmediaplayer.utils.UserPreferenceRepository
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.StationMediaItem
import com.brimevik.jpmediaplayerservice.service.ConnectivityServiceContract
import com.brimevik.jpmediaplayerservice.service.JPMediaPlayerRepository
import com.brimevik.jpmediaplayerservice.service.di.Injection

class MainSceneViewModel(
    val mediaSessionConnection: MediaSessionConnection
) : ViewModel() {

    /**
     * Every view call uses a safe call, so while no view is attached the results are dropped
     * without error.
     */
    var mainView: MainSceneViewContract? = null

    private val repository: JPMediaPlayerRepository = Injection.providesMediaPlayerRepository()

    private val userPreferenceRepository: UserPreferenceRepository =
        AppInjector.providesUserPreferenceRepository()

    private val connectivityService: ConnectivityServiceContract =
        Injection.providesConnectivityService()

    private var sharedPreferenceChangeListener: SharedPreferenceChangeListener? = null

    companion object {
        private val TAG = MainSceneViewModel::class.java.simpleName
    }

    /**
     * The genre list is always shown; the selection screen is added on top only when no genre has
     * been selected yet.
     */
    fun validateDatabase() {
        repository.fetchSelectedGenres() { selectedGenres ->
            if (selectedGenres.isEmpty()) {
                mainView?.showGenresList()
                mainView?.showGenreSelection()
            } else {
                mainView?.showGenresList()
            }
        }
    }

    fun updateStations(
        selected: List<Genre>,
        unSelected: List<Genre>
    ) {
        // The callbacks are nested so that genres are unselected only after the selected ones are
        // saved, and the view refreshes only after both writes finish.
        repository.updateGenresAsSelected(selected) {
            repository.updateGenresAsUnSelected(unSelected) {
                mainView?.refreshGenresList()
            }
        }
    }

    fun updateFavoriteStation(genreName: String, stationMediaItem: StationMediaItem) {
        // The completion callback is empty, so the view is not refreshed after a favourite is
        // saved.
        repository.updateFavoriteStation(genreName, stationMediaItem) {}
    }

    fun playStation(station: StationMediaItem) {
        // Without a reachable network, nothing is sent to the session and only an error message is
        // shown.
        if (connectivityService.isNetworkReachable()) {
            val nowPlaying = mediaSessionConnection.nowPlaying.value
            // Buffering counts as playing, and the result is null when the session has reported no
            // state yet.
            val isPlaying = mediaSessionConnection.playbackState.value?.let { playbackState ->
                playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING
            }
            // Skip restarting the station that is already playing
            nowPlaying?.let { currentlyPlaying ->
                if (isPlaying != null && isPlaying &&
                    currentlyPlaying.getString(METADATA_KEY_DISPLAY_TITLE) == station.stationName &&
                    Uri.parse(currentlyPlaying.getString(METADATA_KEY_MEDIA_URI)) == station.mediaUri
                ) return
            }
            mediaSessionConnection.transportControls.playFromMediaId(station.mediaId, null)
            // The mini player is shown as soon as play is requested, before the session confirms
            // that playback started.
            mainView?.showMiniPlayer(station.stationName)
        } else {
            mainView?.showError(R.string.preferred_network_not_available)
        }
    }

    fun showOrHideMiniPlayer() {
        val currentlyPlaying = mediaSessionConnection.nowPlaying.value
        // Anything other than the NOTHING_PLAYING sentinel counts as possible content; the mini
        // player stays visible only while that content is buffering or playing.
        if (currentlyPlaying != NOTHING_PLAYING) {
            val isPlaying = mediaSessionConnection.playbackState.value?.let { playbackState ->
                playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING
            }
            if (isPlaying != null && isPlaying) {
                mainView?.showMiniPlayer(currentlyPlaying!!.getString(METADATA_KEY_DISPLAY_TITLE))
                return
            }
        }

        mainView?.hideMiniPlayer()
    }

    fun togglePlayback() {
        val currentlyPlaying = mediaSessionConnection.nowPlaying.value
        currentlyPlaying?.let {
            val isPlaying = mediaSessionConnection.playbackState.value?.let { playbackState ->
                playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING }
            // Playback is stopped rather than paused when it is buffering or playing; otherwise,
            // including when no state is known, play is requested.
            if (isPlaying != null && isPlaying ) {
                mediaSessionConnection.transportControls.stop()
            } else {
                mediaSessionConnection.transportControls.play()
            }
        }
    }

    fun registerForPreferenceChange(context: Context) {
        // The listener is kept in a field because Android's SharedPreferences does not hold
        // listeners strongly, and unregistering needs this same instance.
        sharedPreferenceChangeListener = SharedPreferenceChangeListener(context)
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    fun unRegisterPreferenceChange(context: Context) {
        // Nothing happens if registration never ran; the stored listener is not cleared
        // afterwards.
        sharedPreferenceChangeListener?.let {
            PreferenceManager.getDefaultSharedPreferences(context)
                .unregisterOnSharedPreferenceChangeListener(it)
        }
    }

    inner class SharedPreferenceChangeListener(val context: Context) :
        SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // The changed key is ignored, and the whole current preference is sent again on any
            // change.
            updateUserPreference()
        }
    }

    fun updateUserPreference() {
        // The repository is read afresh on each call, so the session always gets the latest stored
        // values.
        val userPreference = userPreferenceRepository.userPreference
        mediaSessionConnection.updateUserPreference(userPreference)
    }

    fun getSleepTimerValue(callback: (Long) -> Unit) {
        mediaSessionConnection.getSleepTimerValue {
            // The session's value is passed straight to the caller's callback without change.
            callback(it)
        }
    }

    class Factory(
        private val mediaSessionConnection: MediaSessionConnection
    ) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("unchecked_cast")
        override fun <T : ViewModel?> create(modelClass: Class<T>) =
            MainSceneViewModel(mediaSessionConnection) as T
    }
}
