/*
 * Shows the preference screen defined in the preference XML resource. Each time it starts, it
 * retitles the host's action bar and opts into the options menu, so the genre and station search
 * items are hidden while it is visible.
 */
package com.brimevik.jpmediaplayer.scenes.settings

import android.os.Bundle
import android.view.Menu
import androidx.preference.PreferenceFragmentCompat
import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.scenes.main.MainSceneActivity

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference, rootKey)
    }

    override fun onStart() {
        // The cast assumes a MainSceneActivity host and throws ClassCastException in any other
        // activity.
        super.onStart()
        (activity as MainSceneActivity).supportActionBar?.title =
                activity?.resources?.getString(R.string.preference_screen_name)
        setHasOptionsMenu(true)
    }

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.genre_selection)?.setVisible(false)?.setEnabled(false)
        menu.findItem(R.id.action_station_search)?.setVisible(false)?.setEnabled(false)
    }
}
