/*
 * Keeps the running application instance in a companion field during onCreate, so
 * applicationContext() can return its context statically; calling it before onCreate throws.
 */
package com.brimevik.jpmediaplayer.app

import android.content.Context

import com.brimevik.jpmediaplayerservice.app.JPMediaPlayerServiceApplication

class JPMediaPlayerApplication : JPMediaPlayerServiceApplication() {

    override fun onCreate() {
        super.onCreate()
        mediaPlayerApplication = this
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    companion object {
        private lateinit var mediaPlayerApplication: JPMediaPlayerApplication
        fun applicationContext(): Context {
            return mediaPlayerApplication.applicationContext
        }
    }

}
