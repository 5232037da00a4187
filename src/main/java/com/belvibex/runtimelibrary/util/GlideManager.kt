/*
 * Declares a companion function taking a context, an image URL and a target ImageView.
 */
package com.belvibex.runtimelibrary.util

import android.content.Context
import android.widget.ImageView

class GlideManager {

    companion object {
       fun loadCirclePicture(context: Context, url: String, imageView: ImageView) {
        }
    }
}
