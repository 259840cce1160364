/*
 * Parcelable genre whose selection flag and station count can change; the count starts at zero.
 */
package com.brimevik.jpmediaplayerservice.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Genre(val name: String, var selected: Boolean, var stationCount: Int = 0): Parcelable
