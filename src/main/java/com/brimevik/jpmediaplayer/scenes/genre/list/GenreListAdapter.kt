/*
 * Holds its own copy of the genres and binds each genre's name and station count into a row
 * inflated from genre_list_item. setGenreList replaces that copy and redraws all rows, and genreAt
 * reads it by position. Each holder handles its row's clicks and reports the position to the
 * adapter's listener.
 */
package com.brimevik.jpmediaplayer.scenes.genre.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.scenes.RecyclerViewItemClickListener
import com.brimevik.jpmediaplayerservice.model.Genre

/**
 * Adapts the genre list for display and forwards item clicks to the listener
 */

class GenreListAdapter(private val genreItemClickListener: RecyclerViewItemClickListener) :
    RecyclerView.Adapter<GenreListAdapter.GenreListViewHolder>() {

    /**
     * The adapter owns this list, and setGenreList copies the given elements into it, so later
     * changes to the caller's list do not show until the next call.
     */
    private val genresList: MutableList<Genre> = mutableListOf()

    override fun getItemCount(): Int = genresList.size

    override fun onBindViewHolder(holder: GenreListViewHolder, position: Int) {
        genresList[position].let {
            holder.genreNameTextView.text = it.name
            holder.stationCountTextView.text = it.stationCount.toString()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GenreListViewHolder {
        val viewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.genre_list_item, parent, false)
        return GenreListViewHolder(viewItem, genreItemClickListener)
    }

    /**
     * Replaces the adapter data with the given genres
     */

    fun setGenreList(genres: List<Genre>) {
        genresList.clear()
        genresList.addAll(genres)
        notifyDataSetChanged()
    }

    /**
     * Returns the genre at the given position, or null if it is out of range
     */

    fun genreAt(position: Int): Genre? {
        // The bounds check turns a stale position, such as -1 for a removed row, into null instead
        // of an exception.
        return if (position >= 0 && position < genresList.size) {
            genresList[position]
        } else null
    }

    class GenreListViewHolder(
        itemView: View,
        val itemClickListener: RecyclerViewItemClickListener
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * The !! fails at row creation if genre_list_item lacks this id.
         */
        val genreNameTextView: TextView =
            itemView.findViewById<TextView>(R.id.genreNameTextView)!!

        val stationCountTextView: TextView =
            itemView.findViewById<TextView>(R.id.stationCountTextView)!!

        override fun onClick(view: View) {
            // Passes the holder's current position, which can be -1 for a removed row; genreAt
            // handles that.
            itemClickListener.onItemClick(view, adapterPosition)
        }
    }
}
