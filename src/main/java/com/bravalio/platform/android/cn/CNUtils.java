/*
 * Helpers for channel builds: waiting for startup to finish before running a callback, sending
 * login and order-creation requests to Constant.platformURL, and checking the phone-state
 * permission. waitStartUpFinish shows a loading dialog and hands off to StartUpWaitThread, which
 * polls Constant.isStartUpFinished and then uses StartUpWaitRunnable to close the dialog and call
 * the listener on the UI thread. makeLoginRequest writes the shared Constant.CURRENT_USER, which
 * makePayRequest later reads for the paying user id. checkPermission reports success at once or
 * requests the permission through PermissionResultListener.
 */
package com.bravalio.platform.android.cn;

import android.Manifest;
import android.app.Dialog;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUtils {
    private static final String TAG = "CNUtils";
    public static final String CNCHANNEL_OPPO = "oppo";
    public static final String CNCHANNEL_UC = "uc";
    public static final String CNCHANNEL_HUAWEI = "hw";
    public static final String CNCHANNEL_VIVO = "vivo";
    public static final String CNCHANNEL_QIHOO = "qihoo";
    public static final String CNCHANNEL_MIUI = "xiaomi";
    public static final String CNCHANNEL_YYB = "tencent";

    /**
     * 开机动画完成后的回调(ui)
     */
    public interface StartUpFinishListener {
        void onFinish();
    }

    /**
     * 获取开机动画完成的事件并回调
     */
    public static void waitStartUpFinish(final StartUpFinishListener listener) {
        //判断初始化是否完成
        final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"));
        // When startup has already finished, the listener runs at once on the calling thread and
        // the dialog is never shown. Otherwise the listener runs later on the UI thread.
        if (Constant.isStartUpFinished) {
            listener.onFinish();
        } else {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is shown on the UI thread, and the isShowing check avoids showing
                    // it a second time.
                    if (waitingDialog != null && !waitingDialog.isShowing())
                        waitingDialog.show();
                }
            });

            // Polling runs on its own thread so that the caller is not blocked while waiting.
            new StartUpWaitThread(waitingDialog, listener).start();
        }
    }

    /**
     * 发送登陆请求
     */
    public static XinydUser makeLoginRequest(String platformId, JSONObject loginInfo) {
        // If the request or parsing throws, the exception is only printed and the partly filled
        // user is still returned. A non-null result does not mean the login succeeded; without a
        // uid, CURRENT_USER is cleared.
        XinydUser xinydUser = new XinydUser();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("login_info", loginInfo.toString());
        paramsMap.put("platform_type", platformId);
        // CURRENT_USER is set before the request so that it is non-null while the request runs. It
        // is cleared below if no uid comes back.
        Constant.CURRENT_USER = xinydUser; //提前给CURRENT_USER赋值
        try {
            String result = XinydUtils.makeRequest(Constant.platformURL, paramsMap, "cn_channel_login");
            XinydUtils.logE("cn login result:" + result);
            JSONObject resultJson = new JSONObject(result);
            // optString yields an empty value when "uid" is missing, and the emptiness check below
            // treats that as a failed login.
            xinydUser.setUserId(resultJson.optString("uid"));
            if (Constant.CURRENT_USER != null) {
                // The session is built from the same parameter map that was sent, together with
                // the mid for the "cn_channel_login" action.
                xinydUser.setSession(XinydUtils.getLoginSession(paramsMap, XinydMid.mid("cn_channel_login"), 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a response with no uid, or a request that throws, leaves the uid empty.
        // CURRENT_USER then becomes null, but the user object is still returned.
        if (TextUtils.isEmpty(xinydUser.getUserId())) {
            Constant.CURRENT_USER = null;
        }
        return xinydUser;
    }

    /**
     * 在平台创建订单
     */
    public static String makePayRequest(String serverId, String platformId, String currencyName, String amount, String giftbagId, String method) {
        String orderInfo = "";
        HashMap<String, String> paramsMap = new HashMap<>();
        // This needs a logged-in CURRENT_USER; when it is null, this line throws a
        // NullPointerException.
        paramsMap.put("pay_user_id", Constant.CURRENT_USER.getUserId());
        paramsMap.put("server_id", serverId);
        paramsMap.put("platform_type", platformId);
        paramsMap.put("currency_name", currencyName);
        paramsMap.put("pay_amount", amount);
        paramsMap.put("package_name", Constant.packageName);
        // Optional fields are left out entirely when they are null or empty.
        if (!TextUtils.isEmpty(giftbagId))
            paramsMap.put("giftbag_id", giftbagId);
        if (!TextUtils.isEmpty(method))
            paramsMap.put("pay_method_data", method);

        // game_data travels as a JSON string with sdk_id as text. For example, a channelID of 5
        // gives {"sdk_id":"5"}, plus "extra" when purchaseExtra is set.
        JSONObject gameDataJson = new JSONObject();
        try {
            gameDataJson.put("sdk_id", String.valueOf(Constant.channelID));
            if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                gameDataJson.put("extra", Constant.purchaseExtra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsMap.put("game_data", gameDataJson.toString());
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("channel", Constant.channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsMap.put("extra_data", extraJson.toString());

        try {
            // Returns the raw response body. On an IOException, orderInfo stays "", so callers
            // must treat an empty result as a failure.
            orderInfo = XinydUtils.makeRequest(Constant.platformURL, paramsMap, "initial_platform_unique_order");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orderInfo;
    }

    public static void checkPermission(final Xinyd.OnRequestPermissionListener listener) {
        //判断是否有权限
        boolean hasPermission = XinydUtils.selfPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        if (!hasPermission){
            //没有权限，在这里进行一些申请授权的操作
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XinydToastUtil.showMessage(Constant.activity, "需要以下权限游戏才能正常登录");
                }
            });
            // The request result goes to PermissionResultListener, which adds a failure toast and
            // then forwards the result to the given listener.
            Xinyd.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 31129, new PermissionResultListener(listener));
        } else {
            // When the permission is already granted, onSuccess runs right away on the calling
            // thread.
            listener.onSuccess();
        }
    }
}
