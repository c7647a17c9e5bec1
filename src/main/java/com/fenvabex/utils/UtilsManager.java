/*
 * Holds the application context that the utility classes read. init must run before them, and
 * checkInitFinishThrowException throws IllegalStateException until it has.
 */
package com.fenvabex.utils;

import android.content.Context;

/**
 * Desc: 工具库入口, 在 Application 中初始化后各工具类才可使用
 */
public final class UtilsManager {

    private static final UtilsManager INSTANCE = new UtilsManager();

    private Context mAppContext;

    private UtilsManager() {
    }

    public static UtilsManager getInstance() {
        return INSTANCE;
    }

    /**
     * [初始化, 在 Application.onCreate 中调用]
     */
    public void init(Context context) {
        // Keeping the application context rather than the passed one avoids holding onto an
        // Activity.
        mAppContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * [未初始化时抛出异常]
     */
    public void checkInitFinishThrowException() {
        if (mAppContext == null) {
            throw new IllegalStateException(Constant.TAG_TOOL + ": call UtilsManager.getInstance().init(context) first");
        }
    }
}
