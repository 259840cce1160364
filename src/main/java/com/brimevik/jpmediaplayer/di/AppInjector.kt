package com.brimevik.jpmediaplayer.di

import android.content.ComponentName
import android.content.Context

import com.brimevik.jpmediaplayer.app.JPMediaPlayerApplication
import com.brimevik.jpmediaplayer.scenes.favorite.FavoriteListViewModel
import com.brimevik.jpmediaplayer.scenes.main.MainSceneViewModel
import com.brimevik.jpmediaplayer.scenes.player.mini.MiniPlayerViewModel
import com.brimevik.jpmediaplayer.scenes.station.StationListSceneViewModel
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayer.utils.UserPreferenceRepository
import com.brimevik.jpmediaplayerservice.JPMediaPlayerBrowserService
import com.brimevik.jpmediaplayerservice.model.Genre

/**
 * Builds the connection, view model factories and repository for the UI classes without a DI
 * framework.
 */
object AppInjector {

    /**
     * Provide [MediaSessionConnection] object
     *
     * @param context context from ui classes
     */
    fun providesMediaSessionConnection(context: Context): MediaSessionConnection {
        // The ComponentName points the connection at JPMediaPlayerBrowserService in this app's
        // package.
        return MediaSessionConnection.getInstance(context,
                ComponentName(context, JPMediaPlayerBrowserService::class.java)
        )
    }

    /**
     * Provide [MainSceneViewModel] object
     *
     * @param context context from ui classes
     */
    fun providesMainSceneViewModel(context: Context): MainSceneViewModel.Factory {
        // Passing the application context keeps the connection from holding a reference to the
        // calling activity.
        val appContext = context.applicationContext
        val mediaSessionConnection = providesMediaSessionConnection(appContext)
        return MainSceneViewModel.Factory(mediaSessionConnection)
    }

    /**
     * Provide [StationListSceneViewModel] object
     *
     * @param context context from ui classes
     * @param selectedGenre selected station list [Genre]
     */
    fun providesStationListSceneViewModel(context: Context, selectedGenre: Genre): StationListSceneViewModel.Factory {
        // Unlike the main and mini player providers, this passes the caller's context through
        // unchanged.
        val mediaSessionConnection = providesMediaSessionConnection(context)
        return StationListSceneViewModel.Factory(selectedGenre, mediaSessionConnection)
    }

    /**
     * Provide [FavoriteListViewModel] object
     *
     * @param context context from ui classes
     */
    fun providesFavoriteListViewModel(context: Context): FavoriteListViewModel.Factory {
        // Passes the caller's context through unchanged, as the station list provider does.
        val mediaSessionConnection = providesMediaSessionConnection(context)
        return FavoriteListViewModel.Factory(mediaSessionConnection)
    }

    /**
     * Provide [MiniPlayerViewModel] object
     *
     * @param context context from ui classes
     */
    fun providesMiniPlayerSceneViewModel(context: Context): MiniPlayerViewModel.Factory {
        val appContext = context.applicationContext
        val mediaSessionConnection = providesMediaSessionConnection(appContext)
        return MiniPlayerViewModel.Factory(mediaSessionConnection)
    }

    /**
     * provide [UserPreferenceRepository] Object
     */
    fun providesUserPreferenceRepository(): UserPreferenceRepository {
        // Needs JPMediaPlayerApplication.onCreate to have run first, or the context lookup throws.
        return UserPreferenceRepository(providesApplicationContext())
    }

    /**
     * Provide [Context] object
     */
    fun providesApplicationContext(): Context {
        // Throws if the application instance has not been stored yet.
        return JPMediaPlayerApplication.applicationContext()
    }

}
