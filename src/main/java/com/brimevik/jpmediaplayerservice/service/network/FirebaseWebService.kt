/*
 * Reads genre and station lists once from the Firebase Realtime Database and turns the snapshots
 * into model objects. Paths come from the config passed in, and stations are read under the
 * station path plus a genre name. Each fetch registers a single-value listener and answers through
 * its callback, with an empty list when the read is cancelled. Genres arrive as a JSON array of
 * strings, while stations and their streams are read as maps from child snapshots.
 */
package com.brimevik.jpmediaplayerservice.service.network

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.brimevik.jpmediaplayerservice.model.Genre
import com.brimevik.jpmediaplayerservice.model.Station
import com.brimevik.jpmediaplayerservice.model.StationStream
import com.brimevik.jpmediaplayerservice.service.WebServiceContract
import com.brimevik.jpmediaplayerservice.service.config.JPMediaPlayerConfig
import org.json.JSONArray
import org.json.JSONException

class FirebaseWebService(
    private val applicationConfig: JPMediaPlayerConfig
) : WebServiceContract {

    /**
     * One database instance from the Firebase library serves every fetch made by this object.
     */
    private val mFirebaseDatabase: FirebaseDatabase =
        FirebaseDatabase.getInstance()

    override fun fetchGenres(callback: (List<Genre>) -> Unit) {

        val databaseReference =
            mFirebaseDatabase.getReference(applicationConfig.firebaseGenresPath())
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // An absent node has no value and gives an empty list.
                callback(parseGenres(dataSnapshot.value?.toString()))
            }

            // A cancelled read gives the same empty list as a genre node with no value, so callers
            // cannot tell the two apart.
            override fun onCancelled(databaseError: DatabaseError) {
                callback(emptyList())
            }
        })
    }

    override fun fetchStations(genreName: String, callback: (List<Station>) -> Unit) {

        // A genre name such as "jazz" gives the path made of the station path, a slash and jazz.
        val databaseReference =
            mFirebaseDatabase.getReference(applicationConfig.firebaseStationPath() + "/" + genreName)
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val stations = mutableListOf<Station>()
                // When the genre node does not exist the answer is an empty list, as from
                // onCancelled.
                if (dataSnapshot.exists()) {
                    stations.addAll(parseStations(dataSnapshot))
                }
                callback(stations)
            }

            // A cancelled station read also answers with an empty list.
            override fun onCancelled(databaseError: DatabaseError) {
                callback(emptyList())
            }
        })
    }

    @Throws(JSONException::class)
    private fun parseGenres(jsonString: String?): List<Genre> {
        val genres = mutableListOf<Genre>()
        // The snapshot value's string form is parsed as a JSON array, and each entry becomes a
        // Genre built from its string and false.
        if (jsonString != null)
            JSONArray(jsonString).apply {
                val count = length()
                for (index in 0 until count) {
                    genres.add(Genre(get(index) as String, false))
                }
            }

        return genres
    }

    private fun parseStations(stationListInfoSnapshot: DataSnapshot): List<Station> {
        val stations = mutableListOf<Station>()
        // Each child of the genre node is one station. Its name, thumbnail_url and source come
        // from its value map, getValue throws if any of them is absent, and favorite is always
        // false here.
        stationListInfoSnapshot.children.forEach { stationSnapshot ->
            val streamListInfoSnapshot = stationSnapshot.child("stream_info")
            val stationMap = stationSnapshot.value as HashMap<String, Any>
            stations.add(
                Station(
                    name = stationMap.getValue("name") as String,
                    thumbnailUrl = stationMap.getValue("thumbnail_url") as String,
                    source = stationMap.getValue("source") as String,
                    favorite = false,
                    streams = parseStationStreams(streamListInfoSnapshot)
                )
            )
        }
        return stations
    }

    private fun parseStationStreams(streamListInfoSnapshot: DataSnapshot): List<StationStream> {
        val streams = mutableListOf<StationStream>()
        // Each child of stream_info is one stream. Its bitrate is held as a string and converted
        // with toInt, so "128" gives 128.
        streamListInfoSnapshot.children.forEach { streamInfoSnapshot ->
            val streamMap = streamInfoSnapshot.value as HashMap<String, Any>
            val stream = StationStream(
                bitRate = (streamMap.getValue("bitrate") as String).toInt(),
                dataFormat = streamMap.getValue("data_format") as String,
                url = streamMap.getValue("stream_url") as String,
                urlFormat = streamMap.getValue("url_format") as String
            )
            streams.add(stream)
        }
        return streams
    }
}
