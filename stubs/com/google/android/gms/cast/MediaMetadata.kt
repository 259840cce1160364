// Stand-in for Google Cast's MediaMetadata (com.google.android.gms.cast.MediaMetadata): the
// title and images sent along with a MediaInfo.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaMetadata(val mediaType: Int) {

    private val strings = HashMap<String, String>()
    private val imageList = ArrayList<WebImage>()

    val images: List<WebImage>
        get() = imageList

    fun putString(key: String, value: String) {
        strings[key] = value
    }

    fun getString(key: String): String? = strings[key]

    fun addImage(image: WebImage) {
        imageList.add(image)
    }

    companion object {
        const val MEDIA_TYPE_MUSIC_TRACK = 3
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
    }
}
