/*
 * Shows genres as a checkbox list and tracks the user's choices in two sets that survive each
 * reload of the list. setGenreList seeds the sets from each genre's selected flag, and each
 * checkbox click moves its genre between them. The dialog reads the sets and counts when a button
 * is pressed.
 */
package com.brimevik.jpmediaplayer.scenes.genre.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayerservice.model.Genre

class GenreSelectionAdapter : RecyclerView.Adapter<GenreSelectionAdapter.GenreSelectionViewHolder>() {

    /**
     * Backing list for the rows, replaced on each setGenreList call. Its selected flags reflect
     * the loaded data, not the user's clicks.
     */
    private var originalGenres = mutableListOf<Genre>()
    var selectedGenres = mutableSetOf<Genre>()
    var removedGenres = mutableSetOf<Genre>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreSelectionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.genre_selection_item, parent, false)
        return GenreSelectionViewHolder(view)
    }

    override fun getItemCount(): Int = originalGenres.size

    override fun onBindViewHolder(holder: GenreSelectionViewHolder, position: Int) {
        val genre = originalGenres[position]
        holder.checkBox.isChecked = selectedGenres.contains(genre)
        holder.genreNameTextView.text = genre.name
        // Each click moves the genre from one set to the other, so a genre is never in both at
        // once.
        holder.checkBox.setOnClickListener {
            if(holder.checkBox.isChecked) {
                selectedGenres.add(genre)
                removedGenres.remove(genre)
            } else {
                removedGenres.add(genre)
                selectedGenres.remove(genre)
            }
            holder.checkBox.isChecked = selectedGenres.contains(genre)
        }
    }

    /**
     * Existing entries in selectedGenres and removedGenres are kept, not cleared, so a second
     * delivery of genres keeps the user's earlier choices.
     */
    fun setGenreList(genres: List<Genre>) {
        originalGenres.clear()
        for(genre in genres) {
            // Earlier clicks win here. A genre flagged selected that the user unchecked stays in
            // removedGenres. A genre the user checked but the data does not flag is not added to
            // removedGenres.
            if(genre.selected && genre !in removedGenres) {
                selectedGenres.add(genre)
            } else if(genre !in selectedGenres) {
                removedGenres.add(genre)
            }
            originalGenres.add(genre)
        }
        notifyDataSetChanged()
    }

    /**
     * Counts against the loaded flags, so this is zero until the first delivery and ignores
     * clicks.
     */
    fun countOfOriginalSelectedGenres() = originalGenres.count { it.selected }
    fun countOfSelectedGenres() = selectedGenres.size

    class GenreSelectionViewHolder constructor(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        val genreNameTextView: TextView = itemView.findViewById(R.id.genreNameTextView)
        val checkBox: CheckBox = itemView.findViewById(R.id.genreItemCheckBox)
    }
}
