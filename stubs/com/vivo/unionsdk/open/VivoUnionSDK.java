// Stand-in for the Vivo union SDK: not the real SDK. It answers as the SDK does, on the main thread
// after the call returns; the person on its screens is played by the public fields.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class VivoUnionSDK {
    /** The Vivo account that signs in; null makes sign-in fail. */
    public static String account;
    /** The person cancels the next sign-in. */
    public static boolean cancel;
    /** The person pays; otherwise the payment is cancelled. */
    public static boolean paid;
    /** The person confirms the exit dialog. */
    public static boolean confirmExit;
    public static VivoPayInfo lastPayInfo;
    public static VivoRoleInfo lastRole;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static VivoAccountCallback accountCallback;
    private static String openId;

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** The answer goes to the registered account callback; with none, nobody hears it. */
    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        final boolean cancelled = cancel;
        cancel = false;
        openId = cancelled || account == null ? null : credential("openid");
        final String authToken = openId == null ? "" : credential("authtoken");
        main.post(() -> {
            if (callback == null) {
                return;
            }
            if (cancelled) {
                callback.onVivoAccountLoginCancel();
            } else {
                callback.onVivoAccountLogin(account == null ? "" : account, openId == null ? "" : openId, authToken);
            }
        });
    }

    public static void pay(Activity activity, VivoPayInfo info, final VivoPayCallback callback) {
        lastPayInfo = info;
        final String transNo = info.transNo;
        boolean valid = openId != null && openId.equals(info.uid) && !TextUtils.isEmpty(transNo)
                && !TextUtils.isEmpty(info.vivoSignature) && !TextUtils.isEmpty(info.appId)
                && !TextUtils.isEmpty(info.productPrice) && Integer.parseInt(info.productPrice) > 0;
        final String code = !valid ? "-1" : paid ? "0" : "-2";
        main.post(() -> callback.onVivoPayResult(transNo, "0".equals(code), code));
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        final boolean confirm = confirmExit;
        main.post(() -> {
            if (confirm) {
                callback.onExitConfirm();
            } else {
                callback.onExitCancel();
            }
        });
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        if (openId == null || TextUtils.isEmpty(info.roleId)) {
            throw new IllegalStateException("not logged in or roleId is missing");
        }
        lastRole = info;
    }

    private static String credential(String kind) {
        return UUID.nameUUIDFromBytes(("vivo:" + kind + ":" + account).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
