// Stand-in for Google Cast's Session (com.google.android.gms.cast.framework.Session): a session
// is connected while it is the SessionManager's current session.
package com.google.android.gms.cast.framework

abstract class Session {
    var isConnected: Boolean = false
        internal set
}
