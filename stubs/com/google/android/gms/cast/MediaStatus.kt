// Stand-in for Google Cast's MediaStatus (com.google.android.gms.cast.MediaStatus): the player
// state a cast device reports.
package com.google.android.gms.cast

class MediaStatus internal constructor(val playerState: Int) {

    companion object {
        const val PLAYER_STATE_UNKNOWN = 0
        const val PLAYER_STATE_IDLE = 1
        const val PLAYER_STATE_PLAYING = 2
        const val PLAYER_STATE_PAUSED = 3
        const val PLAYER_STATE_BUFFERING = 4
        const val PLAYER_STATE_LOADING = 5
    }
}
