/*
 * Stand-in for the Xiaomi ads SDK's ad worker interface (com.miui.zeus.mimo.sdk.ad.IAdWorker):
 * the members the app calls. AdWorkerFactory hands out the stand-in implementation (BlankAdWorker).
 */
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {

    void load(String adId) throws Exception;

    void loadAndShow(String adId) throws Exception;

    void show() throws Exception;

    boolean isReady() throws Exception;

    void recycle() throws Exception;

    /** News-feed ads: the loaded ad's view, for the caller to add where it wants. */
    View updateAdView(Object data, int index) throws Exception;
}
