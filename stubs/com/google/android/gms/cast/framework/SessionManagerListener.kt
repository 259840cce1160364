// Stand-in for Google Cast's SessionManagerListener
// (com.google.android.gms.cast.framework.SessionManagerListener).
package com.google.android.gms.cast.framework

interface SessionManagerListener<T : Session> {
    fun onSessionStarting(session: T?)

    fun onSessionStarted(session: T?, sessionId: String?)

    fun onSessionStartFailed(session: T?, error: Int)

    fun onSessionEnding(session: T?)

    fun onSessionEnded(session: T?, error: Int)

    fun onSessionResuming(session: T?, sessionId: String?)

    fun onSessionResumed(session: T?, wasSuspended: Boolean)

    fun onSessionResumeFailed(session: T?, error: Int)

    fun onSessionSuspended(session: T?, reason: Int)
}
