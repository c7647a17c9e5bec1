/*
 * Wraps one SharedPreferences file chosen by name, with typed put and get calls. Each getInstance
 * builds a new wrapper, and construction throws unless UtilsManager is initialised. The
 * no-argument form uses the library's default file.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Desc: SharedPreferences 工具, 按文件名读写 (SharedPreferences 由系统缓存)
 */
public final class SPUtils {

    private static final String DEFAULT_NAME = "fenvabex_utils_sp";
    private final SharedPreferences mSp;

    private SPUtils(String name) {
        UtilsManager.getInstance().checkInitFinishThrowException();
        mSp = UtilsManager.getInstance().getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background. A get right after still sees the value, because
        // the SharedPreferences object updates in memory first.
        mSp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, which callers such as getDeviceIdV2 treat as
        // absent.
        return mSp.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }
}
