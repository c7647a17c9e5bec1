/*
 * Runs a bound Android service that downloads APK files through a NoHttp download queue and hands
 * each finished file to LBInterApkInstaller. A client binds, calls DownloadBinder.init with a
 * Context first, because notifications, toasts and installs read it. It then calls getApkStatus to
 * register an app by id and learn its state on disk, and startDownloadApk to queue it. Per-app
 * state lives in DownloadInfo records keyed by app id, and the shared download listener finds them
 * by the integer index passed to the queue as "what". One ongoing notification lists the apps
 * whose downloads have connected and not yet finished, failed or been cancelled.
 */
package com.fenvabex.sdk.promo.inter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.fenvabex.lbpromosdk.R;
import com.fenvabex.sdk.promo.Utils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LBInterApkDownloadService extends Service {
    /**
     * One id for every download, so each refresh replaces the single notification instead of
     * adding another.
     */
    private static final int NOTIFI_ID = 3180;
    /**
     * Passed to NoHttp.newDownloadQueue as the size of the queue's worker pool, which is how many
     * downloads can run at once.
     */
    private static final int DOWNLOAD_QUEUE_SIZE = 5;
    /**
     * Directory that every APK is written to, resolved once in init().
     */
    private String apkPath;
    private Notification notification;
    private DownloadQueue downloadQueue;
    /**
     * Set only through DownloadBinder.init; it stays null until a client calls that.
     */
    private Context context;

    private DownloadBinder binder = new DownloadBinder();
    /**
     * Keyed by app id. No code here removes entries, so an app keeps its index, request and status
     * for the life of the service.
     */
    private Map<String, DownloadInfo> downloadInfoMap = new HashMap<>();

    /**
     * Names of apps whose downloads have opened a connection, in start order; the same name can
     * appear more than once.
     */
    private List<String> notificationAppNameList = new ArrayList<>();

    /**
     * Init means the disk has not been checked yet, None means nothing usable is on disk,
     * DownloadContinue means a partial file, DownloadCompleted means a full file, and Downloading
     * means the request is queued or running.
     */
    public static enum ApkStatus {
        Init,
        None,
        DownloadCompleted,
        DownloadContinue,
        Downloading,
    }

    public static class DownloadInfo {
        /**
         * Sent to the queue as "what" and echoed back to the listener; it is unique per entry
         * because it is taken from the map size when the entry is created.
         */
        public int index;
        public DownloadRequest downloadRequest;
        /**
         * Set by the listener's onStart; getDownloadPercent reports 0 until then, so a percent
         * left from an earlier attempt is not shown.
         */
        public boolean isConnectOpened;
        public ApkStatus apkStatus = ApkStatus.Init;
        public int percent;
        public String packageName;
        public String appName;
    }

    @Override
    public void onCreate() {
        Utils.logDebug("LBPromo service oncreate.");
        super.onCreate();
        // Cancels any notification left over from an earlier run of the service before any
        // download exists.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFI_ID);
        init();
    }

    private void init(){
        Utils.logDebug("LBPromo service init.");
        this.downloadQueue= NoHttp.newDownloadQueue(DOWNLOAD_QUEUE_SIZE);
        apkPath = Utils.getSDCardPath("apk");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Utils.logDebug("LBPromo service onstartcommand:" + startId);
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with an empty download map.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Utils.logDebug("LBPromo service ondestroy.");
        // Runs before the queue is dropped, because cancelAllDownload does nothing once
        // downloadQueue is null.
        binder.cancelAllDownload();
        downloadQueue = null;
        removeNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showDownloadNotification(String appName){
        notificationAppNameList.add(appName);
        refreshDownloadNotification();
    }

    private void hideDownloadNotification(String appName){
        // Only the first matching name is removed, so two downloads with the same app name each
        // need their own hide; an unknown name changes nothing.
        int idx = notificationAppNameList.indexOf(appName);
        if( idx != -1 ){
            notificationAppNameList.remove(idx);
            refreshDownloadNotification();
        }
    }

    /**
     * With ["A", "B"] the title becomes the base title + " 2 " + the suffix string and the message
     * "A, B"; with one name only the base title is used, and with none the notification is
     * removed.
     */
    private void refreshDownloadNotification(){
        if( notificationAppNameList.size() == 0 ){
            removeNotification();
        } else {
            String title = context.getResources().getString(R.string.lbpromo_notifi_title);
            if( notificationAppNameList.size() > 1 ){
                title = title + " " + notificationAppNameList.size() + " " + context.getResources().getString(R.string.lbpromo_notifi_title_suffix);
            }
            String message = "";
            for( int i=0; i<notificationAppNameList.size(); i++ ) {
                if (i == 0) {
                    message = notificationAppNameList.get(i);
                } else  {
                    message = message + ", " + notificationAppNameList.get(i);
                }
            }
            showNotification(title,message);
        }
    }

    private void showNotification(String title, String message){
        // Finds the host app's launcher activity by class name so that tapping the notification
        // opens it; CLEAR_TOP with SINGLE_TOP reuses an existing instance.
        int appIcon = context.getApplicationInfo().icon;
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();
        Class<?> mainActivityClass = null;
        try {
            mainActivityClass = Class.forName(className);
        } catch (ClassNotFoundException e) {}

        Intent intent = new Intent(this,mainActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(appIcon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), appIcon))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent);

        // build() is used from API 16 and the older getNotification() below that.
        if (Build.VERSION.SDK_INT >= 16){
            notification = notificationBuilder.build();
        }
        if (Build.VERSION.SDK_INT < 16){
            notification = notificationBuilder.getNotification();
        }

        // FLAG_NO_CLEAR keeps "clear all" from dismissing the notification while downloads run.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null){notificationManager.notify(NOTIFI_ID, notification);}
    }

    private void removeNotification(){
        // notification is set only once showNotification has run, so nothing is cancelled if no
        // notification was ever shown.
        if( notification != null ) {
            stopForeground(true);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFI_ID);
        }
    }

    public class DownloadBinder extends Binder {
        /**
         * Every request shares this listener; each callback maps "what" back to a DownloadInfo and
         * ignores indexes it cannot find.
         */
        private DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if( downloadInfo != null ) {
                    downloadInfo.isConnectOpened = true;
                    showDownloadNotification(downloadInfo.appName);
                }
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if( downloadInfo != null ) {
                    downloadInfo.percent = progress;
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if( downloadInfo != null ) {
                    downloadInfo.percent = 100;
                    downloadInfo.apkStatus = ApkStatus.DownloadCompleted;
                    hideDownloadNotification(downloadInfo.appName);
                    LBInterApkInstaller.installApk(context,filePath,downloadInfo.packageName);
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if( downloadInfo != null ) {
                    hideDownloadNotification(downloadInfo.appName);
                    // A failure after some progress becomes DownloadContinue, so startDownloadApk
                    // can resume it; a failure at 0% becomes None.
                    downloadInfo.apkStatus = (downloadInfo.percent > 0) ? ApkStatus.DownloadContinue : ApkStatus.None;
                    Toast.makeText(context,exception.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(int what) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if( downloadInfo != null ) {
                    hideDownloadNotification(downloadInfo.appName);
                    //delete .nohttp
                    File file = new File(downloadInfo.downloadRequest.getFileDir(),downloadInfo.downloadRequest.getFileName()+".nohttp");
                    if( file.exists() )
                        file.delete();

                    downloadInfo.percent = 0;
                    downloadInfo.apkStatus = ApkStatus.None;
                }
            }
        };

        /**
         * Creates the record on the first call only; later calls reuse it and ignore the URL and
         * file name. The index is the map size minus one before insertion, so the first app gets
         * -1, the second 0 and the third 1.
         */
        private DownloadInfo initDownloadInfo(String appId, String apkUrl, String packName, String apkFileName){
            DownloadInfo downloadInfo = downloadInfoMap.get(appId);

            if( downloadInfo == null ) {
                downloadInfo = new DownloadInfo();
                downloadInfo.index = downloadInfoMap.size()-1;
                downloadInfo.packageName = packName;

                downloadInfoMap.put(appId, downloadInfo);
                // The file is named apkFileName + ".apk" inside apkPath; the two flags are
                // NoHttp's range-resume and delete-old-file options.
                downloadInfo.downloadRequest = NoHttp.createDownloadRequest(apkUrl, apkPath, apkFileName+".apk", true, false);
            }

            // The disk is re-checked only in these three states, so a Downloading record is not
            // overwritten and a None record stays None.
            if( downloadInfo.apkStatus == ApkStatus.Init || downloadInfo.apkStatus == ApkStatus.DownloadCompleted || downloadInfo.apkStatus == ApkStatus.DownloadContinue ) {
                int nStatus = downloadInfo.downloadRequest.checkBeforeStatus();
                // 1: partially downloaded, 2: already complete
                switch(nStatus){
                    case 1:
                        downloadInfo.apkStatus = ApkStatus.DownloadContinue;
                        break;
                    case 2:
                        downloadInfo.apkStatus = ApkStatus.DownloadCompleted;
                        break;
                    default:
                        downloadInfo.apkStatus = ApkStatus.None;
                        break;
                }
            }

            return downloadInfo;
        }

        private DownloadInfo findDownloadInfo(String appId){
            return downloadInfoMap.get(appId);
        }

        /**
         * Linear scan over all records, comparing the listener's "what" with each index.
         */
        private DownloadInfo findDownloadInfo(int index){
            Iterator<DownloadInfo> iterator = downloadInfoMap.values().iterator();
            while (iterator.hasNext()) {
                DownloadInfo downloadInfo = iterator.next();
                if (downloadInfo.index == index) {
                    return downloadInfo;
                }
            }
            return null;
        }

        public void init(Context context){
            LBInterApkDownloadService.this.context = context;
        }

        public ApkStatus getApkStatus(String appId, String apkUrl, String packName, String apkFileName){
            DownloadInfo downloadInfo = initDownloadInfo(appId,apkUrl,packName,apkFileName);
            return downloadInfo.apkStatus;
        }

        /**
         * Does nothing unless getApkStatus already created the record and left it in
         * DownloadContinue or None. The app name is stored here because the notification reads it
         * once the connection opens.
         */
        public void startDownloadApk(String appId, String appName) {
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if( downloadInfo != null ) {
                if (downloadInfo.apkStatus == ApkStatus.DownloadContinue || downloadInfo.apkStatus == ApkStatus.None) {
                    downloadInfo.appName = appName;
                    downloadInfo.isConnectOpened = false;
                    downloadInfo.apkStatus = ApkStatus.Downloading;
                    downloadQueue.add(downloadInfo.index, downloadInfo.downloadRequest, downloadListener);
                }
            }
        }

        /**
         * True while at least one download has connected and has not yet finished, failed or been
         * cancelled.
         */
        public boolean haveDownloadingTask(){
            return (notificationAppNameList.size() > 0);
        }

        /**
         * State is reset right away; the listener's onCancel then hides the notification entry and
         * deletes the partial file.
         */
        public void cancelDownloadApk(String appId){
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if( downloadInfo != null ) {
                downloadInfo.percent = 0;
                downloadInfo.apkStatus = ApkStatus.None;
                downloadInfo.downloadRequest.cancel();
            }
        }

        /**
         * Cancels through the queue and again on each request; after onDestroy has set
         * downloadQueue to null it does nothing.
         */
        public void cancelAllDownload(){
            if( downloadQueue != null ) {
                downloadQueue.cancelAll();
                for( Iterator<DownloadInfo> it = downloadInfoMap.values().iterator(); it.hasNext(); ){
                    DownloadInfo downloadInfo = it.next();
                    downloadInfo.downloadRequest.cancel();
                }
            }
        }

        public int getDownloadPercent(String appId){
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if( downloadInfo != null ) {
                return downloadInfo.isConnectOpened ? downloadInfo.percent : 0;
            }
            return 0;
        }

        public void installApk(String appId){
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if( downloadInfo != null ) {
                // Builds the same path the request downloads to: its directory, a slash, and its
                // file name.
                String filePath = downloadInfo.downloadRequest.getFileDir() + "/" + downloadInfo.downloadRequest.getFileName();
                LBInterApkInstaller.installApk(context,filePath, downloadInfo.packageName);
            }
        }
    }
}
