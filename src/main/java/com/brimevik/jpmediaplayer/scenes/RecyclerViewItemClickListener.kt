/*
 * Callback reporting a clicked list row's view and its adapter position.
 */
package com.brimevik.jpmediaplayer.scenes

import android.view.View

interface RecyclerViewItemClickListener {
    fun onItemClick(view: View, position: Int)
}
