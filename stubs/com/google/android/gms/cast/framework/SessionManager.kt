// Stand-in for Google Cast's SessionManager (com.google.android.gms.cast.framework.SessionManager).
// No cast device is discovered here: it starts with no session, and startSession/endCurrentSession
// (called by a test or the start, as a user picking or leaving a cast device would) tell the
// listeners, on the calling thread.
package com.google.android.gms.cast.framework

import java.util.UUID

class SessionManager internal constructor() {

    private val listeners = ArrayList<SessionManagerListener<Session>>()

    var currentCastSession: CastSession? = null
        private set

    fun addSessionManagerListener(listener: SessionManagerListener<Session>) {
        listeners.add(listener)
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<Session>) {
        listeners.remove(listener)
    }

    /** Makes [session] the current, connected session (ending one still current). */
    fun startSession(session: CastSession) {
        if (currentCastSession != null) endCurrentSession()
        currentCastSession = session
        listeners.toList().forEach { it.onSessionStarting(session) }
        session.isConnected = true
        val sessionId = UUID.randomUUID().toString()
        listeners.toList().forEach { it.onSessionStarted(session, sessionId) }
    }

    /** Ends the current session, if there is one. */
    fun endCurrentSession() {
        val session = currentCastSession ?: return
        listeners.toList().forEach { it.onSessionEnding(session) }
        session.isConnected = false
        currentCastSession = null
        // Listeners always get error 0 here, and the start-failed, resume and suspend callbacks
        // are never called, unlike Google Cast.
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }
}
