/*
 * Shows the stations of one genre as a single-column list in portrait or a two-column grid in
 * landscape, and passes row clicks and favorite toggles to the hosting activity through
 * StationListSceneContract. onCreate reads the genre from the arguments that newInstance stores
 * and builds the view model and adapter. It also redraws the adapter whenever the media session's
 * now-playing item or playback state changes. onStart asks the view model for the genre's
 * stations, and pull-to-refresh imports stations before loading them again. onDestroy ends the
 * subscription, and text typed in the search action filters the adapter.
 */
package com.brimevik.jpmediaplayer.scenes.station

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.FavoriteStationSelectionListener
import com.brimevik.jpmediaplayer.scenes.RecyclerViewItemClickListener
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.StationMediaItem

class StationListSceneFragment : Fragment(),
    RecyclerViewItemClickListener, FavoriteStationSelectionListener {

    /**
     * Each change in the search text filters the adapter's rows. Returning false from submit
     * leaves the submit to the search view's default handling.
     */
    private val searchQueryListener = object :
        SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean = false

        override fun onQueryTextChange(newText: String?): Boolean {
            stationListAdapter.filter.filter(newText)
            return false
        }
    }

    /**
     * Set in onCreate from the "genre" argument. The non-null cast there fails if the fragment was
     * not created through newInstance.
     */
    private lateinit var selectedGenre: Genre

    private lateinit var pullToRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var stationListAdapter: StationListAdapter
    private lateinit var stationListViewModel: StationListSceneViewModel
    private var recyclerViewState: Parcelable? = null

    /**
     * Holds the host context from onAttach, which throws unless the host implements the contract.
     */
    private var stationListInteractionListener: StationListSceneContract? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = AppInjector.providesApplicationContext()
        selectedGenre = arguments?.get("genre") as Genre
        (activity as MainSceneActivity).supportActionBar?.title = selectedGenre.name

        val mediaSessionConnection =
            AppInjector.providesMediaSessionConnection(context)
        // The factory from AppInjector supplies the genre. ViewModelProviders keeps one view model
        // per fragment across configuration changes.
        stationListViewModel = ViewModelProviders.of(
            this,
            AppInjector.providesStationListSceneViewModel(context, selectedGenre)
        )[StationListSceneViewModel::class.java]

        stationListAdapter =
            StationListAdapter(
                mediaSessionConnection,
                this,
                this
            )

        // Both observers redraw every row because a row's look depends on what is playing. They
        // are bound to the fragment's lifecycle, not the view's.
        mediaSessionConnection.nowPlaying.observe(this, Observer {
            stationListAdapter.notifyDataSetChanged()
        })

        mediaSessionConnection.playbackState.observe(this, Observer {
            stationListAdapter.notifyDataSetChanged()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_station_list, container, false)

        recyclerView = view.findViewById(R.id.stationListView)
        recyclerView.adapter = stationListAdapter
        // Orientation decides the layout. Portrait gives one column, and any other orientation
        // gives a grid of two columns.
        recyclerView.layoutManager = if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
            LinearLayoutManager(activity)
        } else {
            GridLayoutManager(activity, 2)
        }

        pullToRefresh = view.findViewById(R.id.pullToRefresh)
        // Pull-to-refresh runs importStations, and its callback turns the spinner off when the new
        // list arrives.
        pullToRefresh.setOnRefreshListener { importStations() }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casting the host to the contract here makes a missing implementation fail at attach time
        // instead of at the first click.
        stationListInteractionListener = if (context is StationListSceneContract) {
            context
        } else {
            throw RuntimeException(context.toString() + " must implement OnStationListInteractionListener")
        }
    }

    override fun onStart() {
        super.onStart()
        // Each time the fragment starts, the stored callback is replaced and the genre is
        // subscribed again. The subscription is only ended in onDestroy.
        fetchStations()
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        stationListViewModel.unSubscribeStations()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the genre picker while this list is shown and enables the station search action.
        menu.findItem(R.id.genre_selection)?.setVisible(false)?.isEnabled = false
        menu.findItem(R.id.action_station_search)?.setVisible(true)?.isEnabled = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_station_search) {
            (item.actionView as SearchView).setOnQueryTextListener(searchQueryListener)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun fetchStations() {
        // The result replaces the adapter's list. When a saved scroll state exists, it is
        // reapplied to the list's layout manager after the new rows are set.
        stationListViewModel.fetchStations {
            stationListAdapter.setStationList(it)
            recyclerViewState?.let {
                requireView().findViewById<RecyclerView>(R.id.stationListView).layoutManager?.onRestoreInstanceState(
                    recyclerViewState
                )
            }
        }
    }

    private fun importStations() {
        stationListViewModel.importStations {
            stationListAdapter.setStationList(it)
            recyclerViewState?.let {
                requireView().findViewById<RecyclerView>(R.id.stationListView).layoutManager?.onRestoreInstanceState(
                    recyclerViewState
                )
            }
            // Runs only after the reloaded list arrives, so the spinner stays on during the import
            // and the resubscription.
            pullToRefresh.isRefreshing = false
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // stationAt gives null for a position with no station, and then nothing is sent to the
        // host.
        stationListAdapter.stationAt(position)?.let {
            stationListInteractionListener?.onStationSelected(it)
        }
    }

    override fun onStationFavoriteChanged(stationMediaItem: StationMediaItem) {
        // Forwards the station together with its own genre name, then redraws all rows so the
        // favorite marker shows the change.
        stationListInteractionListener?.onStationFavoriteChanged(
            stationMediaItem,
            stationMediaItem.genreName
        )
        stationListAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(genre: Genre): StationListSceneFragment {
            val fragment = StationListSceneFragment()
            val args = Bundle()
            args.putParcelable("genre", genre)
            fragment.arguments = args
            return fragment
        }
    }
}
