/*
 * Stand-in for the Xiaomi ads SDK's ad listener (com.miui.zeus.mimo.sdk.listener.MimoAdListener).
 * The stand-in workers call it on the main thread.
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int count);

    void onStimulateSuccess();
}
