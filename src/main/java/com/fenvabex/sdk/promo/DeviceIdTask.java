/*
 * Resolves a device identifier off the main thread and hands it to a callback on the main looper.
 * A task is built either with create(context, callback) or with create() followed by setContext
 * and setIDeviceIdCallback, and is then run once through start(). doInBackground picks the
 * identifier source from the app's channel. onPostExecute posts the result, which may be null, to
 * the callback's onFinish.
 */
package com.fenvabex.sdk.promo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.google.DeviceUtilsGoogle;

import java.lang.ref.WeakReference;

public class DeviceIdTask extends AsyncTask<String, Void, String> {

    /**
     * Shared by every instance; posting through it runs the callback on the main thread in a later
     * pass of its message loop.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Weak so that a pending task does not keep an Activity context alive; get() returns null once
     * the context has been collected.
     */
    private WeakReference<Context> mContextWeakReference;
    private IDeviceIdCallback mIDeviceIdCallback;

    public static DeviceIdTask create(Context context, IDeviceIdCallback callback){
        return new DeviceIdTask(context, callback);
    }

    public static DeviceIdTask create(){
        return new DeviceIdTask();
    }

    /**
     * Returns this so that calls can be chained after create().
     */
    public DeviceIdTask setIDeviceIdCallback(IDeviceIdCallback callback){
        mIDeviceIdCallback = callback;
        return this;
    }

    public DeviceIdTask setContext(Context context){
        mContextWeakReference = new WeakReference<Context>(context);
        return this;
    }

    private DeviceIdTask(Context context, IDeviceIdCallback callback){
        mContextWeakReference = new WeakReference<Context>(context);
        mIDeviceIdCallback = callback;
    }

    private DeviceIdTask(){}

    public void start(){
        // execute() is given no arguments, so doInBackground receives an empty varargs array,
        // which it does not read.
        this.execute();
    }

    @Override
    @SuppressLint("MissingPermission")
    protected String doInBackground(String... strings) {
        String deviceId = null;
        // 如果是 google play 渠道，尝试获取 Android Advertising Id
        String fenvabexChannel = AppInfoUtils.getFenvabexChannel();
        // Putting the constant on the left sends a null channel to the else branch instead of
        // throwing.
        if("GOOGLE_PLAY".equals(fenvabexChannel)){
            Log.i("LBPromo", "is google channel, get google ads id. ");
            deviceId = DeviceUtilsGoogle.getDeviceIdByGooglePlay(mContextWeakReference.get());
        }else{
            Log.i("LBPromo", "is not google channel, get device id. ");
            deviceId = DeviceUtils.getDeviceIdV2();
        }
        return deviceId;
    }

    @Override
    protected void onPostExecute(final String deviceId) {
        super.onPostExecute(deviceId);
        Log.i("LBPromo", "device id is " + deviceId);
        // Every result is forwarded, including null, so receivers must handle a missing id the way
        // LBExternalAdSwitch does.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mIDeviceIdCallback.onFinish(deviceId);
            }
        });
    }

    public interface IDeviceIdCallback {
        void onFinish(String deviceId);
    }

}
