/*
 * Callback interface for ad events, with show, close, error and ready for both banner and
 * interstitial ads.
 */
package com.utils.xiaomi;

//广告回调函数接口
public interface IADCallBack {
    void onBannerShow();

    void onBannerClose();

    void onBannerError();

    void onBannerReady();

    void onInsertShow();

    void onInsertClose();

    void onInsertError();

    void onInsertReady();
}
