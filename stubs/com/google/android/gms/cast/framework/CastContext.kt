// Stand-in for Google Cast's CastContext (com.google.android.gms.cast.framework.CastContext):
// one shared instance, made without Play services.
package com.google.android.gms.cast.framework

import android.content.Context

class CastContext private constructor() {

    val sessionManager = SessionManager()

    companion object {
        private val instance by lazy { CastContext() }

        // The context is ignored here, unlike Google Cast, which reads the app's cast options from
        // it.
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext = instance
    }
}
