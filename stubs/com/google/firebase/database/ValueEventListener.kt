// Stand-in for the Firebase realtime database client's ValueEventListener
// (com.google.firebase.database.ValueEventListener).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}
