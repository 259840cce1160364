/*
 * Shows the user's favorite stations, grouped by genre, in a list, and passes taps and favorite
 * toggles to the host activity through StationListSceneContract. onCreate builds the view model
 * and adapter and watches the media session's now-playing and playback-state data so rows redraw
 * as playback changes. onCreateView then binds the adapter to the RecyclerView, and onStart loads
 * the favorites. Each load switches between the list and an empty-state label, and toggling a
 * favorite reloads the list.
 */
package com.brimevik.jpmediaplayer.scenes.favorite

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.FavoriteStationSelectionListener
import com.brimevik.jpmediaplayer.scenes.RecyclerViewItemClickListener
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import com.brimevik.jpmediaplayer.scenes.station.StationListSceneContract
import com.brimevik.jpmediaplayerservice.model.StationMediaItem

/**
 * Layouts in the fragment - fragment_favorite_station_list.xml
 */
class FavoriteListSceneFragment : Fragment(),
        RecyclerViewItemClickListener,
        FavoriteStationSelectionListener {

    /**
     * Set to the host in onAttach; while it is null, the safe calls below skip the callback.
     */
    private var stationListInteractionListener: StationListSceneContract? = null

    private lateinit var favoriteListViewModel: FavoriteListViewModel
    private lateinit var favoriteListAdapter: FavoriteListAdapter
    private lateinit var favoriteEmptyTextView: TextView
    private lateinit var favoriteStationListView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val applicationContext = AppInjector.providesApplicationContext()
        val mediaSessionConnection = AppInjector.providesMediaSessionConnection(applicationContext)
        (activity as MainSceneActivity).supportActionBar?.title = activity?.resources?.getString(R.string.favorite_screen_name)
        // Bound to this fragment through ViewModelProviders, so the same instance is returned for
        // as long as the fragment's scope lives; it is built with the provider AppInjector
        // supplies for the application context.
        favoriteListViewModel = ViewModelProviders.of(this, AppInjector.providesFavoriteListViewModel(applicationContext))
                .get(FavoriteListViewModel::class.java)

        favoriteListAdapter = FavoriteListAdapter(mediaSessionConnection, this, this)

        // Both observers follow this fragment's lifecycle and rebind every row whenever the
        // current item or the playback state changes.
        mediaSessionConnection.nowPlaying.observe(this, Observer {
            favoriteListAdapter.notifyDataSetChanged()
        })

        mediaSessionConnection.playbackState.observe(this, Observer {
            favoriteListAdapter.notifyDataSetChanged()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_favorite_station_list, container, false)
        favoriteEmptyTextView = view.findViewById(R.id.favoriteEmptyTextView)
        favoriteStationListView = view.findViewById(R.id.favoriteStationListView)
        favoriteStationListView.adapter = favoriteListAdapter
        favoriteStationListView.layoutManager = LinearLayoutManager(activity)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the host does not implement
        // StationListSceneContract, because clicks and favorite changes are sent only through it.
        if (context is StationListSceneContract) {
            stationListInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnFavoriteStationListInteractionListener")
        }
    }

    override fun onStart() {
        super.onStart()
        setHasOptionsMenu(true)
        // Loading here, after onCreateView, ensures that the lateinit views used by
        // fetchFavoriteStations are set, and it reloads each time the fragment starts again.
        fetchFavoriteStations()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides and disables the genre selection and search actions on this screen; findItem may
        // return null, and a missing item is then skipped.
        val menuItem = menu.findItem(R.id.genre_selection)
                ?.setVisible(false)
        menuItem?.setEnabled(false)
        val searchItem = menu.findItem(R.id.action_station_search)
                ?.setVisible(false)
        searchItem?.setEnabled(false)
    }

    override fun onItemClick(view: View, position: Int) {
        val stationMediaItem = favoriteListAdapter.stationAt(position)
        // stationAt can return null, and the click is then ignored.
        stationMediaItem?.let { stationListInteractionListener?.onStationSelected(stationMediaItem) }
    }

    override fun onStationFavoriteChanged(stationMediaItem: StationMediaItem) {
        // The host gets the item together with its own genre name; the reload after it keeps the
        // shown favorites in step with the change.
        stationListInteractionListener?.onStationFavoriteChanged(stationMediaItem, stationMediaItem.genreName)
        fetchFavoriteStations()
    }

    private fun fetchFavoriteStations() {
        // The callback gets favorites keyed by genre. An empty map hides the list and shows the
        // empty-state label. A non-empty map is handed to the adapter before the list is made
        // visible.
        favoriteListViewModel.fetchFavoriteStationsMetaItemList { genresStationsMediaItems ->
            if (genresStationsMediaItems.size > 0) {
                favoriteListAdapter.setFavorites(genresStationsMediaItems)
                favoriteEmptyTextView.visibility = View.GONE
                favoriteStationListView.visibility = View.VISIBLE
            } else {
                favoriteStationListView.visibility = View.GONE
                favoriteEmptyTextView.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = FavoriteListSceneFragment()
    }

}
