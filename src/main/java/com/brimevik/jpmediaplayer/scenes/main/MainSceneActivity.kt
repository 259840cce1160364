/*
 * Ties the main screen to MainSceneViewModel: onCreate obtains the view model, sets this activity
 * as its view, registers for preference changes, then watches the media session connection. Each
 * time the connection reports connected, the user preference is pushed and the root media id is
 * subscribed, and each delivery of the root's children triggers database validation.
 * Playback-state and now-playing changes ask the view model to show or hide the mini player. The
 * view model calls back through the view-contract methods, fragment and dialog callbacks are
 * forwarded to it, and onDestroy undoes the onCreate setup in reverse order.
 */
package com.brimevik.jpmediaplayer.scenes.main

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.SleepTimerSelectionListener
import com.brimevik.jpmediaplayer.scenes.favorite.FavoriteListSceneFragment
import com.brimevik.jpmediaplayer.scenes.genre.list.GenreListSceneFragment
import com.brimevik.jpmediaplayer.scenes.genre.selection.GenreSelectionSceneDialogFragment
import com.brimevik.jpmediaplayer.scenes.genre.selection.OnGenreSelectionChangeListener
import com.brimevik.jpmediaplayer.scenes.player.mini.MiniPlayerFragment
import com.brimevik.jpmediaplayer.scenes.settings.SettingsFragment
import com.brimevik.jpmediaplayer.scenes.settings.network.DataUsageSettingsDialog
import com.brimevik.jpmediaplayer.scenes.station.StationListSceneContract
import com.brimevik.jpmediaplayer.scenes.station.StationListSceneFragment
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.StationMediaItem

/**
 * Launcher activity: hosts the genre list, station list, favorites and settings fragments in its
 * content area, the mini player below it, and the genre-selection, data-usage and sleep-timer
 * dialogs.
 */
