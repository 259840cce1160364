// Stand-in for Google Cast's MediaLoadOptions (com.google.android.gms.cast.MediaLoadOptions).
package com.google.android.gms.cast

class MediaLoadOptions private constructor(val autoplay: Boolean, val playPosition: Long) {

    class Builder {
        private var autoplay = true
        private var playPosition = 0L

        fun setAutoplay(autoplay: Boolean): Builder = apply { this.autoplay = autoplay }

        fun setPlayPosition(playPosition: Long): Builder = apply { this.playPosition = playPosition }

        fun build(): MediaLoadOptions = MediaLoadOptions(autoplay, playPosition)
    }
}
