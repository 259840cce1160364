/*
 * Builds and hands out the objects of the media player service layer. The repository is made on
 * its first request from a Room database service and a Firebase web service, then cached and
 * returned on every later call. The other providers build a fresh object on each call, all
 * starting from the application context.
 */
package com.brimevik.jpmediaplayerservice.service.di

import android.content.Context
import com.brimevik.jpmediaplayerservice.app.JPMediaPlayerServiceApplication
import com.brimevik.jpmediaplayerservice.service.ConnectivityServiceContract
import com.brimevik.jpmediaplayerservice.service.JPMediaPlayerRepository
import com.brimevik.jpmediaplayerservice.service.config.JPMediaPlayerConfig
import com.brimevik.jpmediaplayerservice.service.database.RoomDatabaseService
import com.brimevik.jpmediaplayerservice.service.network.ConnectivityService
import com.brimevik.jpmediaplayerservice.service.network.FirebaseWebService

object Injection {

    private val TAG = this::class.java.name

    /**
     * Null until the first providesMediaPlayerRepository call, after which it holds the one
     * instance that method returns.
     */
    private var mediaPlayerRepository: JPMediaPlayerRepository? = null

    /**
     * Read on each providesDatabaseName call, so the file name follows the flag's value at that
     * moment.
     */
    var testing = false

    fun providesMediaPlayerRepository(): JPMediaPlayerRepository {
        // The return inside run leaves the function with the new repository after also has stored
        // it for later calls.
        return mediaPlayerRepository ?: run {
            val databaseService = RoomDatabaseService(providesApplicationContext())
            val webService = FirebaseWebService(providesMediaPlayerConfig())
            return JPMediaPlayerRepository(
                webService,
                databaseService
            ).also { mediaPlayerRepository = it }
        }
    }

    fun providesApplicationContext(): Context {
        return JPMediaPlayerServiceApplication.getApplicationContext()
    }

    fun providesMediaPlayerConfig(): JPMediaPlayerConfig {
        // The config is keyed by the app's package name and is built anew on each call.
        val applicationPackageName = providesApplicationContext().packageName
        return JPMediaPlayerConfig(applicationPackageName)
    }

    fun providesConnectivityService(): ConnectivityServiceContract {
        return ConnectivityService(providesApplicationContext())
    }

    fun providesDatabaseName(): String {
        return if (testing) "radio_apps_test.db" else "radio_apps.db"
    }
}
