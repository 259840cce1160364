package com.brimevik.jpmediaplayerservice.util

/**
 * Counts outstanding blocks and runs the completion once the count reaches zero; the runnable is
 * kept, so every later leave() at zero runs it again.
 */
class DispatchGroup {
    private var count: Int = 0
    private var runnable: (() -> Unit)? = null

    /**
     * Added a block of code to the dispatch group
     */
    @Synchronized
    fun enter() {
        ++count
    }

    /**
     * Remove a block of code from the dispatch group
     */
    @Synchronized
    fun leave() {
        --count
        notifyGroup()
    }

    /**
     * Set the runnable (completion) to be executed
     */
    @Synchronized
    fun notify(r: () -> Unit) {
        this.runnable = r
        notifyGroup()
    }

    /**
     * Only execute the runnable when all the blocks of code in the group have completed
     */
    private fun notifyGroup() {
        // Uses <= so a leave() without a matching enter() still triggers the completion.
        if (count <= 0) {
            runnable?.invoke()
        }
    }
}
