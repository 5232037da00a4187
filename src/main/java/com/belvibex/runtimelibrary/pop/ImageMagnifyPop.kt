/*
 * Centered XPopup that loads the image string through Glide into one of two ImageViews chosen by
 * type. It closes when that image is tapped, and its height is capped below the window height.
 */
package com.belvibex.runtimelibrary.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belvibex.runtimelibrary.R
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils

class ImageMagnifyPop(context:Context,var image:String,var type:Int=1): CenterPopupView(context){
    override fun getImplLayoutId(): Int {
        return R.layout.pop_image_magnify
    }

    override fun onCreate() {
        super.onCreate()
        // type 1, the default, shows ivPic and hides ivPic2; type 2 does the reverse; any other
        // value sets no visibility, loads nothing and adds no tap-to-close listener.
        if (type==1){
            findViewById<ImageView>(R.id.ivPic).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.ivPic2).visibility=View.GONE
            Glide.with(context).load(image).into(findViewById<ImageView>(R.id.ivPic))
            findViewById<ImageView>(R.id.ivPic).setOnClickListener { dismiss() }
        }else if (type==2){
            findViewById<ImageView>(R.id.ivPic2).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.ivPic).visibility=View.GONE
            Glide.with(context).load(image).into(findViewById<ImageView>(R.id.ivPic2))
            findViewById<ImageView>(R.id.ivPic2).setOnClickListener { dismiss() }
        }
    }

    override fun getMaxHeight(): Int {
       // Caps height at 86% of the window, for example 2000 px gives 1720 px, with toInt
       // truncating any fraction.
       return (XPopupUtils.getWindowHeight(context) * .86f).toInt()
    }
}
