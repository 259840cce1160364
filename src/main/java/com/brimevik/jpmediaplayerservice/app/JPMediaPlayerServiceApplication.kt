/*
 * Stores the running instance in a static field during onCreate so that getApplicationContext can
 * return the app context from any code. Calling it before onCreate has run throws, because the
 * lateinit field is still unset.
 */
package com.brimevik.jpmediaplayerservice.app

import android.content.Context

import androidx.multidex.MultiDexApplication

open class JPMediaPlayerServiceApplication : MultiDexApplication() {

    private val TAG = JPMediaPlayerServiceApplication::class.java.name

    override fun onCreate() {
        super.onCreate()
        mediaPlayerServiceApplication = this
    }

    companion object {
        private lateinit var mediaPlayerServiceApplication: JPMediaPlayerServiceApplication
        fun getApplicationContext(): Context = mediaPlayerServiceApplication.applicationContext!!
    }

}
