/*
 * Connects the game to GameCenterSDK for the channel tagged "oppo". init hands the SDK whatever
 * app secret is stored at that moment, so setAppSecret has to run first. Login runs as a chain:
 * SDK login, then a token and ssoid fetch, then a backend exchange through
 * CNUtils.makeLoginRequest on a new thread, whose user id decides between onComplete and onFail.
 * Payment asks the backend for an order on a worker thread and builds a PayInfo from the reply's
 * "data" object for doPay. Exit and role reporting call the SDK directly.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.text.TextUtils;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Oppo {
    /**
     * Created on the first getInstance call and reused after that, so the secret stored by
     * setAppSecret is still there when init runs.
     */
    private static Oppo instance;

    /**
     * Read once, by init, at call time.
     */
    private String appSecret = "";
    public void setAppSecret(String s) {
        appSecret = s;
    }

    public static Oppo getInstance() {
        if(instance == null) {
            instance = new Oppo();
        }
        return instance;
    }

    public void init(Activity activity) {
        GameCenterSDK.init(appSecret, activity);
    }

    /**
     * Each failure path ends in onFail(-1, "login failed"): SDK login failure, token fetch
     * failure, and a reply that fails to parse. Only a backend user with a non-empty user id
     * reaches onComplete.
     */
    public void login(Activity activity, final Xinyd.XydLoginListener listener) {
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                // The token and ssoid are requested only after the SDK login succeeds.
                GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                    @Override
                    public void onSuccess(String GetMsg) {
                        try {
                            final JSONObject json = new JSONObject(GetMsg);
                            // getString throws JSONException when a key is absent, and the catch
                            // below turns that into a login failure.
                            String token = json.getString("token");
                            String ssoid = json.getString("ssoid");
                            if (token != null && ssoid != null) {
                                // The backend request blocks, so it runs on a new thread. On this
                                // path the listener is called from that thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // The whole token/ssoid reply is forwarded as-is, tagged
                                        // "oppo". A returned user whose user id is empty counts as
                                        // failure.
                                        XinydUser user = CNUtils.makeLoginRequest("oppo", json);
                                        if (!TextUtils.isEmpty(user.getUserId()) && listener != null) {
                                            listener.onComplete(new XinydResponse(0, "", ""), user);
                                        }
                                        if (TextUtils.isEmpty(user.getUserId()) && listener != null) {
                                            listener.onFail(-1, "login failed");
                                        }
                                    }
                                }.start();
                            } else {
                                XinydUtils.logE("token or ssoid is null");
                                listener.onFail(-1, "login failed");
                            }
                        } catch (JSONException e) {
                            XinydUtils.logE("login failed : " + e.getMessage());
                            listener.onFail(-1, "login failed");
                        }
                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) {
                        XinydUtils.logE("get token and ssoid failed");
                        listener.onFail(-1, "login failed");
                    }
                });
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                XinydUtils.logE("login failed");
                listener.onFail(-1, "login failed");
            }
        });
    }

    /**
     * Only the backend order request sits between the loading dialog's show and dismiss. An
     * error_code of 0 together with a data object opens the SDK payment. Any other reply shows a
     * toast with the backend's error_msg, or the generic failure words when that is empty.
     */
    public void pay(final Activity activity, String serverID, String payAmount, String giftbagID, String payMethodData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showLoadingDialog(activity);
                String goodsInfo = CNUtils.makePayRequest(serverID, "oppo", "", payAmount, giftbagID, payMethodData);
                DialogManager.dismissLoadingDialog(activity);

                JSONObject json = null;
                JSONObject data = null;
                try {
                    XinydUtils.logE("cn goods info:"+goodsInfo);
                    // A reply that is null or not JSON is caught here. json or data stays null,
                    // which sends control to the error branch.
                    json = new JSONObject(goodsInfo);
                    data = json.optJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // optInt defaults to -1, so a reply with no error_code is handled as a failure.
                if(json != null && json.optInt("error_code", -1) == 0 && data != null) {
                    XinydUtils.logE("start oppo pay");

                    String requestId = data.optString("order_sn");
                    String attach = data.optString("attach");
                    // pay_amount arrives as a decimal string, while PayInfo takes an int in
                    // hundredths, so "6.00" becomes 600, rounded to the nearest hundredth.
                    int amount = (int)Math.round(Double.parseDouble(data.optString("pay_amount")) * 100);
                    String productName = data.optString("product_name");
                    String productDesc = data.optString("product_desc");
                    String callbackUrl = data.optString("product_callbackurl");

                    // amount must be positive. A price that rounds to 0, such as "0.004", shows
                    // the generic failure toast and no payment screen opens.
                    if (requestId != null && amount > 0 && productName != null && callbackUrl !=null) {
                        PayInfo payInfo = new PayInfo(requestId, attach, amount);   // attach ： 应用透传参数
                        payInfo.setProductName(productName);    // 产品名称
                        payInfo.setProductDesc(productDesc); // 产品描述
                        payInfo.setCallbackUrl(callbackUrl);    // 应用回调地址
                        // The doPay result only produces a toast. Nothing reports the outcome back
                        // to the code that called pay.
                        GameCenterSDK.getInstance().doPay(activity, payInfo, new ApiCallback() {
                            @Override
                            public void onSuccess(String resultMsg) {
                                XinydToastUtil.showMessage(activity, "支付成功");
                            }

                            @Override
                            public void onFailure(String resultMsg, int resultCode) {
                                XinydToastUtil.showMessage(activity, "支付失败，原因：" + resultMsg);
                            }
                        });
                    }else {
                        XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
                    }
                } else {
                    // Logs -1 when the reply could not be parsed at all.
                    XinydUtils.logE("error_code:" + (json != null ? json.optInt("error_code", -1) : -1));
                    XinydUtils.logE("data:" + data);
                    String msg = "";
                    if (json != null) {
                        msg = json.optString("error_msg");
                    }

                    final String msg1 = msg;
                    // The toast is posted to the UI thread because this branch runs on the worker
                    // thread.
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

    /**
     * Does nothing while Constant.activity is null. Otherwise the SDK runs its exit flow, and the
     * activity is finished only from the exitGame callback.
     */
    public void onBackPressed() {
        if(Constant.activity != null) {
            // 调用sdk的exit
            GameCenterSDK.getInstance().onExit(Constant.activity, new GameExitCallback() {
                // 退出游戏
                @Override
                public void exitGame() {
                    Constant.activity.finish();
                }
            });
        }
    }

    /**
     * Static, so it can be called without getInstance. combatValue is the only extra value sent,
     * in a map passed as the last constructor argument.
     */
    public static void upPlayerInfo(final Activity activity, String roleId, String roleName, int roleLevel, String zoneId, String zoneName, String chapter, final int combatValue) {
        XinydUtils.logE("up player information");
        // The double-brace form is an anonymous HashMap subclass whose initializer puts the single
        // entry. combatValue is final so that the initializer can read it.
        Map<String, Number> map = new HashMap<String, Number>(){
            {
                put("combatValue",combatValue);
            }
        };
        GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(roleId, roleName, roleLevel, zoneId,zoneName, chapter, map), new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {

            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Only a failure is shown, as a toast on the given activity. A success is ignored.
                XinydToastUtil.showMessage(activity, "角色数据获取失败，有可能影响游戏体验，请重新登录游戏");
            }
        });
    }
}
