/*
 * Stand-in for the Xiaomi game-centre SDK (com.xiaomi.gamecenter.sdk.MiCommplatform: login and pay),
 * a plain stand-in. Answers come asynchronously on the main looper.
 * miLogin: code 0 with a new account (a random session id).
 * miUniPay: -102 when not logged in; otherwise -18004 (unpaid: the user cancelled), unless a test has
 * called setNextPayResultForTest(code): the next pay made while logged in answers that code, once.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {

    private static final int PAY_CANCELLED = -18004;
    private static final int NOT_LOGGED_IN = -102;

    private static volatile MiCommplatform instance;
    private static Integer nextPayResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile MiAccountInfo account;

    public static void Init(Context context, MiAppInfo appInfo) {
        instance = new MiCommplatform();
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** Test hook: the next pay made while logged in answers this code (0 = paid) instead of -18004. */
    public static synchronized void setNextPayResultForTest(int code) {
        nextPayResult = code;
    }

    private static synchronized int takePayResult() {
        Integer code = nextPayResult;
        nextPayResult = null;
        return code != null ? code : PAY_CANCELLED;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        handler.post(() -> {
            account = new MiAccountInfo(UUID.randomUUID().toString());
            listener.finishLoginProcess(0, account);
        });
    }

    public boolean isMiAccountLogin() {
        return account != null;
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        handler.post(() -> listener.finishPayProcess(account == null ? NOT_LOGGED_IN : takePayResult()));
    }
}
