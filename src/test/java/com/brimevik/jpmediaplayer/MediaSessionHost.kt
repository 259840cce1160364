/*
 * Joins a framework MediaSession to its controllers inside one process by putting dynamic proxies
 * where the session and its token hold binders. The shadowed MediaSession constructor calls
 * connect right after the real constructor. A MediaController built from the session token then
 * talks to the controller proxy, which forwards its calls to the session's callback stub. The
 * session proxy records what the session sets and pushes playback state and metadata to the
 * registered controller callbacks.
 */
package com.brimevik.jpmediaplayer

import android.media.session.ISession
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaSession
import android.os.Binder
import android.os.Process
import android.content.Context
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy

/**
 * Android's media session service (the system server's part) for one session: Robolectric has none,
 * so controllers and the session are joined here. A controller's calls (transport controls,
 * commands) reach the session's callback as `on<Call>(package, pid, uid, ...)`; the session's
 * playback state and metadata reach the controllers' callbacks.
 */
object MediaSessionHost {

    fun connect(session: MediaSession) {
        // The session's own callback stub, which receives controller commands through its
        // on-methods.
        val callback = field(session, "mCbStub")
        val controllerCallbacks = mutableListOf<ISessionControllerCallback>()
        // Keyed by ISession method name, each entry holds the first argument of the last such
        // call, so getPlaybackState returns what setPlaybackState last stored.
        val state = HashMap<String, Any?>()
        val controllerBinder = Binder()
        // Unlisted calls are mapped by name: sendCommand(pkg, cmd, ...) becomes onCommand(pkg,
        // pid, uid, cmd, ...). The first method with that name is used, and a call with no
        // matching method returns its type's default.
        val controller = proxy(ISessionController::class.java) { name, args ->
            when (name) {
                "asBinder" -> controllerBinder
                "registerCallback" -> controllerCallbacks.add(args[1] as ISessionControllerCallback)
                "unregisterCallback" -> controllerCallbacks.removeAll { it.asBinder() == (args[0] as ISessionControllerCallback).asBinder() }
                "getPackageName" -> "com.brimevik.jpmediaplayer"
                "getPlaybackState" -> state["setPlaybackState"]
                "getMetadata" -> state["setMetadata"]
                "getLaunchPendingIntent" -> state["setLaunchPendingIntent"]
                "sendMediaButton" -> false
                else -> callback.javaClass.methods.firstOrNull { it.name == "on" + name.removePrefix("send").capitalize() }
                    ?.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
            }
        }
        val sessionBinder = proxy(ISession::class.java) { name, args ->
            if (args.isNotEmpty()) state[name] = args[0]
            // Delivery iterates over a copy, so a callback that unregisters during delivery does
            // not change the list being walked.
            when (name) {
                "getController" -> controller
                "setPlaybackState" -> controllerCallbacks.toList().forEach { it.onPlaybackStateChanged(args[0] as android.media.session.PlaybackState?) }
                "setMetadata" -> controllerCallbacks.toList().forEach { it.onMetadataChanged(args[0] as android.media.MediaMetadata?) }
            }
            null
        }
        // From here on, the session's own calls reach sessionBinder.
        setField(session, "mBinder", sessionBinder)
        // Controllers built from the token get the controller proxy as their binder.
        setField(session.sessionToken, "mBinder", controller)
    }

    /**
     * Methods without parameters give null args, hence the empty array. A null result for a
     * primitive return type would make the proxy throw, so defaultOf supplies a value.
     */
    private fun <T> proxy(type: Class<T>, handler: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            handler(method.name, args ?: emptyArray()) ?: defaultOf(method.returnType)
        })

    private fun defaultOf(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        java.lang.Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Float.TYPE -> 0f
        else -> null
    }

    /**
     * Looks only at the runtime class's own declared fields, not at those of its superclasses.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun setField(owner: Any, name: String, value: Any) =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
}

/** Joins each media session to the host when it is made, as the system server does. */
@Implements(MediaSession::class)
class HostedMediaSession {
    @field:RealObject
    private lateinit var session: MediaSession

    @Implementation
    fun __constructor__(context: Context, tag: String, sessionInfo: Bundle?) {
        // The real constructor runs first, so mCbStub and mBinder exist before connect reads and
        // replaces them.
        Shadow.invokeConstructor(MediaSession::class.java, session, ClassParameter.from(Context::class.java, context),
            ClassParameter.from(String::class.java, tag), ClassParameter.from(Bundle::class.java, sessionInfo))
        MediaSessionHost.connect(session)
    }
}

/** Lets the framework MediaController run its own code, which calls the session through the host. */
@Implements(android.media.session.MediaController::class)
class PassThroughMediaController
