// Stand-in for the UC game SDK: not the real SDK. Results reach the registered receivers only as
// events, on the main thread after the call returns, to the methods whose @Subscribe names the
// event; the person on its screens is played by the public fields.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    /** The UC account that signs in; null makes sign-in fail. */
    public static String account;
    /** The person pays; otherwise the pay screen is closed without an order. */
    public static boolean paid;
    /** The person confirms the exit dialog. */
    public static boolean confirmExit;
    public static SDKParams lastPay;
    public static SDKParams lastRole;

    private static UCGameSdk instance;
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int gameId;
    private String sid;

    public static UCGameSdk defaultSdk() {
        if (instance == null) {
            instance = new UCGameSdk();
        }
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        Object game = params.get("gameParams");
        gameId = game instanceof ParamInfo ? ((ParamInfo) game).gameId : 0;
        sid = null;
        if (gameId > 0) {
            send(1);
        } else {
            send(2, "gameId missing");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        // The sid here is a name-based UUID of the gameId and account, so the same pair always
        // gets the same sid and no screen is shown; the real UC SDK signs the person in on its own
        // screen and gets the sid from UC's servers.
        sid = account == null ? null : UUID.nameUUIDFromBytes(("uc:sid:" + gameId + ":" + account).getBytes(StandardCharsets.UTF_8)).toString();
        if (sid == null) {
            send(5, "login failed");
        } else {
            send(4, sid);
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        lastPay = params;
        for (String key : new String[]{"amount", "notifyUrl", "cpOrderId", "accountId", "signType", "sign"}) {
            if (TextUtils.isEmpty((String) params.get(key))) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
        // The pay way is always 1, named alipay, in this stub; in the real SDK the order reports
        // the pay way the person chose on its pay screen.
        OrderInfo order = new OrderInfo((String) params.get("cpOrderId"), Float.parseFloat((String) params.get("amount")), 1, "alipay");
        if (paid) {
            send(7, order);
        }
        send(8, order);
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        send(sid != null ? 13 : 14);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        send(confirmExit ? 15 : 16);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        if (sid == null || TextUtils.isEmpty((String) params.get("roleId"))) {
            throw new IllegalArgumentException("not logged in or roleId is missing");
        }
        lastRole = params;
    }

    private void requireActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        requireActivity(activity);
        if (gameId <= 0) {
            throw new AliNotInitException("sdk is not initialized");
        }
    }

    private void send(final int event, final Object... args) {
        main.post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver, args);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        });
    }
}
