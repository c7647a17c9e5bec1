package com.fenvabex.sdk.promo.inter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenvabex.sdk.promo.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LBInterApkInstaller {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static Set<String> sInstalledPackages = new HashSet<String>();

    // Reads the installed packages again; isAppInstalled answers from this list.
    public static void refreshPackageList(Activity activity) {
        Set<String> packages = new HashSet<String>();
        try {
            for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
                packages.add(info.packageName);
            }
        } catch (Exception e) {
            Utils.logError("LBPromo read package list failed:" + e.getMessage());
        }
        sInstalledPackages = packages;
    }

    public static boolean isAppInstalled(String packageName) {
        return packageName != null && packageName.length() > 0 && sInstalledPackages.contains(packageName);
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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.logError("LBPromo install apk failed:" + e.getMessage());
        }
    }
}
