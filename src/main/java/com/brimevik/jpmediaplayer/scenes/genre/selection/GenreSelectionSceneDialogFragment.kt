/*
 * Hosts the adapter in an AlertDialog that closes only through its buttons, and hands the checked
 * and unchecked genres to the host activity. Genres come from the view model's LiveData, observed
 * from onCreate, and each delivery is pushed into the adapter. Button handlers are attached in
 * onStart, once the dialog exists. They replace the default handling so that a press can keep the
 * dialog open.
 */
package com.brimevik.jpmediaplayer.scenes.genre.selection

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayerservice.model.Genre

class GenreSelectionSceneDialogFragment : DialogFragment() {

    private lateinit var genreSelectionSceneViewModel: GenreSelectionSceneViewModel
    private lateinit var genreSelectionChangeListener: OnGenreSelectionChangeListener
    /**
     * Created with the fragment, so onCreate can feed it before onCreateDialog attaches it to the
     * RecyclerView.
     */
    private val genreSelectionAdapter = GenreSelectionAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        genreSelectionSceneViewModel =
                ViewModelProviders.of(this).get(GenreSelectionSceneViewModel::class.java)
        val parent = activity
        // Assigned only when the host activity implements the interface; the Done handler calls
        // it.
        if (parent is OnGenreSelectionChangeListener) {
            genreSelectionChangeListener = parent
        }
        genreSelectionSceneViewModel.fetchGenres().observe(this,
                Observer<List<Genre>> { genres ->
                    genreSelectionAdapter.setGenreList(genres)
                })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        val builder = AlertDialog.Builder(activity!!)
        val layoutManager = LinearLayoutManager(activity)
        val recyclerView = RecyclerView(activity)
        recyclerView.adapter = genreSelectionAdapter
        recyclerView.layoutManager = layoutManager
        builder.setView(recyclerView)
                .setTitle(R.string.select_genres_dialog_title)
                .setCancelable(false)
                .setPositiveButton(R.string.done_button, null)
                .setNegativeButton(R.string.cancel_button, null)
        // Both the builder flag and the fragment flag are set, so back presses and outside touches
        // do not close the dialog.
        isCancelable = false
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        setupDialogButtonListeners()
    }

    private fun setupDialogButtonListeners() {
        // getButton returns the buttons only after the dialog is shown, which DialogFragment does
        // in super.onStart. Setting the button's own click listener bypasses AlertDialog's
        // automatic dismiss.
        val alertDialog = dialog as AlertDialog
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            // Done requires at least one checked genre. The sets are copied to lists before being
            // passed on.
            if(genreSelectionAdapter.countOfSelectedGenres() > 0) {
                val selectedGenres = genreSelectionAdapter.selectedGenres.toList()
                val removedGenres = genreSelectionAdapter.removedGenres.toList()
                genreSelectionChangeListener.onGenreSelectionChange(selectedGenres, removedGenres)
                alertDialog.dismiss()
            } else {
                Toast.makeText(activity,
                        R.string.genre_selection_error, Toast.LENGTH_LONG).show()
            }
        }
        val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener {
            // Cancelling is only allowed when at least one genre was selected before
            if(genreSelectionAdapter.countOfOriginalSelectedGenres() > 0) {
                alertDialog.dismiss()
            } else {
                Toast.makeText(activity,
                        R.string.genre_selection_error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
