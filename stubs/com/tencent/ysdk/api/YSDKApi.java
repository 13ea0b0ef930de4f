// Stand-in for the Tencent YSDK: not the real SDK. It answers as the SDK does, on the main thread
// after the call returns; the person on its screens is played by the public fields, and the
// accounts' money is kept in its ledger.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class YSDKApi {
    /** Extras of an intent that wakes the game up for an account of a platform (1 QQ, 2 WeChat). */
    public static final String WAKEUP_PLATFORM = "ysdk_wakeup_platform";
    public static final String WAKEUP_ACCOUNT = "ysdk_wakeup_account";

    /** The QQ or WeChat account that signs in; null makes sign-in fail. */
    public static String account;
    /** The person cancels the next sign-in. */
    public static boolean cancel;
    /** The person pays the recharge; otherwise it is cancelled. */
    public static boolean paid;
    /** Each account's {balance, save_amt} by openid; the platform's balance queries read it. */
    public static final Map<String, int[]> ledger = new ConcurrentHashMap<>();
    /** The lifecycle calls that arrived, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static UserListener userListener;
    public static BuglyListener buglyListener;
    private static UserLoginRet record = loggedOut();
    /** The platform and account of the last wake-up, which switchUser(true) signs in. */
    private static int wakeupPlatform;
    private static String wakeupAccount;

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
        record = loggedOut();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    /** An intent that carries a wake-up is told against the signed-in account: 3302 same, 3303 another, 3301 none. */
    public static void handleIntent(Intent intent) {
        calls.add("handleIntent");
        if (intent == null || !intent.hasExtra(WAKEUP_ACCOUNT)) {
            return;
        }
        wakeupPlatform = intent.getIntExtra(WAKEUP_PLATFORM, 0);
        wakeupAccount = intent.getStringExtra(WAKEUP_ACCOUNT);
        String openId = credential(wakeupPlatform, wakeupAccount, "openid");
        final WakeupRet ret = new WakeupRet(record.flag != 0 ? 3301 : openId.equals(record.open_id) ? 3302 : 3303);
        main.post(() -> {
            if (userListener != null) {
                userListener.OnWakeupNotify(ret);
            }
        });
    }

    public static void login(ePlatform platform) {
        final UserLoginRet ret;
        if (cancel || account == null) {
            ret = loggedOut();
            ret.flag = platform == ePlatform.QQ ? (cancel ? 1001 : 1002) : (cancel ? 2002 : 2004);
            cancel = false;
        } else {
            ret = signIn(platform.val(), account);
        }
        notifyLogin(ret);
    }

    public static void logout() {
        record = loggedOut();
    }

    /** Keeps the local account, or signs the woken one in; says whether one is signed in. */
    public static boolean switchUser(boolean useWakeupAccount) {
        if (useWakeupAccount && wakeupAccount != null) {
            notifyLogin(signIn(wakeupPlatform, wakeupAccount));
        }
        return record.flag == 0;
    }

    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet now = record;
        ret.ret = now.ret;
        ret.flag = now.flag;
        ret.platform = now.platform;
        ret.open_id = now.open_id;
        ret.pf = now.pf;
        ret.pf_key = now.pf_key;
        ret.payToken = now.payToken;
        ret.accessToken = now.accessToken;
    }

    /** A paid recharge credits saveValue to the signed-in account's balance and save_amt. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData, String ysdkExt,
                                final PayListener listener) {
        int value = saveValue != null && saveValue.matches("\\d{1,9}") ? Integer.parseInt(saveValue) : 0;
        final PayRet ret;
        if (record.flag != 0) {
            ret = new PayRet(1, 2, 3100);
        } else if (value <= 0 || appResData == null || appResData.length == 0) {
            ret = new PayRet(1, 2, 4002);
        } else if (!paid) {
            ret = new PayRet(0, 1, 0);
        } else {
            int[] account = ledger.computeIfAbsent(record.open_id, k -> new int[2]);
            synchronized (account) {
                account[0] += value;
                account[1] += value;
            }
            ret = new PayRet(0, 0, 0);
        }
        main.post(() -> listener.OnPayNotify(ret));
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    private static UserLoginRet signIn(int value, String account) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = value;
        ret.open_id = credential(value, account, "openid");
        ret.pf = "desktop_m_" + (value == 1 ? "qq" : "wx") + "-" + credential(value, account, "pf").substring(0, 8);
        ret.pf_key = credential(value, account, "pf_key");
        ret.payToken = credential(value, account, "pay_token");
        ret.accessToken = credential(value, account, "access_token");
        record = ret;
        return ret;
    }

    private static void notifyLogin(final UserLoginRet ret) {
        main.post(() -> {
            if (userListener != null) {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    private static UserLoginRet loggedOut() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }

    private static String credential(int platform, String account, String kind) {
        return UUID.nameUUIDFromBytes(("tencent:" + platform + ":" + kind + ":" + account).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }
}
