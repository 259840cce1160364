package com.brimevik.jpmediaplayer

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayerservice.JPMediaPlayerBrowserService
import com.brimevik.jpmediaplayerservice.service.database.RadioRoomDatabase
import com.brimevik.jpmediaplayerservice.service.di.Injection
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.time.Duration

/**
 * Does the Android host's part for the start and the tests: points the Firebase stand-in at a
 * catalogue, builds the browser service and registers its binder for the browse intent (the system
 * server's job), launches the launcher activity, and runs the main looper.
 */
object AppHost {

    var service: ServiceController<JPMediaPlayerBrowserService>? = null

    /** Builds and binds the browser service on [catalogue], with the app's singletons reset. */
    fun bindService(catalogue: File): JPMediaPlayerBrowserService {
        System.setProperty("firebase.database.file", catalogue.absolutePath)
        // The app keeps these in statics, which outlive one Robolectric application.
        MediaSessionConnection::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Injection::class.java.getDeclaredField("mediaPlayerRepository").apply { isAccessible = true }.set(Injection, null)
        RadioRoomDatabase.close()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(JPMediaPlayerBrowserService::class.java).create()
        service = controller
        val binder = controller.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, JPMediaPlayerBrowserService::class.java), binder)
        return controller.get()
    }

    /** The app as Android starts it: the bound service, then the launcher activity. */
    fun launch(catalogue: File): ActivityController<MainSceneActivity> {
        bindService(catalogue)
        val activity = Robolectric.buildActivity(MainSceneActivity::class.java).setup()
        idle()
        return activity
    }

    /** Ends the service so its cast listener and player go with the test. */
    fun tearDown() {
        service?.destroy()
        service = null
    }

    /**
     * Runs the main looper, letting the clock and real time pass (AsyncTasks, the player's thread
     * and the stand-ins' answers), until [done] holds or [millis] of real time have gone by.
     */
    fun idle(millis: Long = 1500, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** The texts a user sees under [view], in screen order (checked boxes marked [x]). */
    fun texts(view: View?): List<String> {
        if (view == null || !view.isShown) return emptyList()
        return when (view) {
            is CheckBox -> listOf((if (view.isChecked) "[x] " else "[ ] ") + view.text)
            is TextView -> if (view.text.isNullOrEmpty()) emptyList() else listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
