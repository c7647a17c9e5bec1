// Stand-in for NoHttp's com.yanzhenjie.nohttp.download.DownloadRequest (not served by Maven Central):
// a file downloaded into "<fileName>.nohttp" in its folder, renamed to fileName when complete.
package com.yanzhenjie.nohttp.download;

import java.io.File;

public class DownloadRequest {
    final String mUrl;
    private final String mFileDir;
    private final String mFileName;
    final boolean mRange;
    final boolean mDeleteOld;
    volatile DownloadQueue.Work mCurrent;

    public DownloadRequest(String url, String fileDir, String fileName, boolean isRange, boolean isDeleteOld) {
        mUrl = url;
        mFileDir = fileDir;
        mFileName = fileName;
        mRange = isRange;
        mDeleteOld = isDeleteOld;
    }

    public String getFileDir() {
        return mFileDir;
    }

    public String getFileName() {
        return mFileName;
    }

    /** 0: nothing downloaded, 1: a part to resume, 2: the complete file. */
    public int checkBeforeStatus() {
        if (new File(mFileDir, mFileName).exists())
            return 2;
        if (mRange && new File(mFileDir, mFileName + ".nohttp").exists())
            return 1;
        return 0;
    }

    /** Cancels it while it waits in a queue or downloads (the listener's onCancel); else nothing. */
    public void cancel() {
        DownloadQueue.Work work = mCurrent;
        if (work != null)
            work.cancel();
    }
}
