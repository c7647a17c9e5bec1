package com.fenvabex.statistics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import com.fenvabex.statistics.v1.StatisticsHelper;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.google.DeviceUtilsGoogle;

import java.lang.ref.WeakReference;

/**
 * <p>
 * User statistics.
 * </p>
 */
public final class UserStatisticsManager extends Handler
{
    private Activity activity;

    /**
     * Handler's default constructor binds to the Looper of the calling thread. So create() must
     * run on a thread that has one, normally the main thread, and that is where DeviceIdTask
     * results arrive.
     */
    private UserStatisticsManager(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // 1000 is the message code DeviceIdTask posts; other codes are ignored.
        if (msg.what == 1000)
        {
            // A null device id ends here with only a log line; nothing is retried.
            if (msg.obj != null && activity != null)
            {
                boolean isFirstOpen = SPUtils.getInstance().getBoolean(Constant.IS_FIRST_OPEN, true);

                String apiUrl = Constant.URL_USER_STATISTICS + Constant.URL_JOINT_USER + Constant.URL_JOINT_ACTIVE;
                if (isFirstOpen)
                {
                    Log.i(Constant.FENVABEX_STATISTICS, "is first open. ");
                    apiUrl = Constant.URL_USER_STATISTICS
                            + Constant.URL_JOINT_USER
                            + Constant.URL_JOINT_INSTALL;
                }

                StatisticsHelper.userActiveStatistics(apiUrl, activity, (String) msg.obj);
            }
            else
            {
                Log.e(Constant.FENVABEX_STATISTICS, "get device id failed. ");
            }
        }
    }

    public static UserStatisticsManager create(Activity activity)
    {
        return new UserStatisticsManager(activity);
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public void start()
    {
        if (activity != null)
        {
            new DeviceIdTask(activity.getApplicationContext()).execute();
        }
    }

    /**
     * A non-static inner class, so onPostExecute can post to the enclosing handler. The context is
     * held weakly, and get() returns null once it has been collected.
     */
    private final class DeviceIdTask extends AsyncTask<String, Void, String>
    {
        private WeakReference<Context> contextWeakReference;

        @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
        public DeviceIdTask(Context context)
        {
            this.contextWeakReference = new WeakReference<>(context);
        }

        @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
        @Override
        protected String doInBackground(String... strings)
        {
            String deviceId;
            String channel = AppInfoUtils.getFenvabexChannel();
            // Only the "GOOGLE_PLAY" channel uses the Google Play id. Every other channel value,
            // including null, uses getDeviceIdV2.
            if ("GOOGLE_PLAY".equals(channel))
            {
                Log.i(Constant.FENVABEX_STATISTICS, "is google channel, get google ads id. ");
                deviceId = DeviceUtilsGoogle.getDeviceIdByGooglePlay(contextWeakReference.get());
            }
            else
            {
                Log.i(Constant.FENVABEX_STATISTICS, "not google channel, get device id. ");
                deviceId = DeviceUtils.getDeviceIdV2();
            }
            return deviceId;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread. The code 1000 must match the one
            // handleMessage checks.
            Message message = Message.obtain();
            message.what = 1000;
            message.obj = s;
            sendMessage(message);
        }
    }
}
