/*
 * Shows favorite stations in a RecyclerView as one flat list where each Genre heading is followed
 * by its stations, built by setFavorites from a genre-to-stations map. getItemViewType picks a
 * heading or station row per entry, onCreateViewHolder inflates the matching layout, and the view
 * holder looks up only the views for that type. Tapping a row's favorite icon flips that station's
 * flag and reports it; tapping elsewhere reports the position and redraws the old and new playing
 * rows. Station rows show a playing indicator when the shared MediaSessionConnection's playback
 * state and now-playing title match the station.
 */
package com.brimevik.jpmediaplayer.scenes.favorite

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.di.AppInjector
import com.brimevik.jpmediaplayer.scenes.FavoriteStationSelectionListener
import com.brimevik.jpmediaplayer.scenes.RecyclerViewItemClickListener
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.StationMediaItem
import com.squareup.picasso.Picasso

class FavoriteListAdapter(
        private val mediaSessionConnection: MediaSessionConnection,
        private val favoriteStationListItemClickListener: RecyclerViewItemClickListener,
        private val favoriteStationSelectionListener: FavoriteStationSelectionListener)
    : RecyclerView.Adapter<FavoriteListAdapter.FavoriteListItemViewHolder>() {

    /**
     * Holds Genre and StationMediaItem entries together, hence Any; each heading comes right
     * before its own stations.
     */
    private val favoritesList = mutableListOf<Any>()
    /**
     * Position of the row last tapped for playback; -1 means none yet, so there is no earlier row
     * to redraw.
     */
    private var lastPlayingPosition: Int = -1

    /**
     * Only the lateinit views for the given viewType are set, so reading station views on a
     * heading holder throws UninitializedPropertyAccessException.
     */
    inner class FavoriteListItemViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {
        //Station views
        lateinit var stationNameTextView: TextView
        lateinit var bitrateTextView: TextView
        lateinit var thumbnailImageView: ImageView
        lateinit var favoriteImageView: ImageView

        //Currently playing station identifier
        lateinit var playingImageView: ImageView

        //Genre view
        lateinit var genreNameTextView: TextView
        lateinit var stationCountTextView: TextView

        override fun onClick(view: View) {
            if (view == favoriteImageView) {
                // adapterPosition can be -1 while a row is being removed; stationAt then returns
                // null and nothing is toggled.
                stationAt(adapterPosition)?.let { stationMediaItem ->
                    stationMediaItem.favorite = !stationMediaItem.favorite

                    // The item is changed in place, so the list already holds the new flag; the
                    // row's icon is redrawn only when it is next bound.
                    favoriteStationSelectionListener.onStationFavoriteChanged(stationMediaItem)

                }
            } else {
                favoriteStationListItemClickListener.onItemClick(view, adapterPosition)
                // The previous playing row is rebound so its indicator can be hidden; e.g. tapping
                // row 3 after row 1 rebinds rows 1 and 3 and stores 3.
                if (lastPlayingPosition != -1){
                    notifyItemChanged(lastPlayingPosition)
                }

                notifyItemChanged(adapterPosition)
                lastPlayingPosition = adapterPosition
            }
        }

        init {
            if (viewType == FAVORITE_VALUE) {
                val context = AppInjector.providesApplicationContext()
                stationNameTextView = itemView.findViewById(R.id.stationNameTextView)
                bitrateTextView = itemView.findViewById(R.id.bitrateTextView)
                thumbnailImageView = itemView.findViewById(R.id.stationThumbnailImageView)
                playingImageView = itemView.findViewById(R.id.playingImageView)
                favoriteImageView = itemView.findViewById(R.id.favoriteStation)

                itemView.setOnClickListener(this)
                favoriteImageView.setOnClickListener(this)

                // Tints the playing indicator with the app's primary color.
                val color = ContextCompat.getColor(context, R.color.colorPrimary)
                playingImageView.setColorFilter(color)
            } else if (viewType == FAVORITE_HEADING) {
                genreNameTextView = itemView.findViewById(R.id.genreNameTextView)
                stationCountTextView = itemView.findViewById(R.id.stationCountTextView)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteListItemViewHolder {

        val itemView = if (viewType == FAVORITE_HEADING) {
            LayoutInflater.from(parent.context).inflate(R.layout.favorite_section_title, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.station_list_item, parent, false)
        }
        return FavoriteListItemViewHolder(itemView, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // Genre entries become headings; every other entry is treated as a station row.
        return when (favoritesList[position]) {
            is Genre -> {
                FAVORITE_HEADING
            }
            else -> {
                FAVORITE_VALUE
            }

        }
    }

    override fun getItemCount() = favoritesList.size

    override fun onBindViewHolder(holder: FavoriteListItemViewHolder, position: Int) {
        val item = favoritesList[position]
        when (item) {
            is Genre -> {
                holder.genreNameTextView.text = item.name
                holder.stationCountTextView.text = item.stationCount.toString()
            }
            is StationMediaItem -> {
                val appContext = AppInjector.providesApplicationContext()
                holder.stationNameTextView.text = item.stationName
                holder.bitrateTextView.text = appContext.getString(R.string.bandwidth, item.bitRate)
                val favoriteIconRes = if (item.favorite) {
                    R.drawable.ic_favorite
                } else {
                    R.drawable.ic_non_favorite
                }
                holder.favoriteImageView.setImageResource(favoriteIconRes)

                // A non-null iconUrl is loaded with the bundled thumbnail as placeholder; a null
                // one loads the bundled thumbnail directly.
                item.iconUrl?.let {
                    Picasso.get().load(item.iconUrl)
                            .placeholder(R.drawable.station_thumbnail)
                            .into(holder.thumbnailImageView)

                } ?: Picasso.get()
                        .load(R.drawable.station_thumbnail)
                        .into(holder.thumbnailImageView)

                val playbackState = mediaSessionConnection.playbackState.value

                // Buffering counts as playing; a null playback state counts as not playing.
                val isPlaying = playbackState?.let {
                    playbackState.state == PlaybackStateCompat.STATE_BUFFERING || playbackState.state == PlaybackStateCompat.STATE_PLAYING
                } ?: false

                val mediaMetadata = mediaSessionConnection.nowPlaying.value

                // With no now-playing metadata the indicator keeps whatever visibility the
                // recycled holder had.
                mediaMetadata?.let {
                    // Stations are matched to the current track by comparing the metadata title
                    // with the station name.
                    if (isPlaying && mediaMetadata.description.title == item.stationName) {
                        holder.playingImageView.visibility = View.VISIBLE
                    } else {
                        holder.playingImageView.visibility = View.GONE
                    }
                }
            }
        }

    }

    fun stationAt(position: Int): StationMediaItem? {
        // Out-of-range positions give null; an in-range position must hold a station, since a
        // Genre fails the cast.
        if (position in favoritesList.indices) {
            return favoritesList[position] as StationMediaItem
        }
        return null
    }

    /**
     * Sections follow the map's iteration order, e.g. {Rock: [a, b], Jazz: [c]} gives [Rock, a, b,
     * Jazz, c], five rows.
     */
    fun setFavorites(genreStationListMap: Map<Genre, List<StationMediaItem>>) {
        favoritesList.clear()
        for (entry in genreStationListMap) {
            favoritesList.add(entry.key)
            favoritesList.addAll(entry.value)
        }
        notifyDataSetChanged()
    }

    companion object {
        const val FAVORITE_HEADING = 0
        const val FAVORITE_VALUE = 1
    }
}
