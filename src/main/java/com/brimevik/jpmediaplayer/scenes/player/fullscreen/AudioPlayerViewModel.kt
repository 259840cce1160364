/*
 * Declares an empty ViewModel with no state or behaviour of its own.
 */
package com.brimevik.jpmediaplayer.scenes.player.fullscreen

import androidx.lifecycle.ViewModel

class AudioPlayerViewModel : ViewModel()
