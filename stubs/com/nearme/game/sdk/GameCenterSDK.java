// Stand-in for the Oppo game SDK: not the real SDK. It answers as the SDK does, on the main thread
// after the call returns; the person on its screens is played by the public fields.
package com.nearme.game.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GameCenterSDK {
    /** The Oppo account that signs in; null makes sign-in fail. */
    public static String account;
    /** The person pays; otherwise the payment is cancelled. */
    public static boolean paid;
    /** The person confirms the exit dialog. */
    public static boolean confirmExit;
    public static PayInfo lastPayInfo;
    public static ReportUserGameInfoParam lastRole;

    private static GameCenterSDK instance;
    private static String appSecret;
    private String signedIn;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static void init(String secret, Activity activity) {
        appSecret = secret;
        getInstance().signedIn = null;
    }

    public static GameCenterSDK getInstance() {
        if (instance == null) {
            instance = new GameCenterSDK();
        }
        return instance;
    }

    public void doLogin(Activity activity, ApiCallback callback) {
        signedIn = TextUtils.isEmpty(appSecret) ? null : account;
        answer(callback, signedIn != null, "login success", "login failed", 1004);
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        String token = "{\"token\":\"" + credential("token") + "\",\"ssoid\":\"" + credential("ssoid") + "\"}";
        answer(callback, signedIn != null, token, "not logged in", 1004);
    }

    public void doPay(Activity activity, PayInfo payInfo, ApiCallback callback) {
        lastPayInfo = payInfo;
        if (signedIn == null || TextUtils.isEmpty(payInfo.order) || payInfo.amount <= 0) {
            answer(callback, false, "", "参数错误", 1200);
        } else {
            answer(callback, paid, "pay success", "用户取消支付", 1004);
        }
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        if (confirmExit) {
            main.post(callback::exitGame);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        lastRole = param;
        answer(callback, signedIn != null && !TextUtils.isEmpty(param.roleId), "report success", "report failed", 1200);
    }

    private void answer(final ApiCallback callback, final boolean success, final String message, final String failure, final int code) {
        main.post(() -> {
            if (success) {
                callback.onSuccess(message);
            } else {
                callback.onFailure(failure, code);
            }
        });
    }

    /**
     * Each credential is a name-based UUID of the secret and the signed-in account, so the same
     * sign-in always gives the same token and ssoid in this stub, unlike the real SDK, whose
     * tokens are issued by Oppo's account service.
     */
    private String credential(String kind) {
        return UUID.nameUUIDFromBytes(("oppo:" + kind + ":" + appSecret + ":" + signedIn).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
