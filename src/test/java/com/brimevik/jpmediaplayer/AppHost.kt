package com.brimevik.jpmediaplayer

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayerservice.JPMediaPlayerBrowserService
import com.brimevik.jpmediaplayerservice.service.database.RadioRoomDatabase
import com.brimevik.jpmediaplayerservice.service.di.Injection
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/**
 * Does the Android host's part for the start and the tests: points the Firebase stand-in at a
 * catalogue, creates the manifest's content provider, builds the browser service and registers
 * its binder for the browse intent (the system server's job), launches the launcher activity, and
 * runs the main looper.
 */
object AppHost {

    /**
     * The service controller between bindService and tearDown; null when none is bound.
     */
    var service: ServiceController<JPMediaPlayerBrowserService>? = null

    /** Builds and binds the browser service on [catalogue], with the app's singletons reset. */
    fun bindService(catalogue: File): JPMediaPlayerBrowserService {
        System.setProperty("firebase.database.file", catalogue.absolutePath)
        // The app keeps these in statics, which outlive one Robolectric application.
        MediaSessionConnection::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Injection::class.java.getDeclaredField("mediaPlayerRepository").apply { isAccessible = true }.set(Injection, null)
        // Closed so this service opens its database in the current application rather than reusing
        // the last test's.
        RadioRoomDatabase.close()
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's content providers when the app starts.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        // create() runs onCreate only; the service is never started, just bound below.
        val controller = Robolectric.buildService(JPMediaPlayerBrowserService::class.java).create()
        service = controller
        // Registering this binder under the service's component makes MediaBrowserCompat's
        // bindService reach it.
        val binder = controller.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, JPMediaPlayerBrowserService::class.java), binder)
        return controller.get()
    }

    /** The app as Android starts it: the bound service, then the launcher activity. */
    fun launch(catalogue: File): ActivityController<MainSceneActivity> {
        bindService(catalogue)
        // setup() drives the activity to resumed; the idle lets its first loads finish.
        val activity = Robolectric.buildActivity(MainSceneActivity::class.java).setup()
        idle()
        return activity
    }

    /** A browser client of the bound service (as another app or a car would connect), connected. */
    fun connectBrowser(): MediaBrowserCompat {
        val app = RuntimeEnvironment.getApplication()
        val browser = MediaBrowserCompat(app, ComponentName(app, JPMediaPlayerBrowserService::class.java),
            MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        // The connection is asynchronous; if it never comes the browser is returned anyway, and
        // later calls on it fail.
        idle { browser.isConnected }
        return browser
    }

    /** The children [browser] is sent for [parentId] (empty when none came). */
    fun children(browser: MediaBrowserCompat, parentId: String): List<MediaBrowserCompat.MediaItem> {
        var items: List<MediaBrowserCompat.MediaItem>? = null
        browser.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
                items = children
            }
        })
        // Waits up to 3 s. The subscription outlives this call, so later updates land in items,
        // which nobody reads.
        idle(3000) { items != null }
        return items.orEmpty()
    }

    /** Counts, from now on, each time the service's session reports that it plays. */
    fun playingStates(): () -> Int {
        var count = 0
        // Needs bindService first; throws otherwise.
        MediaControllerCompat(RuntimeEnvironment.getApplication(), service!!.get().mediaSession.sessionToken)
            .registerCallback(object : MediaControllerCompat.Callback() {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                    if (state?.state == PlaybackStateCompat.STATE_PLAYING) count++
                }
            })
        // The count is read when the returned function is called, not when it is made.
        return { count }
    }

    /** Stops playback and ends the service, so its player, cast listener and database go with the test. */
    fun tearDown() {
        // Stops playback through the session callback, as a controller would, before the service
        // is destroyed.
        service?.get()?.mediaSessionCallback?.onStop()
        service?.destroy()
        service = null
        RadioRoomDatabase.close()
    }

    /**
     * Runs the main looper, letting the clock and real time pass (AsyncTasks, the player's thread
     * and the stand-ins' answers), until [done] holds or [millis] of real time have gone by.
     */
    fun idle(millis: Long = 1500, done: () -> Boolean = { false }): Boolean {
        // The deadline is wall-clock time, because idleFor moves only the looper's clock. Each
        // pass sleeps at least 10 ms, so the default 1500 ms allows at most 150 passes, about 3 s
        // of looper time.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            // Gives background threads real time to run.
            Thread.sleep(10)
        }
        // Checks once more, so a condition met during the last sleep still counts.
        return done()
    }

    /**
     * Writes a catalogue for the Firebase stand-in: each genre's stations, streaming from
     * [streamPort] at /<genre>/<station>, with bitrates 64, 128, 192... in list order.
     */
    fun catalogue(streamPort: Int, genres: Map<String, List<String>>, file: File = File.createTempFile("catalogue", ".json")): File {
        // Shape: indradio/v1 holds genres (a list) and stations (genre to s0, s1...). Spaces in
        // station names become underscores in the path, so Jazz's "Big Band" streams from
        // /Jazz/Big_Band.
        val stations = JSONObject()
        genres.forEach { (genre, names) ->
            val node = JSONObject()
            names.forEachIndexed { index, name ->
                val path = "$genre/${name.replace(' ', '_')}"
                // Index 0 gives key s0 and bitrate "64"; index 2 gives s2 and "192". Bitrates are
                // strings.
                node.put("s$index", JSONObject()
                    .put("name", name).put("source", "test")
                    .put("thumbnail_url", "http://127.0.0.1:$streamPort/thumbnails/$index.png")
                    .put("stream_info", JSONArray().put(JSONObject()
                        .put("bitrate", "${64 * (index + 1)}").put("data_format", "wav")
                        .put("stream_url", "http://127.0.0.1:$streamPort/$path").put("url_format", "direct"))))
            }
            stations.put(genre, node)
        }
        // Genres follow the map's iteration order, which mapOf keeps as written.
        val tree = JSONObject().put("genres", JSONArray(genres.keys.toList())).put("stations", stations)
        file.writeText(JSONObject().put("indradio", JSONObject().put("v1", tree)).toString())
        return file
    }

    /** Ticks [genres] in the open genre-selection dialog and presses Done. */
    fun selectGenres(activity: MainSceneActivity, vararg genres: String) {
        // Fails when no genre-selection dialog is attached.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("genre_selection") as DialogFragment).dialog as AlertDialog
        // Clicks each row's checkbox, not the row.
        genres.forEach { clickRow(find<RecyclerView>(dialog.window!!.decorView)!!, it, R.id.genreItemCheckBox) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(3000)
    }

    /** Launches the app on [catalogue], selects [genre] and opens its station list. */
    fun openGenre(catalogue: File, genre: String): MainSceneActivity {
        val activity = launch(catalogue).get()
        selectGenres(activity, genre)
        clickRow(activity.findViewById(R.id.genreListView), genre)
        return activity
    }

    /** Lays [list] out and clicks the row showing [text] (or that row's view [viewId]). */
    fun clickRow(list: RecyclerView, text: String, viewId: Int = View.NO_ID) {
        layout(list)
        // Only rows that have views are searched; throws NoSuchElementException when none shows
        // the text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
        (if (viewId == View.NO_ID) row else row.findViewById(viewId)).performClick()
        idle()
    }

    /** The rows of [list] as the texts each shows. */
    fun rows(list: RecyclerView): List<List<String>> {
        layout(list)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** The first view of type [T] under [view]. */
    inline fun <reified T : View> find(view: View): T? = views(view).filterIsInstance<T>().firstOrNull()

    /** [view] and every view under it. */
    fun views(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())

    private fun layout(view: View) {
        // 1080 px wide, up to 4000 px tall, so a RecyclerView makes views for every row of the
        // tests' short lists.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /** The texts a user sees under [view], in screen order (checked boxes marked [x]). */
    fun texts(view: View?): List<String> {
        // Hidden views and everything under them show nothing.
        if (view == null || !view.isShown) return emptyList()
        // CheckBox is tested before TextView because it is a TextView too.
        return when (view) {
            is CheckBox -> listOf((if (view.isChecked) "[x] " else "[ ] ") + view.text)
            is TextView -> if (view.text.isNullOrEmpty()) emptyList() else listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
