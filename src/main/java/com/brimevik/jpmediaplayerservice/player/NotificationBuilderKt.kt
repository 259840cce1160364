@file:JvmName("NotificationBuilderKt")

package com.brimevik.jpmediaplayerservice.player

/**
 * Changing this id creates a new channel and leaves the old one with its user settings.
 */
const val NOW_PLAYING_CHANNEL: String = "com.example.mediaservice.NOW_PLAYING"
const val NOW_PLAYING_NOTIFICATION: Int = 512 // used as an identifier for the notification
