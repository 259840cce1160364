/*
 * Station record whose stream list can be replaced; unlike the other models, it is not Parcelable.
 */
package com.brimevik.jpmediaplayerservice.model

data class Station (val name: String, val thumbnailUrl: String, val source: String, val favorite: Boolean, var streams: List<StationStream>)
