/*
 * Reads screen facts from an Activity: the default display's pixel width and height, and the
 * current orientation as a string.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Desc: 屏幕信息
 */
public final class ScreenUtils {

    /**
     * [屏幕宽高, 像素]
     */
    public static Point getScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * [Activity 当前方向] "landscape" 或 "portrait"
     */
    public static String getActivityScreenOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // Any value other than landscape, including undefined, is reported as "portrait".
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
