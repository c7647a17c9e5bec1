/*
 * Checks whether apps are installed and hands downloaded APK files to the system installer.
 * refreshPackageList must run before isAppInstalled, which otherwise reports false for every
 * package. installApk logs a missing file or a failed launch instead of throwing.
 */
package com.fenvabex.sdk.promo.inter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvabex.sdk.promo.Utils;

import java.io.File;

public class LBInterApkInstaller {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Shared by all callers; null until refreshPackageList runs.
     */
    private static PackageManager sPackageManager;

    // Keeps the package manager that isAppInstalled asks.
    public static void refreshPackageList(Activity activity) {
        sPackageManager = activity.getApplicationContext().getPackageManager();
    }

    // Asks the package manager each time, so an app installed meanwhile counts.
    public static boolean isAppInstalled(String packageName) {
        if (packageName == null || packageName.length() == 0 || sPackageManager == null) {
            return false;
        }
        try {
            // Flags 0 asks for basic info only. A missing package throws NameNotFoundException,
            // which maps to false.
            sPackageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Asks the system to install the downloaded apk of packageName.
    public static void installApk(Context context, String filePath, String packageName) {
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            Utils.logError("LBPromo apk not found:" + filePath);
            return;
        }
        Utils.logDebug("LBPromo install apk:" + packageName + ", " + filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.logError("LBPromo install apk failed:" + e.getMessage());
        }
    }
}
