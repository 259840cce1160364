package com.brimevik.jpmediaplayer.scenes.player.fullscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brimevik.jpmediaplayer.R

import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 */
class AudioPlayerFragment : Fragment() {


    private lateinit var audioPlayerViewModel: AudioPlayerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is scoped to this fragment, so it survives configuration changes but not
        // removal of the fragment.
        audioPlayerViewModel = ViewModelProviders.of(this).get(AudioPlayerViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio_player, container, false)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         * @return A new instance of fragment AudioPlayerFragment.
         */
        @JvmStatic
        fun newInstance() =
            AudioPlayerFragment()
    }
}
