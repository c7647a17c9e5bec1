/*
 * Runs a Cocos2d-x activity around one WJUtils helper. onCreate creates the helper, starts it with
 * this activity as its WJUtilsInterface, then runs ad setup, payment setup and the splash, in that
 * order. Each later lifecycle callback is forwarded to the helper, and some also go to Umeng
 * analytics. Native messages reach onBeforeHandleMessage, which sends codes 45 to 48 to LBTalking
 * for recording and playback and leaves all other codes unhandled. The helper field is shared by
 * every method and is set only in onCreate.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import com.fenvabex.cheffrance.R;
import com.libiitech.LBTalking;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public abstract class BaseActivity<T extends WJUtils> extends Cocos2dxActivity implements WJUtilsInterface {
    /**
     * Assigned once in onCreate. Every lifecycle method except onBackPressed uses it without a
     * null check, so they rely on onCreate having run first.
     */
    private T wjutils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wjutils = getWJUtilsInstance();
        // The helper is started before initAD and initIap receive it, so subclasses get an already
        // started helper.
        wjutils.start(this);
        this.initAD(wjutils);
        this.initIap(wjutils);
        this.startSplash(wjutils);
    }

    protected abstract T getWJUtilsInstance();

    /**
     * 设置广告
     * @param wjUtils
     */
    protected abstract void initAD(T wjUtils);

    /**
     * 设置支付方式
     * @param wjUtils
     */
    protected abstract void initIap(T wjUtils);

    /**
     * 开屏图
     * @param wjUtils
     */
    protected void startSplash(T wjUtils) {
        // 设置是否需要健康忠告
        boolean isHealthNotice = getResources().getBoolean(R.bool.fenvabex_health_notice_switch);     //是否有健康忠告
        // 设置是否需要显示乐逼原创
        String gameCode = getResources().getString(R.string.fenvabex_game_code);
        boolean isShowGameCode = getResources().getBoolean(R.bool.fenvabex_game_code_switch);
        // When the switch is off, null is passed to showSplashView in place of the game code.
        if (!isShowGameCode)
            gameCode = null;
        wjutils.playFenvabexSound();
        wjutils.showSplashView(0, isHealthNotice, gameCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wjutils.onStart();
        // 30000 ms means a return within 30 seconds continues the same analytics session.
        MobclickAgent.setSessionContinueMillis(30000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wjutils.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The helper pauses before the framework does, and analytics records the pause last.
        wjutils.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        wjutils.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Payments are unregistered before the helper is destroyed.
        wjutils.unRegisterIap();
        wjutils.onDestroy();
        super.onDestroy();
        // Killing the process after super.onDestroy ends the whole app, so the next launch starts
        // a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        wjutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Covers a back press that arrives before onCreate has assigned the helper.
        if (wjutils != null) {
            String valBack = wjutils.onBackKeyPressed();
            // A return of "1" means the helper consumed the key. Any other value, including null,
            // falls through to the default back handling.
            if (!"1".equals(valBack)) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public RelativeLayout getLayout() {
        return wjutils.getAbsLayout();
    }

    @Override
    public void iapSuccess(String skuId) {
    }

    @Override
    public void moregameDialogOpened() {
    }

    @Override
    public void moregameAppClicked(String obj) {
    }

    @Override
    public boolean onShowARCameraDialog(Uri uri, String javaScript) {
        return false;
    }

    @Override
    public boolean onBeforeShowARDialogPrompt(String picPathName) {
        return false;
    }

    @Override
    public boolean onARCameraComplete(String picPathName) {
        return false;
    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        // Returns true only for the four talking codes handled below.
        return handleMessageForTalking(msg);
    }

    @Override
    public String onBeforeHandleRetStringMessage(int msg, String param) {
        // No string-returning message is handled here, so null is returned for every code.
        return null;
    }

    @Override
    public boolean isUnity() {
        return false;
    }

    @Override
    public void unityCallback(int target, String methodName, int msgType) {
    }

    // handle cpp-java interaction about talking messages
    private boolean handleMessageForTalking(Message msg) {
        // Stays false for any code other than 45 to 48.
        boolean flag = false;
        String param = msg.getData().getString("param");
        switch (msg.what) {
            // start playing
            case 47:
                this.talkingStartPlayLast(param);
                flag = true;
                break;

            // stop playing
            case 48:
                LBTalking talking = LBTalking.getInstance();
                // "0" stops with false and any other string stops with true. The param must not be
                // null.
                if (param.equals("0"))
                    talking.stopPlaying(false);
                else
                    talking.stopPlaying(true);
                flag = true;
                break;

            // start recording
            case 45:
                talkingStartRecord(param);
                flag = true;
                break;

            // stop recording
            case 46:
                LBTalking.getInstance().stopRecord();
                flag = true;
                break;
        }

        return flag;
    }

    void talkingStartRecord(String param) {
        // The listener is replaced each time recording starts. It relays playback events to native
        // code as the strings "started", "stoped" and "haveSound".
        LBTalking.getInstance().setCallback(new LBTalking.Callback() {
            @Override
            public void onTalkingPlayingStarted() {
                WJUtils.call_cpp_back("started");
            }

            @Override
            public void onTalkingPlayingStoped() {
                WJUtils.call_cpp_back("stoped");
            }

            @Override
            public void onTalkingPlayingBlowed() {
                WJUtils.call_cpp_back("haveSound");
            }
        });

        // check blow
        if (this.getPackageName().contains("com.fenvabex.candycarnival")) {
            LBTalking.getInstance().startRecordForBlowCheck();
            return;
        }

        // param must hold five comma-separated fields. For example, "1.0,1.0,1.2,1,0.8" gives
        // tempo 1.0, rate 1.0, pitch 1.2, auto stop and play on, and volume 0.8.
        String[] paramArray = param.split(",");
        if (paramArray != null && paramArray.length > 0) {
            float tempo = Float.parseFloat(paramArray[0]);
            float rate = Float.parseFloat(paramArray[1]);
            float pitch = Float.parseFloat(paramArray[2]);
            // Only "1" turns auto stop and play on.
            boolean autoStopAndPlay = paramArray[3].equals("1");
            float autoPlayVolume = Float.parseFloat(paramArray[4]);

            LBTalking.getInstance().startRecord(tempo, rate, pitch, autoStopAndPlay, autoPlayVolume);
        }
    }

    void talkingStartPlayLast(String param) {
        // param must be a number string such as "0.8". Other text throws NumberFormatException.
        float volume = Float.parseFloat(param);
        LBTalking.getInstance().playLastRecord(volume);
    }
}
