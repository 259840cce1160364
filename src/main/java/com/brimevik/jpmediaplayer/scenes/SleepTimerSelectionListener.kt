/*
 * Callback delivering the sleep timer value the user picked, as a Long.
 */
package com.brimevik.jpmediaplayer.scenes

interface SleepTimerSelectionListener {
    fun onSleepTimerSelection(timerValue: Long)
}
