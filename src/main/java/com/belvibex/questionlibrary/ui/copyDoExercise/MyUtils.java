/*
 * Static helpers for the exercise screens: they turn codes and timestamps into display text, read
 * package and manifest data, geocode coordinates, load images through Glide, build a dashed paint
 * and inflate footer views. Several members keep lazily created static state that every caller
 * shares for the life of the process: the last click time, the option-letter map, the date
 * formatter and the two post maps. None of the methods depend on one another being called in a
 * particular order.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyUtils {
    /**
     * Created on the first getToday call and reused afterwards; it formats with the device's
     * default locale.
     */
    private static SimpleDateFormat simpleDateFormat;
    /**
     * Epoch milliseconds of the most recent isFastClick call; it starts at 0, so the first call
     * always returns true.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static Map<String, Integer> mapOption;

    /**
     * optionsRound is replaced with a new object on every setUserPic call rather than reused.
     */
    private static RequestOptions options, optionsRound;

    /**
     * 距上次点击已超过最小间隔时返回true
     */
    public static boolean isFastClick() {
        // The timestamp is stored on every call, accepted or not, so the gap is measured from the
        // last attempt. With calls at t, t+300, t+700 and t+1300 ms the results are true, false,
        // false (700 − 300 = 400) and true (600).
        long time = System.currentTimeMillis();
        boolean flag = (time - lastClickTime) >= MIN_CLICK_DELAY_TIME;
        lastClickTime = time;
        return flag;
    }

    //显示的问题的类型
    public static String getQuestionType (int type){
        // Codes outside 1–5 match no case and return the empty string.
        String questionType = "";
        switch (type) {
            case 1:
                questionType = "单选题";
                break;
            case 2:
                questionType = "多选题";
                break;
            case 3:
                questionType = "判断题";
                break;
            case 4:
                questionType = "多选题";
                break;
            case 5:
                questionType = "简答题";
                break;
        }
        return questionType;
    }

    //获取manifest中meta-data的值
    public static String getAppInfo(Context context, String key) {
        // Any failure, such as a manifest with no meta-data (a null metaData bundle), is caught
        // and turned into an empty string; a key that is absent or holds a non-string value yields
        // null from Bundle.getString.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo
                    = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (Throwable e) {
            return "";
        }
    }

    //将选项字母转换成位置
    public static int getOptionPosition(String option) {
        // The map is built on first use and then shared. Lookups are case-sensitive and cover only
        // A to J, so "C" gives 2; any other key gets null from the map, and unboxing that null to
        // int throws NullPointerException.
        if (mapOption == null) {
            mapOption = new HashMap<>();
            mapOption.put("A", 0);
            mapOption.put("B", 1);
            mapOption.put("C", 2);
            mapOption.put("D", 3);
            mapOption.put("E", 4);
            mapOption.put("F", 5);
            mapOption.put("G", 6);
            mapOption.put("H", 7);
            mapOption.put("I", 8);
            mapOption.put("J", 9);
        }
        return mapOption.get(option);
    }

    //设置有空则返回空字符
    public static String setNoNullText(Object obj) {
        // Null becomes an empty string; any other object is shown through its toString.
        if (obj == null)
            return "";
        else
            return obj.toString();
    }

    //根据经纬度，获取所在地址
    public static Address getAddress(Context context, final double latitude, final double longitude) {
        Geocoder mGeocoder;
        // getFromLocation is synchronous, so the caller blocks until the geocoder answers. At most
        // one result is requested, and null is returned when there is no match or an IOException
        // occurs.
        mGeocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses;
            addresses = mGeocoder.getFromLocation(
                    latitude, longitude, 1);
            if (addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //将时间戳转换成想要的格式
    public static String convertTimeToFormat(long time) {
        // time is in epoch milliseconds, and both sides are truncated to whole seconds before
        // subtracting. Any age under one day, and a negative age from a future timestamp, reads as
        // published today. Months count 30 days and years 360: 45 days gives 45/30 = 1 month, and
        // 400 days gives 400/30/12 = 1 year.
        long curTime = System.currentTimeMillis() / 1000 - time / 1000;

        if (curTime < 60 && curTime >= 0) {
            return "今天发布";
        } else if (curTime >= 60 && curTime < 3600) {
            return "今天发布";
        } else if (curTime >= 3600 && curTime < 86400) {
            return "今天发布";
        } else if (curTime >= 86400 && curTime < 86400 * 30) {
            return curTime / 3600 / 24 + "天前发布";
        } else if (curTime >= 86400 * 30 && curTime < 86400 * 360) {
            return curTime / 3600 / 24 / 30 + "个月前发布";
        } else if(curTime >= 86400 * 360){
            return curTime / 3600 / 24 / 30 / 12 + "年前发布";
        }else {
            return "今天发布";
        }
    }


    //将时间戳转换成想要的格式
    public static String convertTimeReplyFormat(long time) {
        // Uses the same buckets as convertTimeToFormat, except that a negative age (a future
        // timestamp) reaches the final else and gets its own text instead of the today text.
        long curTime = System.currentTimeMillis() / 1000 - time / 1000;

        if (curTime < 60 && curTime >= 0) {
            return "今天被回复";
        } else if (curTime >= 60 && curTime < 3600) {
            return "今天被回复";
        } else if (curTime >= 3600 && curTime < 86400) {
            return "今天被回复";
        } else if (curTime >= 86400 && curTime < 86400 * 30) {
            return curTime / 3600 / 24 + "天前被回复";
        } else if (curTime >= 86400 * 30 && curTime < 86400 * 360) {
            return curTime / 3600 / 24 / 30 + "个月前被回复";
        } else if(curTime >= 86400 * 360){
            return curTime / 3600 / 24 / 30 / 12 + "年前被回复";
        }else {
            return "刚刚被回复";
        }
    }

    //获得drawable(textView)(控件大小)
    public static Drawable getDrawableBounds(Context context, int drawableResId) {
        // Bounds are set to the drawable's minimum size because TextView.setCompoundDrawables
        // draws with the drawable's existing bounds, which would otherwise be empty.
        Drawable drawable = context.getResources().getDrawable(drawableResId);
        //调用setBounds方法
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    //设置圆角图片
    public static void setUserPic(final Context context, ImageView imageView, String url) {
        // The image is center-cropped before the large corner radius is applied, and the same
        // placeholder is shown while loading and on error.
        optionsRound = new RequestOptions();
        optionsRound.placeholder(Config.ROUND_PLACEHOLDER).error(Config.ROUND_PLACEHOLDER)
                .transforms(new CenterCrop(), new RoundedCorners(500));

        Glide.with(context).load(url)
                .apply(optionsRound)
                .into(imageView);
    }


    //对普通图片进行加载
    public static void loadImage(final Context context, String url, ImageView imageView) {
        // This form always center-crops; passing null options to the four-argument form loads with
        // Glide's defaults.
        loadImage(context, url, imageView, new RequestOptions().centerCrop());
    }

    public static void loadImage(final Context context, String url, ImageView imageView, RequestOptions options) {
        if (options == null) {
            Glide.with(context).load(url).into(imageView);
        } else {
            Glide.with(context).load(url).apply(options).into(imageView);
        }

    }

    //省份名字适应
    public static String changeName(String name) {
        // Only exact full names are shortened, to their first three characters plus an ellipsis;
        // any other name is returned unchanged. name must not be null, because equals is called on
        // it.
        String newName = name;
        if (name.equals("澳门特别行政区")) {
            newName = "澳门特...";
        }
        if (name.equals("广西壮族自治区")) {
            newName = "广西壮...";
        }
        if (name.equals("宁夏回族自治区")) {
            newName = "宁夏回...";
        }
        if (name.equals("内蒙古自治区")) {
            newName = "内蒙古...";
        }
        if (name.equals("西藏自治区")) {
            newName = "西藏自...";
        }
        if (name.equals("新疆维吾尔族自治区")) {
            newName = "新疆维...";
        }

        return newName;
    }

    //获取版本信息
    public static String getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkName = context.getPackageName();
        String versionName = null;
        try {
            versionName = pm.getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback text is returned only when this app's own package cannot be found.
            versionName = "未知";
        }
        return versionName;

    }

    //获取当天日期
    public static String getToday() {
        if (simpleDateFormat == null) {
            // Formats the current moment in the default time zone as zero-padded year-month-day.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    //获取白色虚线画笔
    public static Paint getDashPaint() {
        // Each call builds a new Paint: white, anti-aliased, stroke-only and 20 px wide.
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(20);
        //20、20代表虚线显示长度为20像素点，虚线点中间有间隙的长度是20像素点,0是阶段值
        PathEffect pathEffect = new DashPathEffect(new float[]{20, 20}, 0);
        borderPaint.setPathEffect(pathEffect);

        //设置模糊效果
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID);
        borderPaint.setMaskFilter(blurMaskFilter);
        return borderPaint;
    }

    /**
     * Both maps are created on first access and then shared by every caller; their contents are
     * whatever callers put in.
     */
    private static Map<Integer, String> postLikeMap;
    private static Map<Integer, String> postCommentMap;

    public static Map<Integer, String> getPostLikeMap() {
        if (postLikeMap == null) {
            postLikeMap = new HashMap<>();
        }
        return postLikeMap;
    }

    public static Map<Integer, String> getPostCommentMap() {
        if (postCommentMap == null) {
            postCommentMap = new HashMap<>();
        }
        return postCommentMap;
    }


    //获取底部的布局加载的布局
    public static View getFootView(Context context, int layout) {
        // Inflating with a null parent attaches nothing and drops the root element's layout_*
        // attributes, so the caller must add the view to a container itself.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static String getItemType(int type) {
        // The default is "6": 1 maps to "7", 3 maps to "8", and 2 or any other code keeps the
        // default.
        String itemType = "6";
        switch (type) {
            case 1:
                itemType = "7";
                break;
            case 2:
                break;
            case 3:
                itemType = "8";
        }

        return itemType;
    }


}
