// Stand-in for Google Cast's MediaInfo (com.google.android.gms.cast.MediaInfo): what a cast
// device is asked to play.
package com.google.android.gms.cast

class MediaInfo private constructor(
    val contentId: String,
    val streamType: Int,
    val metadata: MediaMetadata?
) {

    class Builder(private val contentId: String) {
        private var streamType = STREAM_TYPE_NONE
        private var metadata: MediaMetadata? = null

        fun setStreamType(streamType: Int): Builder = apply { this.streamType = streamType }

        fun setMetadata(metadata: MediaMetadata): Builder = apply { this.metadata = metadata }

        fun build(): MediaInfo = MediaInfo(contentId, streamType, metadata)
    }

    companion object {
        const val STREAM_TYPE_NONE = 0
        const val STREAM_TYPE_LIVE = 2
    }
}