class MainSceneActivity : AppCompatActivity(),
    MainSceneViewContract,
    GenreListSceneFragment.OnGenreListInteractionListener,
    StationListSceneContract,
    OnGenreSelectionChangeListener,
    SleepTimerSelectionListener {

    /**
     * Assigned in onCreate before any observer is attached, so every callback below can use it;
     * the view model instance survives recreation while this activity is new each time.
     */
    private lateinit var mainSceneViewModel: MainSceneViewModel

    /**
     * Root id subscribed to, kept so onDestroy can unsubscribe without asking the browser again.
     */
    private var subscribedRootId: String? = null

    /**
     * Kept in a field because unsubscribe in onDestroy needs the same callback object that was
     * passed to subscribe.
     */
    private val rootSubscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        // The children themselves are ignored; their arrival only marks the moment to validate.
        override fun onChildrenLoaded(
            parentId: String,
            children: MutableList<MediaBrowserCompat.MediaItem>
        ) {
            // On a first run the service has loaded the catalogue's genres by now.
            mainSceneViewModel.validateDatabase()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_scene)

        // ViewModelProviders returns the existing view model after a configuration change, so
        // mainView and the preference registration are renewed for each new activity.
        mainSceneViewModel = ViewModelProviders.of(this, AppInjector.providesMainSceneViewModel(this))
            .get(MainSceneViewModel::class.java)
        mainSceneViewModel.mainView = this
        mainSceneViewModel.registerForPreferenceChange(this)

        val mediaSessionConnection = mainSceneViewModel.mediaSessionConnection
        // The observer runs only while this activity is started; a null or false value does
        // nothing, and each reconnect subscribes again and overwrites subscribedRootId.
        mediaSessionConnection.isConnected.observe(this, Observer { connected ->
            if (connected == true) {
                mainSceneViewModel.updateUserPreference()
                // also subscribes with the id and still returns it, so the field holds exactly the
                // id that was subscribed.
                subscribedRootId = mediaSessionConnection.rootMediaId.also {
                    mediaSessionConnection.subscribe(it, rootSubscriptionCallback)
                }
            }
        })
        // A change to either the playback state or the current item re-runs the same show-or-hide
        // decision in the view model.
        mediaSessionConnection.playbackState.observe(this, Observer {
            mainSceneViewModel.showOrHideMiniPlayer()
        })
        mediaSessionConnection.nowPlaying.observe(this, Observer {
            mainSceneViewModel.showOrHideMiniPlayer()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribedRootId?.let {
            mainSceneViewModel.mediaSessionConnection.unsubscribe(it, rootSubscriptionCallback)
        }
        mainSceneViewModel.unRegisterPreferenceChange(this)
        // Cleared so the view model, which outlives this activity, keeps no reference to a
        // destroyed activity.
        mainSceneViewModel.mainView = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Items not handled here (the station search) fall through to the fragments.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled items end at return true; the else branch returns early with the superclass
        // result.
        when (item.itemId) {
            R.id.genre_selection -> showGenreSelection()
            R.id.action_favorites -> replaceContent(FavoriteListSceneFragment.newInstance())
            R.id.action_settings -> replaceContent(SettingsFragment.newInstance())
            R.id.action_data_usage -> DataUsageSettingsDialog(mainSceneViewModel.mediaSessionConnection)
                .show(supportFragmentManager, DATA_USAGE_TAG)
            R.id.action_sleep_timer -> showSleepTimerDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // MainSceneViewContract

    override fun refreshGenresList() {
        (supportFragmentManager.findFragmentByTag(GENRE_LIST_TAG) as? GenreListSceneFragment)?.refreshGenres()
    }

    /**
     * The view model can report either a ready message or a string resource id; both show as a
     * long toast.
     */
    override fun showError(errorMessage: String) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
    }

    override fun showError(resourceId: Int) {
        Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show()
    }

    override fun showGenreSelection() {
        // A recreated activity gets the open dialog back from the fragment manager.
        if (supportFragmentManager.findFragmentByTag(GENRE_SELECTION_TAG) == null) {
            GenreSelectionSceneDialogFragment().show(supportFragmentManager, GENRE_SELECTION_TAG)
        }
    }

    override fun showGenresList() {
        // The list may already be there (recreated activity, or held in the back stack).
        if (supportFragmentManager.findFragmentByTag(GENRE_LIST_TAG) == null) {
            // replace swaps whatever fragment is in the container, the transaction is not added to
            // the back stack, and commitAllowingStateLoss lets this run even after the state was
            // saved.
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, GenreListSceneFragment.newInstance(), GENRE_LIST_TAG)
                .commitAllowingStateLoss()
        }
    }

    override fun showMiniPlayer(stationName: String) {
        // The mini player shows the station from the session's metadata itself. Committed now so
        // a second call right after finds the fragment instead of adding another.
        val miniPlayer = supportFragmentManager.findFragmentByTag(MiniPlayerFragment.TAG)
        // One transaction either adds the fragment the first time or shows it again after
        // hideMiniPlayer hid it.
        val transaction = supportFragmentManager.beginTransaction()
        if (miniPlayer == null) {
            transaction.add(R.id.miniPlayerContainer, MiniPlayerFragment(), MiniPlayerFragment.TAG)
        } else {
            transaction.show(miniPlayer)
        }
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Does nothing if the mini player was never added; hiding keeps the fragment so showMiniPlayer
     * can show it again.
     */
    override fun hideMiniPlayer() {
        supportFragmentManager.findFragmentByTag(MiniPlayerFragment.TAG)?.let {
            supportFragmentManager.beginTransaction().hide(it).commitNowAllowingStateLoss()
        }
    }

    // Fragment and dialog callbacks

    override fun onGenreSelected(genre: Genre) {
        // Goes on the back stack through replaceContent, so back returns to the genre list.
        replaceContent(StationListSceneFragment.newInstance(genre))
    }

    /**
     * These callbacks pass the user's choice straight to the view model, which does the work.
     */
    override fun onStationSelected(station: StationMediaItem) {
        mainSceneViewModel.playStation(station)
    }

    override fun onStationFavoriteChanged(station: StationMediaItem, genreName: String) {
        mainSceneViewModel.updateFavoriteStation(genreName, station)
    }

    override fun onGenreSelectionChange(selectedGenres: List<Genre>, removedGenres: List<Genre>) {
        mainSceneViewModel.updateStations(selectedGenres, removedGenres)
    }

    /**
     * timerValue is in minutes (0 turns the timer off); the service takes seconds.
     */
    override fun onSleepTimerSelection(timerValue: Long) {
        // For example, 15 minutes becomes 900 seconds, and 0 stays 0.
        mainSceneViewModel.mediaSessionConnection.updateSleepTimer(timerValue * 60)
    }

    /**
     * Replaces the content area; back returns to the previous screen.
     */
    private fun replaceContent(fragment: Fragment) {
        // Uses commit, so calling this after onSaveInstanceState throws IllegalStateException,
        // unlike the other transactions here.
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun showSleepTimerDialog() {
        // Asks for the seconds left on the current timer first, so the dialog title can show them.
        mainSceneViewModel.getSleepTimerValue { seconds ->
            // The answer may arrive on another thread.
            runOnUiThread {
                val title = if (seconds > 0) {
                    // For example, 905 seconds gives 15 minutes and 5 seconds for the format; any
                    // value of 0 or less shows the off title.
                    getString(R.string.sleep_timer_time_left, seconds / 60, seconds % 60)
                } else {
                    getString(R.string.sleep_timer_off)
                }
                // The chosen row is turned into minutes by SLEEP_TIMER_MINUTES, e.g. row 2 gives
                // 30 minutes, which onSleepTimerSelection sends as 1800 seconds.
                AlertDialog.Builder(this)
                    .setTitle(title)
                    .setItems(R.array.sleep_timer_choices) { _, which ->
                        onSleepTimerSelection(SLEEP_TIMER_MINUTES[which])
                    }
                    .show()
            }
        }
    }

    companion object {
        /**
         * Tags used to find the genre list, genre selection and data-usage fragments again in the
         * fragment manager.
         */
        private const val GENRE_LIST_TAG = "genre_list"
        private const val GENRE_SELECTION_TAG = "genre_selection"
        private const val DATA_USAGE_TAG = "data_usage"

        /**
         * Minutes for each row of R.array.sleep_timer_choices, in the same order.
         */
        private val SLEEP_TIMER_MINUTES = longArrayOf(0, 15, 30, 60)
    }
}
