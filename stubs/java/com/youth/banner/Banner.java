// Stand-in for the Banner library 1.4.x (com.youth.banner:banner, not served by any registry here):
// only the members this app calls.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel. {@link #start()} makes one page per entry of the image list, each filled by
 * the {@link ImageLoader}, and with more than one page turns to the next page every delay
 * (a {@link ViewFlipper}, which pauses by itself while the view is hidden or detached).
 */
public class Banner extends FrameLayout {

    private static final int DEFAULT_DELAY_MS = 2000;

    private final ViewFlipper flipper;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<Object>();
    private int delayTime = DEFAULT_DELAY_MS;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flipper = new ViewFlipper(context);
        addView(flipper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** The entries handed one by one to the image loader; null means none. Shown from start(). */
    public Banner setImages(List<?> images) {
        this.images = images == null ? new ArrayList<Object>() : images;
        return this;
    }

    /** Milliseconds each page stays before the next one shows. */
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** Where a page indicator would sit. This stand-in draws no indicator, so nothing is set. */
    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    /** (Re)builds the pages from the current image list and starts paging. */
    public Banner start() {
        flipper.stopFlipping();
        flipper.removeAllViews();
        for (Object path : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            flipper.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), path, imageView);
            }
        }
        if (flipper.getChildCount() > 1) {
            flipper.setFlipInterval(delayTime);
            flipper.startFlipping();
        }
        return this;
    }

    /** Stops the paging; the current page stays shown. */
    public void stopAutoPlay() {
        flipper.stopFlipping();
    }
}
