package com.brimevik.jpmediaplayer.scenes.genre.list

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.scenes.RecyclerViewItemClickListener
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity
import com.brimevik.jpmediaplayerservice.model.Genre

/**
 * Handles User interactions and display of the list of selected genres
 */

class GenreListSceneFragment : Fragment(), RecyclerViewItemClickListener {

    /**
     * Created with the fragment, so it outlives recreated views and keeps its data across
     * onCreateView calls.
     */
    private var genreListAdapter = GenreListAdapter(this)

    private lateinit var genreListRecyclerView: RecyclerView
    private lateinit var genreListSceneViewModel: GenreListSceneViewModel
    private var recyclerViewState: Parcelable? = null
    private var genreListListener: OnGenreListInteractionListener? = null

    interface OnGenreListInteractionListener {
        fun onGenreSelected(genre: Genre)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as MainSceneActivity).supportActionBar?.title =
            activity?.resources?.getString(R.string.app_name)
        genreListSceneViewModel =
            ViewModelProviders.of(this).get(
                GenreListSceneViewModel::class.java
            )
        // Held until onStart, since the layout manager does not exist yet and the list is still
        // empty.
        recyclerViewState = savedInstanceState?.getParcelable("genre_list_state")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_genre_list, container, false)
        // The layout must contain a RecyclerView with this id, or the assignment throws.
        genreListRecyclerView = view.findViewById(R.id.genreListView)
        with(genreListRecyclerView) {
            adapter = genreListAdapter
            layoutManager = LinearLayoutManager(activity)
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; failing fast here beats a silent no-op on
        // every click.
        if (context is OnGenreListInteractionListener) {
            genreListListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnGenreListInteractionListener")
        }
    }

    override fun onStart() {
        super.onStart()
        // Genres are refetched on every start so changes made on other screens show up on return.
        refreshGenres()
        if (null !== recyclerViewState) {
            // Restores the scroll position right after asking for data; if the callback fills the
            // list later, the restore may apply to a shorter list. It is restored once, so a later
            // start keeps where the user scrolled.
            genreListRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
            recyclerViewState = null
        }
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A fragment restored in the back stack never made its view; it keeps the state it was
        // given.
        outState.putParcelable(
            "genre_list_state",
            if (::genreListRecyclerView.isInitialized) genreListRecyclerView.layoutManager?.onSaveInstanceState()
            else recyclerViewState
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference avoids keeping the detached activity alive; clicks after this do
        // nothing.
        genreListListener = null
    }

    override fun onItemClick(view: View, position: Int) {
        // Null positions are ignored rather than crashing on a stale click.
        genreListAdapter.genreAt(position)?.let {
            genreListListener?.onGenreSelected(it)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Both calls are chained off findItem so a menu without either item is simply skipped.
        menu.findItem(R.id.genre_selection)?.setVisible(true)?.setEnabled(true)
        menu.findItem(R.id.action_station_search)?.setVisible(false)?.setEnabled(false)
    }

    /**
     * Fetches the selected genres and shows them in the list
     */

    fun refreshGenres() {
        genreListSceneViewModel.fetchSelectedGenres { selectedGenres ->
            genreListAdapter.setGenreList(selectedGenres)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): GenreListSceneFragment {
            return GenreListSceneFragment()
        }
    }
}
