// Stand-in for the Firebase realtime database client's DatabaseError
// (com.google.firebase.database.DatabaseError): why a read was cancelled.
package com.google.firebase.database

class DatabaseError internal constructor(val message: String)
