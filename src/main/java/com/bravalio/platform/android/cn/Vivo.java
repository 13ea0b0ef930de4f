/*
 * Connects the game to VivoUnionSDK. init must run first: it registers the account callback that
 * receives login, cancel and logout notices. That callback exchanges the auth token with the
 * backend on a new thread and reports to the listener stored by login. login only saves the
 * listener and opens the SDK login. pay sends the openid kept from the last login as the payer
 * uid. pay requests an order from the backend on a worker thread, builds a VivoPayInfo from the
 * reply's data object, and shows the SDK result as a toast.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;

public class Vivo {
    private static Vivo instance;

    /**
     * Stored by login and read from the account callback registered in init. Each login call
     * replaces it.
     */
    private Xinyd.XydLoginListener loginListener;
    /**
     * Set when a login arrives with a non-empty auth token, before the backend answers. pay sends
     * it as the uid, so pay should follow a login.
     */
    private String openId = "";

    public static Vivo getInstance() {
        if(instance == null) {
            instance = new Vivo();
        }
        return instance;
    }

    public void init(final Activity activity) {
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogout(int i) {
                // A logout is only logged. The stored listener and openId are left as they are.
                XinydUtils.logE("vivo logout");
            }

            @Override
            public void onVivoAccountLoginCancel() {
                XinydUtils.logE("vivo login cancel");
                // Cancelling reopens the SDK login on Constant.activity, so the player is prompted
                // again after each cancel.
                VivoUnionSDK.login(Constant.activity);
            }

            @Override
            public void onVivoAccountLogin(String name, final String openid, final String authToken) {
                XinydUtils.logE("vivo login");

                if(!TextUtils.isEmpty(authToken)) {
                    // Stored before the backend check, so the openid is kept even if the backend
                    // rejects the token.
                    openId = openid;

                    JSONObject json = new JSONObject();
                    try {
                        json.put("auth_token", authToken);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            // Only auth_token is sent, under the channel "vivo". Success means a
                            // returned user with a non-empty user id.
                            XinydUser user = CNUtils.makeLoginRequest("vivo", json);
                            if(!TextUtils.isEmpty(user.getUserId()) && loginListener !=  null)
                                loginListener.onComplete(new XinydResponse(0, "", ""), user);
                            if(TextUtils.isEmpty(user.getUserId()) && loginListener !=  null)
                                loginListener.onFail(-1, "login failed");
                        }
                    }.start();
                }else {
                    XinydUtils.logE("vivo login failed : authToken is null");
                    loginListener.onFail(-1, "login failed");
                }
            }
        });
    }

    public void login(Activity activity,Xinyd.XydLoginListener listener) {
        loginListener = listener;
        VivoUnionSDK.login(activity);
    }

    /**
     * Uses the same backend order flow as the other channels, tagged "vivo". An error_code of 0
     * with a data object opens the SDK payment; any other reply shows error_msg or the generic
     * failure words.
     */
    public void pay(final Activity activity, String serverID, String payAmount, String giftbagID, String payMethodData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showLoadingDialog(activity);
                String goodsInfo = CNUtils.makePayRequest(serverID, "vivo", "", payAmount, giftbagID, payMethodData);
                DialogManager.dismissLoadingDialog(activity);

                JSONObject json = null;
                JSONObject data = null;
                try {
                    XinydUtils.logE("cn goods info:"+goodsInfo);
                    json = new JSONObject(goodsInfo);
                    data = json.optJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(json != null && json.optInt("error_code", -1) == 0 && data != null) {
                    XinydUtils.logE("start Vivo pay");

                    VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
                    builder.setProductName(data.optString("product_name"));
                    builder.setProductDes(data.optString("product_desc"));
                    // pay_amount is a decimal string, and the price is sent as a whole-number
                    // string in hundredths, so "6.00" becomes "600", rounded to the nearest
                    // hundredth.
                    builder.setProductPrice(String.valueOf(Math.round(Double.parseDouble(data.optString("pay_amount")) * 100)));
                    // The signature, appId and transNo are passed on unchanged from the backend
                    // reply. The client adds only the uid.
                    builder.setVivoSignature(data.optString("sign"));
                    builder.setAppId(data.optString("appId"));
                    builder.setTransNo(data.optString("transNo"));
                    builder.setUid(openId);

                    // These log lines print the same values given to the builder, with the price
                    // recomputed the same way.
                    Log.d("vivo", "product_name:" + data.optString("product_name"));
                    Log.d("vivo", "product_desc:" + data.optString("product_desc"));
                    Log.d("vivo", "pay_amount:" + Math.round(Double.parseDouble(data.optString("pay_amount")) * 100));
                    Log.d("vivo", "sign:" + data.optString("sign"));
                    Log.d("vivo", "appId:" + data.optString("appId"));
                    Log.d("vivo", "transNo:" + data.optString("transNo"));
                    Log.d("vivo", "openId:" + openId);

                    // The result only produces a toast. errorCode is logged on failure and nothing
                    // is returned to the code that called pay.
                    VivoUnionSDK.pay(activity, builder.build(), new VivoPayCallback() {
                        @Override
                        public void onVivoPayResult(String transNo, boolean success, String errorCode) {
                            if(success) {
                                XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value success"));
                            }else {
                                XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
                                XinydUtils.logE("错误码：" + errorCode);
                            }
                        }
                    });
                } else {
                    String msg = "";

                    if (json != null) {
                        msg = json.optString("error_msg");
                    }

                    final String msg1 = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XinydToastUtil.showMessage(activity, TextUtils.isEmpty(msg1) ? XinydUtils.getWords("Stored value failure") : msg1);
                        }
                    });
                }
            }
        }).start();
    }

    public void onBackPressed() {
        // The activity is finished only when the exit is confirmed. Cancelling leaves the game
        // running.
        VivoUnionSDK.exit(Constant.activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {

            }

            @Override
            public void onExitConfirm() {
                Constant.activity.finish();
            }
        });
    }

    /**
     * An instance method that takes roleLevel as a String. VivoRoleInfo takes the level before the
     * name, so the arguments are passed in a different order from this method's parameters.
     */
    public void upPlayerInfo(final Activity activity, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        XinydUtils.logE("up player information");
        try {
            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, zoneId, zoneName));
        } catch (Exception e) {
            XinydToastUtil.showMessage(activity, "角色数据获取失败，有可能影响游戏体验，请重新登录游戏");
            e.printStackTrace();
        }
    }
}
