// Stand-in for the Firebase realtime database client (com.google.firebase.database.FirebaseDatabase).
// Google's server is not reachable here: the database is the JSON tree in the file named by the
// system property "firebase.database.file", read again at every query.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    /** A reference to the node at the slash-separated [path] of the tree. */
    fun getReference(path: String): DatabaseReference = DatabaseReference(path)

    companion object {
        /** System property naming the JSON file that holds the database tree. */
        const val FILE_PROPERTY = "firebase.database.file"

        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
