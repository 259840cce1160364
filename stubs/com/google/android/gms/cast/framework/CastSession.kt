// Stand-in for Google Cast's CastSession (com.google.android.gms.cast.framework.CastSession):
// a session with a cast device, made by a test or the start and handed to
// SessionManager.startSession, as a user picking a cast device would.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CastSession : Session() {

    private val client = RemoteMediaClient()

    /** The device's media client while the session is connected, null otherwise. */
    val remoteMediaClient: RemoteMediaClient?
        get() = if (isConnected) client else null
}
