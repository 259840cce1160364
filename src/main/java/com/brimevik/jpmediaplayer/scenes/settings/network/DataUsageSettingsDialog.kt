/*
 * Shows a dialog with the Wi-Fi and cellular data usage reported by the media session connection,
 * each paired with a reset icon. onCreateDialog inflates the layout, binds the four views,
 * requests the current figures and wires the reset icons. Each reset asks the connection to clear
 * one counter and then re-reads both figures. The Done button's handler is attached in onStart,
 * once the AlertDialog has been created and shown.
 */
package com.brimevik.jpmediaplayer.scenes.settings.network

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brimevik.jpmediaplayer.R
import com.brimevik.jpmediaplayer.utils.MediaSessionConnection

class DataUsageSettingsDialog(val mediaSessionConnection: MediaSessionConnection) : DialogFragment() {

    private lateinit var wifiDataUsageTextView: TextView
    private lateinit var cellularDataUsageTextView: TextView
    private lateinit var resetWifiImageView: ImageView
    private lateinit var resetCellularImageView: ImageView

    /**
     * Falls back to the default dialog only when there is no activity or the inflater or view
     * comes back null; the custom-view path returns early from inside the let blocks.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity as Context
        activity?.let {
            val inflater = it.layoutInflater
            inflater?.let { inflater ->
                val dialogView = inflater.inflate(R.layout.data_usage_setting_dialog, null)
                dialogView?.let {
                    wifiDataUsageTextView = it.findViewById(R.id.wifiDataUsageTextView)
                    cellularDataUsageTextView = it.findViewById(R.id.cellularDataUsageTextView)
                    resetCellularImageView = it.findViewById(R.id.resetCellularDataUsageImageView)
                    resetWifiImageView = it.findViewById(R.id.resetWifiDataUsageImageView)

                    updateDataUsage()
                    resetWifiImageView.setOnClickListener {
                        resetWifiDataUsage()
                    }
                    resetCellularImageView.setOnClickListener {
                        resetCellDataUsage()
                    }

                    // Build the dialog; the positive button handler is set in onStart
                    return AlertDialog.Builder(context).apply {
                        setView(dialogView)
                                .setTitle(context.resources.getString(R.string.data_usage_dialog_title))
                                .setPositiveButton(R.string.done_button, null)
                    }.create()
                }
            }
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Must run after super.onStart, which shows the dialog; before that, getButton has no
        // positive button to return.
        setupButtonListeners()
    }

    private fun setupButtonListeners() {
        val dialog = dialog as AlertDialog
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun resetCellDataUsage() {
        mediaSessionConnection.resetCellularDataUsage()
        updateDataUsage()
    }

    private fun resetWifiDataUsage() {
        mediaSessionConnection.resetWifiDataUsage()
        updateDataUsage()
    }

    /**
     * Values arrive through callbacks, so each text view updates whenever the connection delivers
     * its figure; the lateinit views must already be bound before this runs.
     */
    private fun updateDataUsage() {
        mediaSessionConnection.getWifiDataUsage {
            updateDataUsage(wifiDataUsageTextView, it)
        }
        mediaSessionConnection.getCellularDataUsage {
            updateDataUsage(cellularDataUsageTextView, it)
        }
    }

    /**
     * Uses the largest unit the value strictly exceeds and truncates by integer division, e.g.
     * 3,500,000 bytes is over 1,048,576 and shows as 3 MB, while exactly 1,024 bytes stays in
     * bytes.
     */
    private fun updateDataUsage(textView: TextView, dataUsage: Long) {
        if (dataUsage > ONE_MB) {
            textView.text = getString(R.string.mb_data, dataUsage.div(ONE_MB))
        } else if (dataUsage > ONE_KB) {
            textView.text = getString(R.string.kb_data, dataUsage.div(ONE_KB))
        } else {
            textView.text = getString(R.string.bytes_data, dataUsage)
        }
    }

    companion object {
        const val ONE_KB = 1024L
        const val ONE_MB = ONE_KB * ONE_KB
    }
}
