package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import wj.utils.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {

    /** The application started from the real manifest answers its own info. */
    @Test
    public void appInfoFromTheRunningApplication() {
        // The runner starts the application class from the real manifest, so the utils read its
        // meta-data and assets.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals("com.fenvabex.cheffrance.mi", AppInfoUtils.getAppPackageName());
        assertEquals("com.fenvabex.cheffrance.mi", AppInfoUtils.getPackageName());
        assertEquals("Chef France", AppInfoUtils.getAppName());
        assertEquals("1.3", AppInfoUtils.getVersionName());
        assertEquals(4, AppInfoUtils.getVersionCode());
        assertEquals("XIAOMI", AppInfoUtils.getFenvabexChannel());
        assertEquals("XIAOMI", AppInfoUtils.getUmengChannel());
        assertEquals("2", AppInfoUtils.getFenvabexAdSdkVersion());
        // A missing meta-data key yields the string "null", not a null reference.
        assertEquals("null", AppInfoUtils.getMetaDataString("NO_SUCH_KEY"));
        String plist = AppInfoUtils.getAssetsFileToString("store/productInfo.plist");
        assertTrue(plist.startsWith("<?xml"));
        assertTrue(plist.contains("<key>productPrice</key>"));
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", AppInfoUtils.getAssetsFileToString("store/missing.plist"));
    }

    /** An adaptive launcher icon is drawn into a bitmap. */
    @Test
    public void adaptiveAppIcon() {
        Bitmap layer = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        AdaptiveIconDrawable icon = new AdaptiveIconDrawable(new BitmapDrawable(null, layer), new BitmapDrawable(null, layer));
        // Registered under the app's own package, the one the icon is read from.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.fenvabex.cheffrance.mi", icon);
        Bitmap bitmap = AppInfoUtils.getAppIcon();
        // The expected width is whatever the drawable reports, not the 108 px of its layers.
        assertEquals(icon.getIntrinsicWidth(), bitmap.getWidth());
        assertTrue(bitmap.getWidth() > 0);
    }

    @Test
    public void utilsRefuseToWorkBeforeInit() throws Exception {
        // Clears the singleton's context by reflection to act as use before init. The singleton
        // outlives this test, so finally puts the context back or later tests fail.
        java.lang.reflect.Field field = UtilsManager.class.getDeclaredField("mAppContext");
        field.setAccessible(true);
        Object context = field.get(UtilsManager.getInstance());
        field.set(UtilsManager.getInstance(), null);
        try {
            AppInfoUtils.getVersionName();
            fail("expected IllegalStateException");
        } catch (IllegalStateException expected) {
        } finally {
            field.set(UtilsManager.getInstance(), context);
        }
    }

    @Test
    public void deviceIdIsGeneratedOnceAndKept() {
        String id = DeviceUtils.getDeviceIdV2();
        assertFalse(id.isEmpty());
        // The second call and the Google variant must both return the stored id, not a new one.
        assertEquals(id, DeviceUtils.getDeviceIdV2());
        assertEquals(id, com.fenvabex.utils.google.DeviceUtilsGoogle.getDeviceIdByGooglePlay(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void landscapeActivityOrientationAndSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals("landscape", ScreenUtils.getActivityScreenOrientation(activity));
        Point size = ScreenUtils.getScreenMetrics(activity);
        assertTrue(size.x > size.y);
        // dip2px rounds to the nearest pixel. For example, at density 1.5, 54 dp gives 81 px.
        assertEquals(Math.round(54 * activity.getResources().getDisplayMetrics().density), ConvertUtils.dip2px(54f));
    }
}
