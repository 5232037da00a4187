// Stand-in for the Banner library 1.4.x (com.youth.banner:banner, not served by any registry here):
// only the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image. {@link com.youth.banner.Banner} calls it once for each entry of its image
 * list, with the ImageView that shows that page.
 */
public abstract class ImageLoader {

    /**
     * @param path one entry of the list given to {@code Banner.setImages} (a URL, a resource id...)
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
