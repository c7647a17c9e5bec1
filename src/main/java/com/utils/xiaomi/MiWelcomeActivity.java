/*
 * Launch screen that sets the screen orientation from the app's build config, then shows a Mimo
 * splash ad in a container half a second after creation and moves to the main activity once the ad
 * closes or cannot be shown. Not-ready SDK, missing id, load failure, exception and dismissal all
 * end in nextAct, which starts the activity named in IValue.APP_ACTIVITY and finishes this one.
 * The back key is swallowed while the splash container is visible, and the ad worker is recycled
 * in onDestroy.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.utils.AppInfoUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.lang.reflect.Field;

import wj.utils.WJLog;

public class MiWelcomeActivity extends Activity {

    /**
     * Only the length of this suffix is used to derive the base package; the characters themselves
     * are never compared.
     */
    private static final String XIAO_MI = ".mi";
    private static final String MI_SPLASH_ID = "MI_SPLASH_ID";

    private static final String LANDSCAPE = "landscape";
    private static final String PORTRAIT = "portrait";

    private IAdWorker splashAdWorker;
    private ViewGroup mContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is set; when the build config cannot be read,
        // the empty value leaves it unchanged.
        setScreenOrientation(getScreenOrientationParam());
        setContentView(R.layout.activity_welecom);
        postSplashAD();
    }

    private void postSplashAD() {
        // 开屏广告展示页面
        mContainer = findViewById(R.id.fm_splash_container);

        // The Handler is created on the main thread in onCreate, so showSplashAD runs on the main
        // looper 500 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showSplashAD();
            }
        }, 500);
    }


    public void showSplashAD() {

        if (!MimoSdk.isSdkReady()) {
            WJLog.LOGD("showSplashAD: MimoSdk is not ready");
            nextAct();
        } else {

            String splashID = AppInfoUtils.getMetaDataString(MI_SPLASH_ID);

            // An empty value or the literal "****" skips straight to the next activity.
            if (TextUtils.isEmpty(splashID) || "****".equals(splashID)) {
                nextAct();
            } else {

                try {
                    // The ad renders into mContainer; dismissal and failure both leave the screen,
                    // while presentation, clicks and loading only log.
                    splashAdWorker = AdWorkerFactory.getAdWorker(this, mContainer, new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            WJLog.LOGD("splash onAdPresent:");
                        }

                        @Override
                        public void onAdClick() {
                            WJLog.LOGD("splash onAdClick:");
                        }

                        @Override
                        public void onAdDismissed() {
                            WJLog.LOGD("splash onAdDismissed:");
                            nextAct();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            WJLog.LOGD("splash onAdFailed:" + s);
                            nextAct();
                        }

                        @Override
                        public void onStimulateSuccess() {

                        }

                        @Override
                        public void onAdLoaded(int i) {
                            WJLog.LOGD("splash onAdLoaded:" + i);
                        }
                    }, AdType.AD_SPLASH);
                    splashAdWorker.loadAndShow(splashID);
                } catch (Exception e) {
                    // An exception while building or loading also moves on through nextAct.
                    e.printStackTrace();
                    nextAct();
                }
            }
        }
    }


    /**
     * 设置屏幕显示方向
     */
    private void setScreenOrientation(String screenOrientationParam) {
        WJLog.LOGD("setScreenOrientation: " + screenOrientationParam);

        // Orientation changes only when the current one differs; an empty value or anything other
        // than landscape or portrait leaves it as is.
        if (!TextUtils.isEmpty(screenOrientationParam)) {
            if (screenOrientationParam.equals(LANDSCAPE)) {
                if (this.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (screenOrientationParam.equals(PORTRAIT)) {
                if (this.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * 读取BuildConfig.APP_SCREEN_ORIENTATION 字段
     */
    private String getScreenOrientationParam() {

        try {
            // Cuts the last three characters whatever they are. Example: package com.game.demo.mi
            // gives com.game.demo, so com.game.demo.BuildConfig is loaded and its public static
            // APP_SCREEN_ORIENTATION string is read.
            String packageName = getPackageName().substring(0, getPackageName().length() - XIAO_MI.length());
            String configNamePath = packageName + ".BuildConfig";

            Class<?> config = Class.forName(configNamePath);

            Field field = config.getField("APP_SCREEN_ORIENTATION");

            field.setAccessible(true);

            String orientation = (String) field.get(null);
            WJLog.LOGD("APP_SCREEN_ORIENTATION: " + orientation);
            return orientation;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Returned when the class or field is missing or inaccessible, which setScreenOrientation
        // treats as no preference.
        return "";
    }


    private void nextAct() {

        try {
            // Several routes can reach this, so the isFinishing check keeps the next activity from
            // being started twice once finish has run.
            if (!isFinishing()) {
                Class<?> aClass = Class.forName(IValue.APP_ACTIVITY);
                Intent intent = new Intent(this, aClass);
                startActivity(intent);
                finish();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The worker exists only if showSplashAD got as far as creating it; recycle errors are
        // only logged.
        try {
            if (null != splashAdWorker) {
                splashAdWorker.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses are consumed while the splash container is shown, so the screen cannot be
        // left that way during the ad.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                mContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
