// Stand-in for the Firebase realtime database client's DatabaseReference
// (com.google.firebase.database.DatabaseReference): a slash path into the JSON tree of the file
// named by the system property "firebase.database.file".
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File

class DatabaseReference internal constructor(private val path: String) {

    /**
     * Reads the tree from the file once and answers later on the main thread, as the client does:
     * onDataChange with the node at this path (not existing when absent), or onCancelled when the
     * file can't be read or parsed.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val root = try {
                val fileName = System.getProperty(FirebaseDatabase.FILE_PROPERTY)
                    ?: throw IllegalStateException("system property ${FirebaseDatabase.FILE_PROPERTY} is not set")
                JSONObject(File(fileName).readText())
            } catch (e: Exception) {
                listener.onCancelled(DatabaseError("Can't read the database file: ${e.message}"))
                return@post
            }
            listener.onDataChange(DataSnapshot(DataSnapshot.nodeAt(root, path)))
        }
    }
}
