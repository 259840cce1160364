/*
 * Wraps a browser media item and reads station fields from its description, with bitrate, favorite
 * and genre taken from an extras bundle that must exist.
 */
package com.brimevik.jpmediaplayerservice.model

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat

class StationMediaItem(val mediaItem: MediaBrowserCompat.MediaItem)
{

    /**
     * Throws if the item has no media ID.
     */
    val mediaId: String
        get() = mediaItem.mediaId!!

    /**
     * A missing title becomes the text "null".
     */
    val stationName: String
        get() = ("" + mediaItem.description.title)

    val iconUrl: Uri?
        get() = mediaItem.description.iconUri

    val mediaUri: Uri?
        get() = mediaItem.description.mediaUri

    val bitRate: Int
        get() = mediaItem.description.extras!!.getInt("bitRate")

    var favorite: Boolean
        get() = mediaItem.description.extras!!.getBoolean("FAVORITE")
        set(value) { mediaItem.description.extras!!.putBoolean("FAVORITE", value) }

    val genreName: String
        get() = mediaItem.description.extras!!.getString("genre", "")

}
