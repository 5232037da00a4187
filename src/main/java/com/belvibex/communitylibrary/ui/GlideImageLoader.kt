/*
 * Loads any path Glide accepts into the banner's ImageView, showing the same mipmap as the
 * placeholder while loading and again if the load fails.
 */
package com.belvibex.communitylibrary.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.belvibex.communitylibrary.R
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Both context and imageView are force-unwrapped, so a null from the banner throws
        // NullPointerException.
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(context!!)
            .load(path)
            .apply(
                RequestOptions()
                .placeholder(R.mipmap.icon_bg_live)
                .error(R.mipmap.icon_bg_live))
        requestBuilder.into(imageView!!)
    }
}
