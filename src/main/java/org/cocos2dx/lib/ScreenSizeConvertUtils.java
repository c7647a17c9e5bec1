/*
 * Detects tall screens and trims a width/height Point to a 1.77 aspect ratio. isAllScreenDevice
 * compares the real display's long-to-short ratio against 1.8, not the Point's own ratio. On a
 * 1080x2340 display (ratio about 2.17) a portrait point becomes 1080x1911, since 1080 × 1.77 =
 * 1911.6 truncates to 1911. A 1080x1920 display (about 1.78) is left unchanged.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSizeConvertUtils {

    private final static float RATIO = 1.77f;

    public static void convert(Context context, Point point) {
        if (isAllScreenDevice(context)) {
            // The longer side is the one recomputed, so a landscape point keeps its height and
            // gets width = height × 1.77.
            if (point.x > point.y) {
                point.x = (int) (point.y * RATIO);
            } else {
                point.y = (int) (point.x * RATIO);
            }
        }
    }

    private static boolean isAllScreenDevice(Context context) {
        boolean isAllScreen = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service the device counts as not tall, and convert leaves the point
        // alone.
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            float width = dm.widthPixels;
            float height = dm.heightPixels;
            float ratio;
            if (width > height) {
                ratio = width / height;
            } else {
                ratio = height / width;
            }
            Log.d("utils", "ratio is " + ratio);
            if (ratio >= 1.8f) {
                isAllScreen = true;
            }
        }

        return isAllScreen;
    }
}
