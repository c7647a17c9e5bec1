// Stand-in for NoHttp's com.yanzhenjie.nohttp.download.DownloadQueue (not served by Maven Central): worker
// threads download over OkHttp 3, resuming a part file with a Range request; the listener is called on the
// main thread, exactly one of onFinish / onDownloadError / onCancel per add.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class DownloadQueue {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Work> mWorks = ConcurrentHashMap.newKeySet();
    private final ExecutorService mExecutor;

    public DownloadQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        Work work = new Work(what, request, listener);
        request.mCurrent = work;
        mWorks.add(work);
        mExecutor.execute(work);
    }

    public void cancelAll() {
        for (Work work : mWorks)
            work.cancel();
    }

    class Work implements Runnable {
        private final int mWhat;
        private final DownloadRequest mRequest;
        private final DownloadListener mListener;
        private final AtomicBoolean mEnded = new AtomicBoolean();
        private volatile boolean mCanceled;
        private volatile Call mCall;
        private boolean mStarted;

        Work(int what, DownloadRequest request, DownloadListener listener) {
            mWhat = what;
            mRequest = request;
            mListener = listener;
        }

        void cancel() {
            boolean waiting;
            synchronized (this) {
                mCanceled = true;
                waiting = !mStarted;
            }
            Call call = mCall;
            if (call != null)
                call.cancel();
            if (waiting)
                end(() -> mListener.onCancel(mWhat));
        }

        private void post(Runnable callback) {
            mMainHandler.post(() -> {
                if (!mCanceled)
                    callback.run();
            });
        }

        /** The one last callback; later ones are dropped. */
        private void end(Runnable callback) {
            if (mEnded.compareAndSet(false, true)) {
                mWorks.remove(this);
                if (mRequest.mCurrent == this)
                    mRequest.mCurrent = null;
                mMainHandler.post(callback);
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                if (mCanceled)
                    return;
                mStarted = true;
            }
            File dir = new File(mRequest.getFileDir());
            File target = new File(dir, mRequest.getFileName());
            File part = new File(dir, mRequest.getFileName() + ".nohttp");
            try {
                dir.mkdirs();
                if (target.exists() && !mRequest.mDeleteOld) {
                    end(() -> mListener.onFinish(mWhat, target.getAbsolutePath()));
                    return;
                }
                target.delete();
                if (!mRequest.mRange)
                    part.delete();
                download(part);
                if (mCanceled)
                    throw new IOException("Canceled");
                if (!part.renameTo(target))
                    throw new IOException("Can't rename " + part + " to " + target);
                end(() -> mListener.onFinish(mWhat, target.getAbsolutePath()));
            } catch (Exception e) {
                if (mCanceled)
                    end(() -> mListener.onCancel(mWhat));
                else
                    end(() -> mListener.onDownloadError(mWhat, e));
            }
        }

        private void download(File part) throws IOException {
            long start = part.exists() ? part.length() : 0;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(mRequest.mUrl);
            if (start > 0)
                builder.header("Range", "bytes=" + start + "-");
            mCall = NoHttp.getInitializeConfig().getClient().newCall(builder.build());
            if (mCanceled)
                throw new IOException("Canceled");
            try (okhttp3.Response answer = mCall.execute()) {
                int code = answer.code();
                if (code == 416 && start > 0)
                    part.delete(); // the part does not fit the file any more: the next try starts again
                if (!answer.isSuccessful())
                    throw new IOException("Download failed: server answered " + code + " for " + mRequest.mUrl);
                boolean resume = start > 0 && code == 206;
                long done = resume ? start : 0;
                long length = answer.body().contentLength();
                long total = length < 0 ? 0 : done + length;
                long rangeSize = done;
                post(() -> mListener.onStart(mWhat, resume, rangeSize, new Headers(code), total));

                long began = System.currentTimeMillis();
                long received = 0;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = answer.body().byteStream();
                     OutputStream out = new FileOutputStream(part, resume)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (mCanceled)
                            throw new IOException("Canceled");
                        out.write(buffer, 0, n);
                        received += n;
                        int progress = total > 0 ? (int) ((done + received) * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long speed = received * 1000 / Math.max(1, System.currentTimeMillis() - began);
                            post(() -> mListener.onProgress(mWhat, progress, total, speed));
                        }
                    }
                }
            }
        }
    }
}
