/*
 * Hooks a module implements to follow Activity lifecycle steps; onCreart also receives the
 * Activity and the root view group.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.view.ViewGroup;

//跟随 Activity 生命周期的模块
public interface ILifeCycle {
    void onCreart(Activity act, ViewGroup rootViewGroup);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();
}
