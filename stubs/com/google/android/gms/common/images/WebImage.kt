// Stand-in for Google Play services' WebImage (com.google.android.gms.common.images.WebImage).
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri)
