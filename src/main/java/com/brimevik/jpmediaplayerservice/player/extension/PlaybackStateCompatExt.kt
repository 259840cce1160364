/*
 * Extension properties that read a PlaybackStateCompat's state code and actions bitmask and turn
 * them into yes/no checks and a readable state name.
 */
package com.brimevik.jpmediaplayerservice.player.extension

import android.support.v4.media.session.PlaybackStateCompat

/**
 * STOPPED, NONE, ERROR and the fast-forward and rewind states all count as not prepared.
 */
val PlaybackStateCompat.isPrepared
    inline get() = state == PlaybackStateCompat.STATE_BUFFERING ||
        state == PlaybackStateCompat.STATE_PLAYING ||
        state == PlaybackStateCompat.STATE_PAUSED

val PlaybackStateCompat.isPlaying
    inline get() = state == PlaybackStateCompat.STATE_BUFFERING ||
        state == PlaybackStateCompat.STATE_PLAYING

/**
 * Infix and binds tighter than !=, so each test masks one bit. Play is enabled by the ACTION_PLAY
 * bit, or by the toggle only while paused: ACTION_PLAY_PAUSE alone with STATE_PLAYING gives false.
 */
val PlaybackStateCompat.isPlayEnabled
    inline get() = actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
        (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
            state == PlaybackStateCompat.STATE_PAUSED)

/**
 * Mirrors isPlayEnabled: the toggle bit enables pause only while buffering or playing.
 */
val PlaybackStateCompat.isPauseEnabled
    inline get() = actions and PlaybackStateCompat.ACTION_PAUSE != 0L ||
        (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
            (state == PlaybackStateCompat.STATE_BUFFERING ||
                state == PlaybackStateCompat.STATE_PLAYING))

val PlaybackStateCompat.isSkipToNextEnabled
    inline get() = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L

val PlaybackStateCompat.isSkipToPreviousEnabled
    inline get() = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L

/**
 * Any code not listed, such as STATE_CONNECTING, maps to UNKNOWN_STATE.
 */
val PlaybackStateCompat.stateName
    inline get() = when(state) {
        PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
        PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
        PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
        PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
        PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
        PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
        PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
        PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
        else -> "UNKNOWN_STATE"
    }
