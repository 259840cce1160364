/*
 * Holds a station stream's bitrate, formats and URL; only bitRate is read-only.
 */
package com.brimevik.jpmediaplayerservice.model

data class StationStream(val bitRate: Int = 0,
                         var dataFormat: String = "",
                         var url: String = "",
                         var urlFormat: String = "")
