/*
 * Reads facts about the running app, such as its name, version, package, icon, manifest meta-data
 * and asset text, through the application Context held by UtilsManager. Most methods first call
 * UtilsManager's checkInitFinishThrowException; getAppPackageName does not. Lookups ask
 * PackageManager about the app's own package. Caught failures become a fallback value (null, 0,
 * the text "null", or an empty or partial string) instead of an exception. The channel and
 * SDK-version getters are thin wrappers that pass a Constant key to getMetaDataString.
 */
package com.fenvabex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Desc: 获取应用程序名称, 图标, 包名
 */

public final class AppInfoUtils {

    /**
     * [获取应用程序包名]
     * @return String [包名]
     */
    public static String getAppPackageName() {
        // Returns Context.getPackageName directly, with no PackageManager lookup.
        return UtilsManager.getInstance().getAppContext().getPackageName();
    }
    /**
     * [获取应用程序名称]
     *
     * @return String [应用程序名称]
     */
    public static String getAppName() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        String appName;
        try {
            PackageManager packageManager = UtilsManager.getInstance().getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsManager.getInstance().getAppContext().getPackageName(), 0);
            // The name comes from the label resource id, so an app whose label is a literal string
            // has labelRes 0; getString then throws, and the catch turns that into null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = UtilsManager.getInstance().getAppContext().getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            appName = null;
        }
        return appName;
    }

    /**
     * [获取应用程序版本名称]
     *
     * @return String [版本名称]
     */
    public static String getVersionName() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        String versionName;
        try {
            PackageManager packageManager = UtilsManager.getInstance().getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsManager.getInstance().getAppContext().getPackageName(), 0);
            // versionName can itself be null when the manifest sets none; a lookup error also
            // gives null.
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = null;
        }
        return versionName;
    }

    /**
     * [获取应用程序版本code]
     * @return int [版本code]
     */
    public static int getVersionCode() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        // Starts at 0, which is what is returned when the package lookup fails.
        int versionCode = 0;
        try {
            PackageManager packageManager = UtilsManager.getInstance().getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsManager.getInstance().getAppContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * [获取应用程序 PackageName(包名)]
     *
     * @return String [PackageName]
     */
    public static String getPackageName() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        String packageName;
        try {
            PackageManager packageManager = UtilsManager.getInstance().getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsManager.getInstance().getAppContext().getPackageName(), 0);
            // Same value that getAppPackageName reads, but fetched through a PackageManager lookup
            // that falls back to null.
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            packageName = null;
        }
        return packageName;
    }

    /**
     * [获取应用程序图标资源]
     *
     * @return Bitmap [应用程序图标资源]
     */
    public static Bitmap getAppIcon() {
        UtilsManager.getInstance().checkInitFinishThrowException();

        Drawable drawable;
        try {
            PackageManager packageManager = UtilsManager.getInstance().getAppContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        UtilsManager.getInstance().getAppContext().getPackageName(), 0);
                if (packageManager != null) {
                    drawable = packageManager.getApplicationIcon(applicationInfo);
                    // A plain bitmap icon's Bitmap is returned directly.
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                    // 自适应图标等非位图图标: 画到位图上
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    // Bounds must cover the whole bitmap before draw; otherwise the drawable
                    // paints into its prior bounds, which are empty by default.
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.draw(new Canvas(bitmap));
                    return bitmap;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when the package is not found or the PackageManager is null, so callers get
        // null.
        return null;
    }

    /**
     * 获取 FENVABEX_CHANNEL
     */
    public static String getFenvabexChannel() {
        return getMetaDataString(Constant.META_KEY_FENVABEX_CHANNEL);
    }

    /**
     * 获取 UMENG_CHANNEL
     */
    public static String getUmengChannel() {
        return getMetaDataString(Constant.META_KEY_UMENG_CHANNEL);
    }

    /**
     * @param fileWholePath the whole file name under assets, for example: data/configs/config2019_07_08.txt
     *                      assets目录下的文件：形式如data/configs/config2019_07_08.txt ，必须包含后缀名
     */
    public static String getAssetsFileToString(String fileWholePath) {
        UtilsManager.getInstance().checkInitFinishThrowException();

        BufferedReader br = null;
        StringBuilder result = new StringBuilder();
        try {
            InputStream inputStream = UtilsManager.getInstance().getAppContext().getAssets().open(fileWholePath);
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine strips line breaks, so lines are joined with no separator: a file holding
            // "a\nb" yields "ab".
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned, which is empty if the
            // file could not be opened.
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * get meta data from Application
     *
     * @return new String [metaData String]
     */
    public static String getMetaDataString(String key) {
        // The Object overload of String.valueOf turns a missing key into the four-letter text
        // "null", and numeric or boolean meta-data into their text form.
        return String.valueOf(getMetaData(key));
    }

    private static Object getMetaData(String key) {
        UtilsManager.getInstance().checkInitFinishThrowException();

        if (UtilsManager.getInstance().getAppContext() != null) {
            ApplicationInfo applicationInfo = null;
            try {
                // GET_META_DATA is required; without it applicationInfo.metaData is null.
                applicationInfo = UtilsManager.getInstance().getAppContext().getPackageManager().getApplicationInfo(UtilsManager.getInstance().getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Both checks are needed: a failed getApplicationInfo leaves applicationInfo null, and
            // an app with no meta-data entries has a null bundle.
            if ((null != applicationInfo) && (null != applicationInfo.metaData)) {
                return applicationInfo.metaData.get(key);
            }
        }
        return null;
    }

    /*获取LIBII_AD_VERSION*/
    public static String getFenvabexAdSdkVersion() {
        return getMetaDataString(Constant.META_KEY_FENVABEX_AD_VERSION);
    }
}
