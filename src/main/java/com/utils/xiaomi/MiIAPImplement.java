/*
 * Bridges the game's purchase calls to the Xiaomi game center SDK. initSDK registers the app id
 * and key read from manifest meta-data, checkIAPEnvironmental runs the account login, and
 * unRepeatPurchase starts a single-item payment once logged in. Each login or payment callback is
 * turned into a message for MyHandler, which runs on the looper of the thread that built this
 * object. The handler shows toasts, updates the shared static login flag and reports purchases to
 * the activity and WJUtils. The product code of the payment in progress is kept in the handler so
 * the result callback can name what was bought.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvabex.utils.AppInfoUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.ref.WeakReference;
import java.util.UUID;

import wj.utils.WJLog;
import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public class MiIAPImplement implements GameIAP, OnPayProcessListener {

    /**
     * Internal message codes; they share the handler's switch with the SDK's own result codes, so
     * they must stay distinct from every code the SDK can report.
     */
    private static final int LOGIN_FAILED = 40000;
    private static final int LOGIN_SUCCESS = 30000;
    private static final int EXECUTING = 70000;
    private static final int LOGIN_STATE = 80000;
    private static final int PAYMENT = 90000;


    /**
     * Manifest meta-data keys read by initSDK, not the values themselves.
     */
    private static final String APP_ID = "MI_APP_ID";
    private static final String APP_KEY = "MI_APP_KEY";

    private MyHandler handler;
    private Activity mContext;
    private String session;
    private MiAccountInfo accountInfo;

    private String TAG = MiIAPImplement.class.getSimpleName();
    /**
     * Static, so one login state is shared by all instances; only the handler sets it, after a
     * login result, and unRepeatPurchase reads it instead of asking the SDK.
     */
    private static boolean isLogin = false;

    MiIAPImplement(Activity context) {
        this.mContext = context;
        this.handler = new MyHandler(mContext, this);
    }

    /**
     * 支付结果回调
     */
    @Override
    public void finishPayProcess(int code) {
        WJLog.LOGD("finishPayProcess errorCode is " + code);

        // The SDK result code becomes the message what, so payment outcomes are handled in
        // MyHandler's switch; codes with no case there are ignored.
        handler.sendEmptyMessage(code);
    }

    @Override
    public void initSDK() {

        String appId = AppInfoUtils.getMetaDataString(APP_ID);
        String appKey = AppInfoUtils.getMetaDataString(APP_KEY);
        // The SDK is initialised only when both values are non-empty; otherwise only an error is
        // logged.
        if (!"".equals(appId) && !"".equals(appKey)) {
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            MiCommplatform.Init(mContext.getApplicationContext(), appInfo);
        } else {
            WJLog.LOGE("Error : Please config MI_APP_ID or MI_APP_KEY in the AndroidManiFest.xml ");
        }

    }

    @Override
    public void checkIAPEnvironmental() {
        // The listener only records the account and session and posts a message; toasts and the
        // static login flag are handled in MyHandler.
        MiCommplatform.getInstance().miLogin(mContext, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                if (0 == code) {
                    // 保存登录后的账号信息和会话
                    accountInfo = miAccountInfo;
                    session = accountInfo.getSessionId();
                    handler.sendEmptyMessage(LOGIN_SUCCESS);
                } else if (-18006 == code) {       //操作正在执行
                    handler.sendEmptyMessage(EXECUTING);
                } else {
                    handler.sendEmptyMessage(LOGIN_FAILED);
                }
            }
        });
    }

    @Override
    public void unRepeatPurchase(String pid) {
        // A null pid is dropped without feedback. When not logged in, only a login is started and
        // the pid is not kept, so the purchase needs a fresh call after LOGIN_SUCCESS.
        if (null == pid) {
            return;
        }
        if (isLogin) {
            // The buy info travels as the message obj and is paid from the handler, which also
            // records its product code for the result callbacks.
            handler.sendMessage(handler.obtainMessage(PAYMENT, createMiBuyInfo(pid, 1)));
        } else {
            checkIAPEnvironmental();
        }
    }

    @Override
    public void repeatPurchase(String pid, int count) {

    }

    @Override
    public void onDestory() {
        // After this the instance can no longer post messages.
        handler = null;
    }

    /**
     * Static with weak references so queued messages do not keep the activity or the
     * implementation alive; once the activity is collected every message is dropped, and once the
     * implementation is gone PAYMENT and the not-logged-in retry do nothing.
     */
    static class MyHandler extends Handler {

        private WeakReference<Activity> act;
        private WeakReference<MiIAPImplement> miIAPImplementWeakReference;

        /**
         * Product code of the last payment started; results 0 and -18005 report this value as
         * bought, so a second payment begun before the first returns replaces it.
         */
        private String productCode = "";

        MyHandler(Activity act, MiIAPImplement listener) {
            if (listener != null) {
                this.miIAPImplementWeakReference = new WeakReference<MiIAPImplement>(listener);
            }
            if (act != null) {
                this.act = new WeakReference<Activity>(act);
            }
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (act == null) {
                return;
            }
            Activity mContext = act.get();
            if (mContext == null) {
                return;
            }

            switch (msg.what) {
                case PAYMENT: {
                    MiBuyInfo miBuyInfo = (MiBuyInfo) msg.obj;
                    if (miIAPImplementWeakReference.get() != null) {
                        productCode = miBuyInfo.getProductCode();
                        MiCommplatform.getInstance().miUniPay(mContext, miBuyInfo, miIAPImplementWeakReference.get());
                    }
                    break;
                }
                case LOGIN_STATE: {
                    // Expects a Boolean in obj; this local shadows the static flag and only picks
                    // the toast text.
                    boolean isLogin = (Boolean) msg.obj;
                    Toast.makeText(mContext.getApplicationContext(), isLogin ? "已登录" : "未登录", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 支付成功
                case 0:
                    ((WJUtilsInterface) mContext).iapSuccess(productCode);
                    // Reported to WJUtils as well as to the activity just above; the activity must
                    // implement WJUtilsInterface or that cast throws.
                    WJUtils.iapSuccess(productCode);
                    Toast.makeText(mContext.getApplicationContext(), "购买成功", Toast.LENGTH_LONG).show();
                    break;
                case LOGIN_SUCCESS:
                    // Writes the static flag that unRepeatPurchase checks before paying.
                    MiIAPImplement.isLogin = true;
                    Toast.makeText(mContext.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                    break;

                case LOGIN_FAILED:
                    MiIAPImplement.isLogin = false;
                    Toast.makeText(mContext.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    break;

                case EXECUTING:
                // The same value arriving straight from finishPayProcess shares this toast with
                // EXECUTING, which the login listener posts for it.
                case -18006:
                    Toast.makeText(mContext.getApplicationContext(), "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
                    break;

                // 未登录
                case -102:
                    Toast.makeText(mContext.getApplicationContext(), "您还没有登陆，请先登陆", Toast.LENGTH_LONG).show();
                    // After the toast, login is started again through the implementation; the
                    // payment itself is not resumed.
                    if (miIAPImplementWeakReference.get() != null) {
                        miIAPImplementWeakReference.get().checkIAPEnvironmental();
                    }
                    break;

                // 取消
                case -12:
                case -18004:
                    Toast.makeText(mContext.getApplicationContext(), "取消购买", Toast.LENGTH_LONG).show();
                    break;


                // 支付失败
                case -18003:
                    Toast.makeText(mContext.getApplicationContext(), "购买失败", Toast.LENGTH_LONG).show();
                    break;
                // 重复购买
                case -18005:
                    ((WJUtilsInterface) mContext).iapSuccess(productCode);
                    // Handled like success: the stored product code is reported through both paths
                    // again.
                    WJUtils.iapSuccess(productCode);
                    Toast.makeText(mContext.getApplicationContext(), "您已经购买过，无需购买", Toast.LENGTH_LONG).show();
                    break;

            }

        }
    }

    /*********************
     * *********************** 内部方法
     ****************************/
    private boolean isLogin() {
        return MiCommplatform.getInstance().isMiAccountLogin();
    }

    /**
     * Builds the order for one payment: a fresh random UUID as order id makes each call's order
     * distinct, while the user info is the fixed string "abc". Example:
     * createMiBuyInfo("gem_pack", 1) gives product code gem_pack, count 1 and a new order id each
     * time.
     */
    private MiBuyInfo createMiBuyInfo(String pid, int number) {
        WJLog.LOGD("productCode: " + pid);
        /********* 实例化购买信息 ************/
        MiBuyInfo mibuyinfo = new MiBuyInfo();
        //pid 游戏支付的id
        mibuyinfo.setProductCode(pid);
        //productCount 游戏支付的物品数量
        mibuyinfo.setCount(number);
        //cpOrderId 游戏支付cp的id(可以为空)
        String uuid = UUID.randomUUID().toString();
        mibuyinfo.setCpOrderId(uuid);
        //cpUserInfo 游戏cp信息(可以为空)
        mibuyinfo.setCpUserInfo("abc");
        return mibuyinfo;
    }
}
