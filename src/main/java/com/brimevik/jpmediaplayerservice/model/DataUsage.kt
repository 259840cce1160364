/*
 * Parcelable pair of Wi-Fi and cellular usage totals; @Parcelize generates the parcel code.
 */
package com.brimevik.jpmediaplayerservice.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class DataUsage(val wifiDataUsage: Long, val cellularDataUsage: Long): Parcelable
