/*
 * Stand-in for the Xiaomi game-centre SDK's pay listener (com.xiaomi.gamecenter.sdk.OnPayProcessListener).
 * code 0 = paid, -18004 = the user cancelled, -102 = not logged in (the codes MiIAPImplement reads).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
