/*
 * Shows station rows in a RecyclerView, marks the row the media session reports as playing or
 * buffering, and supports filtering by name and toggling favorites. setStationList fills both the
 * shown list and an unfiltered copy. The filter searches that copy on a background thread, and
 * publishResults passes the matches to updateFilteredStationList, which replaces only the shown
 * list. A tap on a row goes to the item click listener and redraws the old and new playing rows,
 * while a tap on the heart flips the station's favorite flag and informs the favorite listener.
 * Each bind reads the session's current playback state and now-playing metadata.
 */
package com.brimevik.jpmediaplayer.scenes.station

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.FavoriteStationSelectionListener
import com.brimevik.jpmediaplayer.scenes.RecyclerViewItemClickListener
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayerservice.model.StationMediaItem
import com.squareup.picasso.Picasso

class StationListAdapter(
        private val mediaSessionConnection: MediaSessionConnection,
        private val stationListItemClickListener: RecyclerViewItemClickListener,
        private val favoriteStationSelectionListener: FavoriteStationSelectionListener
) : RecyclerView.Adapter<StationListAdapter.StationListItemViewHolder>(), Filterable {
    companion object {
        private val TAG = StationListAdapter::class.java.simpleName
    }

    /**
     * Unfiltered copy of every station; the filter always reads from this one. It is replaced, not
     * changed, so a filter running in the background reads a whole list.
     */
    private var stationListFull: List<StationMediaItem> = listOf()
    /**
     * Rows currently shown; after filtering it holds only the matches, so every adapter position
     * indexes this list, not stationListFull.
     */
    private val stationList: MutableList<StationMediaItem> = mutableListOf()
    /**
     * Adapter position of the row last tapped for playback, or -1 before any tap; it lets the next
     * tap redraw that row so its indicator can hide.
     */
    private var lastPlayingPosition: Int = -1
    private val stationFilter = StationListFilter()

    inner class StationListItemViewHolder(
            itemView: View,
            private val itemClickListener: RecyclerViewItemClickListener,
            private val favoriteStationSelectionListener: FavoriteStationSelectionListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val stationNameTextView: TextView = itemView.findViewById(R.id.stationNameTextView)
        val bitrateTextView: TextView = itemView.findViewById(R.id.bitrateTextView)
        val thumbnailImageView: ImageView = itemView.findViewById(R.id.stationThumbnailImageView)
        val playingImageView: ImageView = itemView.findViewById(R.id.playingImageView)
        val favoriteImageView: ImageView = itemView.findViewById(R.id.favoriteStation)

        // One holder listens for both the whole row and the heart icon; onClick tells the two
        // apart by the view it receives.
        init {
            itemView.setOnClickListener(this)
            favoriteImageView.setOnClickListener(this)
            playingImageView.setColorFilter(
                    ContextCompat.getColor(
                            AppInjector.providesApplicationContext(),
                            R.color.colorPrimary))
        }

        override fun onClick(view: View) {
            if (view == favoriteImageView) {
                // stationAt returns null for a position of -1 or out of range, so such a tap does
                // nothing. The flag is changed on the shared item object, which stationListFull
                // also holds, so later filtering keeps the new value.
                stationAt(adapterPosition)?.apply {
                    favorite = !favorite
                    favoriteStationSelectionListener.onStationFavoriteChanged(this)
                }
            } else {
                itemClickListener.onItemClick(view, adapterPosition)
                // Example: tapping row 3 after row 1 rebinds rows 1 and 3, and lastPlayingPosition
                // becomes 3; the first tap skips this step because the value is still -1.
                if (lastPlayingPosition != -1) {
                    notifyItemChanged(lastPlayingPosition)
                }
                notifyItemChanged(adapterPosition)
                lastPlayingPosition = adapterPosition
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationListItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.station_list_item, parent, false)
        return StationListItemViewHolder(itemView, stationListItemClickListener, favoriteStationSelectionListener)
    }

    override fun getItemCount() = stationList.size

    override fun onBindViewHolder(holder: StationListItemViewHolder, position: Int) {
        val currentStation = stationList[position]
        val context = AppInjector.providesApplicationContext()

        holder.stationNameTextView.text = currentStation.stationName
        holder.bitrateTextView.text = context.getString(R.string.bandwidth, currentStation.bitRate)
        // The heart icon follows the station's favorite flag on every bind, because recycled
        // holders keep their last image.
        val favoriteIconRes = when (currentStation.favorite) {
            true -> R.drawable.ic_favorite
            false -> R.drawable.ic_non_favorite
        }
        holder.favoriteImageView.setImageResource(favoriteIconRes)

        // Without an icon URL the bundled thumbnail is loaded directly; with one, it is shown only
        // as a placeholder until the remote image arrives.
        if (currentStation.iconUrl != null) {
            Picasso.get().load(currentStation.iconUrl)
                    .placeholder(R.drawable.station_thumbnail)
                    .into(holder.thumbnailImageView)
        } else {
            Picasso.get().load(R.drawable.station_thumbnail).into(holder.thumbnailImageView)
        }
        val playbackStateCompat: PlaybackStateCompat? = mediaSessionConnection.playbackState.value
        // Buffering counts as playing, so the indicator appears while a stream starts; a null
        // playback state counts as not playing.
        val isPlaying: Boolean = playbackStateCompat?.let {
            (it.state == STATE_BUFFERING || it.state == STATE_PLAYING)
        } ?: false
        mediaSessionConnection.nowPlaying.value?.apply {
            // A row is marked only when both the display title and the parsed media URI match the
            // station, so two stations with the same name but different streams are not both
            // marked.
            if (isPlaying
                    && getString(METADATA_KEY_DISPLAY_TITLE) == currentStation.stationName
                    && Uri.parse(getString(METADATA_KEY_MEDIA_URI)) == currentStation.mediaUri) {
                holder.playingImageView.visibility = View.VISIBLE
            } else {
                holder.playingImageView.visibility = View.GONE
            }
        }
        Log.d(TAG, "nowPlaying ${mediaSessionConnection.nowPlaying.value?.getString(METADATA_KEY_MEDIA_ID)} station: ${currentStation.stationName} " +
                "title ${mediaSessionConnection.nowPlaying.value?.getString(METADATA_KEY_TITLE)} isPlaying $isPlaying")
    }

    override fun getFilter(): Filter {
        return stationFilter
    }

    /**
     * Bounds check against the shown list; returns null instead of throwing for stale or negative
     * positions.
     */
    fun stationAt(position: Int): StationMediaItem? = if (position >= 0 && position < stationList.size) stationList[position] else null

    fun setStationList(stations: List<StationMediaItem>) {
        stationList.clear()
        stationList.addAll(stations)
        // A copy is taken so later changes to the caller's list cannot reach a filter pass that is
        // reading it.
        stationListFull = stations.toList()
        notifyDataSetChanged()
    }

    /**
     * The unfiltered copy is left alone, so clearing the filter can bring back every station.
     */
    fun updateFilteredStationList(stations: List<StationMediaItem>) {
        stationList.clear()
        stationList.addAll(stations)
        notifyDataSetChanged()
    }

    inner class StationListFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList: MutableList<StationMediaItem> = mutableListOf()
            // A null or empty query returns every station.
            if (constraint == null || constraint.isEmpty()) {
                filteredList.addAll(stationListFull)
            } else {
                // Both sides are lower-cased, so the match is a case-insensitive substring test:
                // "jazz" matches "Smooth Jazz FM".
                val filteringPattern: String = constraint.toString().toLowerCase()
                filteredList.addAll(stationListFull.filter {
                    it.stationName.toLowerCase().contains(filteringPattern)
                })
            }
            return FilterResults().apply { values = filteredList }
        }

        /**
         * Runs on the main thread after performFiltering; values is always the list built there,
         * so the cast holds.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            results?.let {
                updateFilteredStationList(it.values as List<StationMediaItem>)
            }
        }
    }
}
