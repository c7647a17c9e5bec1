/*
 * Fetches an on/off flag for external ads from the server and stores it in shared preferences.
 * start() launches a DeviceIdTask with the application context of LBPromo's activity, and
 * registers this singleton as the callback. When the id arrives, onFinish posts the JSON body from
 * Utils.buildPromoAdRequestParamJson to the switch endpoint through LBPromo's request queue. An
 * act value of "1" stores true under external_ad_switch, and any other value stores false. LBPromo
 * must be initialized first, because both the activity and the queue come from it.
 */
package com.fenvabex.sdk.promo;

import android.util.Log;

import com.fenvabex.utils.SPUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LBExternalAdSwitch implements DeviceIdTask.IDeviceIdCallback{

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static LBExternalAdSwitch instance = null;
    public static LBExternalAdSwitch getInstance(){
        if(instance == null)
            instance = new LBExternalAdSwitch();
        return instance;
    }

    private static final String URL_EXTERNALAD = "https://stat.promo.example/service/ddd/";  // 接口URL
    /**
     * Appended to the base URL to form the full endpoint.
     */
    private static final String URL_EXTERNALAD_SWITCH = "switch"; // 开关接口

    private LBExternalAdSwitch(){}

    public void start(){
        getExternalAdSwitchFromServer();
    }

    private void getExternalAdSwitchFromServer(){
        // Needs initSDK to have run first, because getActivity() returns null before that.
        DeviceIdTask.create(LBPromo.getInstance().getActivity().getApplicationContext(), this).start();
    }

    @Override
    public void onFinish(String deviceId) {
        // A null id skips the request entirely, so any value stored earlier is left unchanged.
        if(deviceId != null){
            String url = URL_EXTERNALAD + URL_EXTERNALAD_SWITCH;
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
            String json = Utils.buildPromoAdRequestParamJson(LBPromo.getInstance().getActivity(), deviceId);
            request.setDefineRequestBodyForJson(json);
            // Bypasses the NoHttp cache, so each call asks the server again.
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            // The what value 0 is passed back to every listener callback, but the listener never
            // inspects it.
            LBPromo.getInstance().getRequestQueue().add(0, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        JSONObject retJson = new JSONObject(response.get());
                        // String.valueOf maps a numeric 1 and a string "1" to the same "1", so
                        // {"act":1} stores true and {"act":0} stores false. A missing act key
                        // makes get throw JSONException, which is caught below, and nothing is
                        // stored.
                        String act = String.valueOf(retJson.get("act"));
                        Utils.logDebug("request success " + act);
                        if(act != null){
                            SPUtils.getInstance().put("external_ad_switch", "1".equals(act));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // A failure is only logged; the stored flag keeps its previous value.
                    Utils.logDebug("request externalad switch failed。 " + response.toString());
                }

                @Override
                public void onFinish(int what) {
                }
            });
        }else{
            Log.e("LBPromo", "get device id failed, request cancel.");
        }
    }

}
