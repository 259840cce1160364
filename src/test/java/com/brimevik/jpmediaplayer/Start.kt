package com.brimevik.jpmediaplayer

import androidx.fragment.app.DialogFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.radio.RadioStreamServer
import java.io.File

/**
 * The app's start under Robolectric (README): the radio stream stand-in on the port the sample
 * catalogue names (setting stream.port), the Firebase stand-in on stubs/catalogue.json (setting
 * catalogue), the bound service and the launcher activity; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // The default port must match the one named in the stream URLs of the sample catalogue.
        val streams = RadioStreamServer().start(System.getProperty("stream.port", "8765").toInt())
        try {
            val activity = AppHost.launch(File(System.getProperty("catalogue", "stubs/catalogue.json"))).get()
            // The result is ignored: the screen is printed whether or not a dialog appeared within
            // 3 s.
            AppHost.idle(3000) { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
            println("== ${activity.supportActionBar?.title}")
            activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { dialog ->
                println("-- dialog: " + AppHost.texts(dialog.dialog?.window?.decorView).joinToString(" | "))
            }
            println("-- screen: " + AppHost.texts(activity.window.decorView).joinToString(" | "))
            AppHost.tearDown()
        } finally {
            // This is in finally so the server stops even when launching or printing fails.
            streams.stop()
        }
    }
}
