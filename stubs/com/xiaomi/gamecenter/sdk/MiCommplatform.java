// Stand-in for the Xiaomi game SDK: not the real SDK. It answers as the SDK does, on the main
// thread after the call returns; the person on its screens is played by the public fields.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    /** The Xiaomi account that signs in; null makes sign-in fail. */
    public static String account;
    /** The person cancels the next sign-in. */
    public static boolean cancel;
    /** The person pays; otherwise the payment is cancelled. */
    public static boolean paid;
    /** The person confirms the exit dialog. */
    public static boolean confirmExit;
    /** What the last miUniPay handed over. */
    public static MiBuyInfo lastBuyInfo;

    private static MiCommplatform instance;
    private static MiAppInfo appInfo;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static void Init(Context context, MiAppInfo info, final OnInitProcessListener listener) {
        final boolean valid = !TextUtils.isEmpty(info.appId) && !TextUtils.isEmpty(info.appKey);
        appInfo = valid ? info : null;
        getInstance().main.post(() -> listener.finishInitProcess(new ArrayList<String>(), valid ? 0 : -1));
    }

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        final MiAccountInfo info;
        if (appInfo != null && cancel) {
            cancel = false;
            code = -12;
            info = null;
        } else if (appInfo == null || account == null) {
            code = -102;
            info = null;
        } else {
            code = 0;
            info = new MiAccountInfo(String.valueOf(credential("uid").getMostSignificantBits() >>> 1),
                    credential("session").toString());
        }
        main.post(() -> listener.finishLoginProcess(code, info));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        lastBuyInfo = info;
        boolean valid = appInfo != null && !TextUtils.isEmpty(info.cpOrderId) && info.amount > 0;
        final int code = !valid ? -18003 : paid ? 0 : -18004;
        main.post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = confirmExit ? 10001 : 10000;
        main.post(() -> listener.onExit(code));
    }

    private static UUID credential(String kind) {
        return UUID.nameUUIDFromBytes(("xiaomi:" + kind + ":" + appInfo.appId + ":" + account).getBytes(StandardCharsets.UTF_8));
    }
}
