package com.brimevik.jpmediaplayer.scenes.player.fullscreen

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Full screen player: shows [AudioPlayerFragment] as its whole content.
 */
class AudioPlayerActivity : AppCompatActivity() {

    /**
     * The fragment fills android.R.id.content directly; the activity has no layout of its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets the fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, AudioPlayerFragment.newInstance())
                .commit()
        }
    }
}
