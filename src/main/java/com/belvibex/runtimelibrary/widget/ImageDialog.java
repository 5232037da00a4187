/*
 * Shows a list of image paths full-screen in a swipeable pager with a current/total page counter
 * and a close button. The constructor builds one PicImageView per path and wraps them in
 * MyPageAdapter. It then places the whole layout in an inner PopupWindow, and that inner popup is
 * what actually appears. showAsDropDown opens it centered over the anchor, and this class's
 * dismiss closes it. Both the close button and the inner popup's own dismissal route through that
 * dismiss.
 */
package com.belvibex.runtimelibrary.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.belvibex.runtimelibrary.BaseApplication;
import com.belvibex.runtimelibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDialog extends PopupWindow {

    private PicImageView img;

    /**
     * Used as the Context for each PicImageView page.
     */
    Activity mcontext;

    PopupWindow dialog;
    public int max;

    private ArrayList<View> listViews = null;
    public List<String> bmp = new ArrayList<String>();

    private ViewPager pager;
    private MyPageAdapter adapter;

    TextView photo_close;

    View photo_relativeLayout;

    TextView photo_num, photo_page;

    TureListener tlsListener;

    /**
     * Pages, the adapter and the counter are set up only for a non-empty list. With null or empty
     * input the pager has no adapter, and only the close button is wired.
     */
    public ImageDialog(Activity context, List<String> bmp) {
        this.mcontext = context;
        this.bmp = bmp;
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_picimg, null);
        photo_relativeLayout = inflate.findViewById(R.id.photo_relativeLayout);
        photo_num = (TextView) inflate.findViewById(R.id.photo_num);
        photo_page = (TextView) inflate.findViewById(R.id.photo_thispage);
        pager = (ViewPager) inflate.findViewById(R.id.viewpager);
        photo_close = (TextView) inflate.findViewById(R.id.photo_close);
        if (bmp != null && bmp.size() != 0) {
            for (int i = 0; i < bmp.size(); i++) {
                initListViews(bmp.get(i), i);
            }

            pager.setOnPageChangeListener(pageChangeListener);
            adapter = new MyPageAdapter(listViews);
            pager.setAdapter(adapter);
            // For three images the counter starts as "1" beside "/3".
            photo_num.setText("/" + bmp.size());
            photo_page.setText("1");

            // Returning false leaves the touch to normal handling. The call only re-allows the
            // parent to intercept, so pager swipes still work when they start on the counter.
            photo_page.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    photo_page.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

            });
        }


        // The popup spans the whole window and uses a translucent background.
        dialog = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setAnimationStyle(R.style.Imagedialog);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.translucence));
        dialog.setBackgroundDrawable(dw);
        // Dismissing the inner popup, for example by an outside touch, goes through dismiss so
        // both exit paths share one route.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        photo_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The isShowing check makes repeated calls and the call from the inner popup's dismiss
        // listener harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {

        // Being focusable and touchable outside lets outside touches and the back key close the
        // popup.
        dialog.setOutsideTouchable(true);
        dialog.setFocusable(true);
        dialog.setTouchable(true);
        dialog.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        dialog.update();
        super.showAsDropDown(anchor);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }

        // The pager position is zero-based. Selecting position 2 shows "3".
        public void onPageSelected(int position) {
            photo_page.setText("" + (position + 1));
        }
    };

    /**
     * For a path that exists on disk, the file is decoded at once and shown as a bitmap. Glide is
     * then asked to load the same path in every case, which also covers paths that are not local
     * files. The page's view id is its index in the list.
     */
    private void initListViews(String dir, int i) {
        if (null == listViews) {
            listViews = new ArrayList<View>();
        }
        img = new PicImageView(mcontext);
        Drawable d = null;
        Bitmap b = null;
        if (new File(dir).exists()) {
            d = Drawable.createFromPath(dir);
            if (d != null) {
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                d.setBounds(0, 0, w, h);
                // This cast assumes createFromPath produced a BitmapDrawable.
                b = ((BitmapDrawable) d).getBitmap();
            }
        }
        if (b != null)
            img.setImageBitmap(b);
        Glide.with(BaseApplication.getContext()).load(dir).into(img);
        img.setId(i);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listViews.add(img);

    }

    /**
     * This does the same as initListViews but without the Glide load, so only paths that exist on
     * disk and decode get an image.
     */
    private void initListView(String dir, int i) {
        if (null == listViews) {
            listViews = new ArrayList<View>();
        }
        img = new PicImageView(mcontext);
        Drawable d = null;
        Bitmap b = null;
        if (new File(dir).exists()) {
            d = Drawable.createFromPath(dir);
            if (d != null) {
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                d.setBounds(0, 0, w, h);
                b = ((BitmapDrawable) d).getBitmap();
            }
        }
        if (b != null)
            img.setImageBitmap(b);
        img.setId(i);
        img.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listViews.add(img);

    }


    /**
     * Serves a fixed list of page views. The count is cached when the list is set, so later
     * changes to the list are seen only after setListViews.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            return size;
        }

        /**
         * position % size is the position itself while position is below the cached count.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position % size));
        }

        /**
         * Any exception from addView, such as the view already having a parent, is swallowed. The
         * view is still returned as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(listViews.get(position % size), 0);
            } catch (Exception e) {

            }
            return listViews.get(position % size);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged is
         * called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * This works because instantiateItem returns the page view itself as its key.
         */
        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }
    }

    /**
     * A callback with a single submit method, held in the tlsListener field.
     */
    public interface TureListener {

        public void OnisSubmit();
    }

}
