/*
 * Connects the game to UCGameSdk through an event receiver. The SDK calls the receiver's
 * @Subscribe methods to report init, login, logout, order and exit outcomes. Those methods set
 * isInitFinished or forward to the listeners that login and logout stored. onCreate registers the
 * receiver and onDestroy removes it. init needs a game id from setGameId and a passed permission
 * check, then starts the SDK on the UI thread. login waits for CNUtils start-up to finish. pay
 * fetches signed order parameters from the backend on a worker thread and hands them to the SDK.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;

public class Uc {
    public static final String TAG = "Uc";
    private static Uc instance;
    /**
     * onException is called synchronously when the SDK logout call throws. onSuccess and onFailed
     * arrive later, from the receiver's event 13 and 14 handlers.
     */
    public interface LogoutListener {
        void onSuccess();
        void onFailed();
        void onException(Exception e);
    }
    /**
     * init parses this with Integer.parseInt, so it must hold a decimal integer. An empty value
     * makes init log and return.
     */
    private String gameId = "";
    /**
     * Set true by the event 1 handler and never set back to false in this class.
     */
    private boolean isInitFinished = false;

    /**
     * Stored by login and used by the event 4 and 5 handlers. Each login call replaces it.
     */
    private Xinyd.XydLoginListener loginListener;
    /**
     * Stored only after the SDK logout call returns without throwing. If the call throws, the
     * previous listener stays in place for events 13 and 14.
     */
    private LogoutListener logoutListener;
    /**
     * After onCreate registers this receiver, the SDK calls these private methods according to
     * their event numbers.
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            isInitFinished = true;
            Log.d(TAG, "UC初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String desc) {
            Log.e(TAG, "init failed");
        }

        @Subscribe(event = 4)
        private void onLoginSucc ( String sid ){
            // An empty sid fails at once, without contacting the backend.
            if(TextUtils.isEmpty(sid)) {
                loginListener.onFail(-1, "login failed");
            }else {
                final JSONObject json = new JSONObject();
                try {
                    // The sid is the only field sent to the backend under the channel "uc".
                    json.put("sid", sid);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // The backend exchange blocks, so it runs on a new thread. On this path the
                // listener is called from that thread.
                new Thread() {
                    @Override
                    public void run() {
                        XinydUser user = CNUtils.makeLoginRequest("uc", json);
                        if(!TextUtils.isEmpty(user.getUserId()))
                            loginListener.onComplete(new XinydResponse(0, "", ""), user);
                        else
                            loginListener.onFail(-1, "login failed");
                    }
                }.start();
            }
        }

        @Subscribe(event = 5)
        private void onLoginFailed (String desc){
            // Passes the SDK's desc text through as the failure message, with code -1.
            loginListener.onFail(-1, desc);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc ( ) {
            logoutListener.onSuccess();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed ( ) {
            logoutListener.onFailed();
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc (OrderInfo orderInfo){
            /**
             * 此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准
             */
            if (orderInfo != null) {
                // The quoted key/value text is built only for the log. Nothing is passed to the
                // game.
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                Log.i(TAG, "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: callback orderInfo = "+sb);
            }
        }

        @Subscribe(event = 8)
        private void onPayUserExit (OrderInfo orderInfo){
            /**
             * 支付界面关闭回调
             */
            if (orderInfo != null) {
                // Uses the same log format as the order-created handler. Closing the payment
                // screen is only logged.
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                Log.i(TAG, "支付界面关闭: callback orderInfo = "+sb);
            }
        }

        @Subscribe(event = 15)
        private void onExitSucc() {
            // Finishes the activity once the SDK reports a confirmed exit, which follows the exit
            // request started in onBackPressed.
            Constant.activity.finish();
        }

        @Subscribe(event = 16)
        private void onExitCanceled() {

        }
    };

    public static Uc getInstance() {
        if(instance == null) {
            instance = new Uc();
        }
        return instance;
    }

    public void setGameId(String s) {
        gameId = s;
    }
    public void init(final Activity activity) {
        // Checked before any permission request, so a missing activity or game id never starts the
        // SDK.
        if(activity == null || TextUtils.isEmpty(gameId)) {
            XinydUtils.logE("UC init failed");
            return;
        }

        CNUtils.checkPermission(new Xinyd.OnRequestPermissionListener() {
            @Override
            public void onSuccess() {
                // SDK init goes through runOnUiThread, so it runs on the UI thread whichever
                // thread delivers the permission result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParamInfo gpi = new ParamInfo();
                            // For example, a gameId of "123" is sent as the int 123. The SDK is
                            // set up for landscape only.
                            gpi.setGameId(Integer.parseInt(gameId));
                            gpi.setOrientation(UCOrientation.LANDSCAPE);
                            SDKParams sdkParams = new SDKParams();
                            sdkParams.put("gameParams", gpi);
                            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
                        } catch (AliLackActivityException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {
                XinydUtils.logE("用户拒绝给权限");
                // Refusing the permissions finishes Constant.activity, so the game closes instead
                // of starting the SDK.
                Constant.activity.finish();
            }
        });
    }

    public void login(final Activity activity, Xinyd.XydLoginListener listener) {
        // Stored before the wait so that the event handlers can reach it once the SDK answers.
        loginListener = listener;
        CNUtils.waitStartUpFinish(new CNUtils.StartUpFinishListener() {
            @Override
            public void onFinish() {
                try {
                    // Starts only after CNUtils reports start-up finished. AliNotInitException or
                    // AliLackActivityException goes to onException, and the result of a successful
                    // start arrives through events 4 and 5.
                    UCGameSdk.defaultSdk().login(activity, null);
                } catch (AliNotInitException | AliLackActivityException e) {
                    loginListener.onException(new XinydLoginException(e.getMessage()));
                }
            }
        });
    }

    /**
     * Follows the same backend order flow as the other channels, tagged "uc". The client gets no
     * payment-success signal here. It only logs order creation and the closing of the payment
     * screen, through events 7 and 8.
     */
    public void pay(final Activity activity, String serverID, String payAmount, String giftbagID, String payMethodData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showLoadingDialog(activity);
                String goodsInfo = CNUtils.makePayRequest(serverID, "uc", "", payAmount, giftbagID, payMethodData);
                DialogManager.dismissLoadingDialog(activity);

                JSONObject json = null;
                JSONObject initialRes = null;
                try {
                    XinydUtils.logE("cn goods info:"+goodsInfo);
                    json = new JSONObject(goodsInfo);
                    initialRes = json.optJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(json != null && json.optInt("error_code", -1) == 0 && initialRes != null) {
                    XinydUtils.logE("start UC pay");
                    // Six fields are copied by name from the data object. optString yields "" for
                    // an absent key, so every key is always put into the params.
                    SDKParams params=new SDKParams();
                    params.put("amount", initialRes.optString("amount"));
                    params.put("notifyUrl", initialRes.optString("notifyUrl"));
                    params.put("cpOrderId", initialRes.optString("cpOrderId"));
                    params.put("accountId", initialRes.optString("accountId"));
                    params.put("signType", initialRes.optString("signType"));
                    params.put("sign", initialRes.optString("sign"));
                    try {
                        UCGameSdk.defaultSdk().pay(activity, params);
                    } catch (IllegalArgumentException | AliLackActivityException | AliNotInitException e) {
                        e.printStackTrace();
                        XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
                    }
                } else {
                    // The backend's error_msg is preferred. The XinydUtils.getWords failure text
                    // is used when error_msg is empty or the reply could not be read.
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

    public void logout(Activity activity, LogoutListener listener) {
        try {
            // The outcome arrives later as event 13 or 14, not through a return value.
            UCGameSdk.defaultSdk().logout(activity, null);
            // 请在接收到注销成功回调后执行相关的游戏内角色账号注销登录操作
            logoutListener = listener;
        } catch (AliNotInitException e) {
            listener.onException(e);
        } catch (AliLackActivityException e) {
            listener.onException(e);
        }
    }

    /**
     * Registers the receiver that handles every SDK event above. onDestroy unregisters the same
     * instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    public void onDestroy() {
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    /**
     * Does nothing while Constant.activity is null. exit is called on the UI thread, and its
     * result arrives through the event 15 and 16 handlers.
     */
    public void onBackPressed() {
        if(Constant.activity != null) {
            // 调用sdk的exit
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UCGameSdk.defaultSdk().exit(Constant.activity, null);
                    } catch (AliNotInitException e) {
                        e.printStackTrace();
                    } catch (AliLackActivityException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Static. Role fields go into SDKParams under fixed keys, with level and creation time passed
     * as longs. Any exception from submitRoleData becomes a toast asking the player to log in
     * again.
     */
    public static void upPlayerInfo(Activity activity, String roleId, String roleName, long roleLevel, long roleCTime, String zoneId, String zoneName) {
        XinydUtils.logE("up player information");
        SDKParams params = new SDKParams();
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("roleCTime", roleCTime);
        params.put("zoneId", zoneId);
        params.put("zoneName", zoneName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, params);
        } catch (Exception e) {
            XinydToastUtil.showMessage(activity, "角色数据获取失败，有可能影响游戏体验，请重新登录游戏");
            e.printStackTrace();
        }
    }
}
