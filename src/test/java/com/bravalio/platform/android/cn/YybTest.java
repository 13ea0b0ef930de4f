package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Tests the YSDK channel class Yyb against YSDKApi, whose static fields play the user and which
 * records each call it receives, a per-open-id ledger and a bugly listener. Sign-in goes through a
 * login-type window among the activity's window views; windows finds it and tap presses one of its
 * buttons. Payment is checked through the ledger, which PlatformServer also reads and debits.
 * Wake-up intents are checked through the dialogs and sign-ins they lead to. setUp waits until
 * init has reached YSDKApi.
 */
public class YybTest extends ChannelTestBase {
    /**
     * Child positions that tap clicks; the tests expect ePlatform.WX after WEIXIN and ePlatform.QQ
     * after QQ.
     */
    private static final int WEIXIN = 1;
    private static final int QQ = 2;
    private final Yyb yyb = Yyb.getInstance();

    @Before
    public void setUp() {
        YSDKApi.account = "tom";
        yyb.init(activity);
        // init reaches YSDKApi asynchronously, so the test body starts only after its onCreate
        // call.
        await(() -> YSDKApi.calls.contains("onCreate"));
    }

    /** The login-type windows open over the activity. */
    private List<View> windows() {
        // Keeps only RelativeLayout roots, so other window views are not counted.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().stream()
                .filter(view -> view instanceof RelativeLayout).collect(Collectors.toList());
    }

    /** Taps a button of the login-type window once it is open. */
    private void tap(int button) {
        // Needs exactly one open window and waits until it closes, so tapping again needs the
        // window to have reopened.
        await(() -> windows().size() == 1);
        ((ViewGroup) windows().get(0)).getChildAt(button).performClick();
        await(() -> windows().isEmpty());
    }

    /** The signed-in account's {balance, save_amt}. */
    private static int[] ledger() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // getOrDefault does not store the fresh array, so an account without an entry reads {0, 0}
        // and gains no entry.
        return YSDKApi.ledger.getOrDefault(ret.open_id, new int[2]);
    }

    private void wakeUpAs(String account) {
        yyb.onNewIntent(new Intent().putExtra(YSDKApi.WAKEUP_PLATFORM, 2).putExtra(YSDKApi.WAKEUP_ACCOUNT, account));
        settle();
    }

    @Test
    public void setUpHandsIntentAndListenersToYsdk() {
        // Exact order: the intent reaches YSDKApi only after onCreate.
        assertEquals(List.of("onCreate", "handleIntent"), YSDKApi.calls);
        assertTrue(YSDKApi.buglyListener.OnCrashExtMessageNotify().startsWith("new Upload extra crashing message"));
    }

    @Test
    public void signInThroughTheLoginTypeWindow() {
        Constant.isStartUpFinished = false;
        yyb.login(listener);
        settle();
        // With start-up unfinished no window opens, even after settle.
        assertTrue(windows().isEmpty());
        Constant.isStartUpFinished = true;
        tap(WEIXIN);
        await(() -> !heard.isEmpty());
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(0));
        assertEquals(ePlatform.WX, Yyb.getPlatform());
    }

    @Test
    public void failedSignInToastsAndReopensWindow() {
        YSDKApi.account = null;
        yyb.login(listener);
        tap(QQ);
        // Each failed attempt shows its toast and reopens the window, so the next tap finds it.
        awaitToast("QQ登录失败，请重试");
        YSDKApi.cancel = true;
        tap(WEIXIN);
        awaitToast("用户取消授权，请重试");
        YSDKApi.account = "tom";
        tap(QQ);
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0).startsWith("complete:"));
        assertEquals(ePlatform.QQ, Yyb.getPlatform());
    }

    @Test
    public void paidRechargeIsConfirmedThenOrderCompletedFromBalance() throws Exception {
        yyb.login(listener);
        tap(WEIXIN);
        await(() -> !heard.isEmpty());
        yyb.pay("1", "6.90", "", "");
        awaitToast("用户取消支付");
        assertArrayEquals(new int[2], ledger());
        Field balance = Yyb.class.getDeclaredField("balance");
        balance.setAccessible(true);
        balance.setInt(yyb, -1); // unknown again: the recharge waits for a new balance query
        YSDKApi.paid = true;
        yyb.pay("1", "6.90", "", "");
        // PlatformServer.completeTencentOrder debits amount * 10 from the ledger balance, so the
        // wait covers the recorded recharge (save_amt 60) and the completed order.
        await(() -> ledger()[1] == 60 && ledger()[0] == 0);
        settle();
        // The latest toast is still the cancel one, as the paid order adds none.
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        yyb.pay("1", "0", "", "");
        // PlatformServer.order refuses any amount not above 0, and an unparsable amount counts as
        // 0.
        awaitToast("pay_amount must be a positive number");
    }

    @Test
    public void wakeUpNoticesKeepOrLogOut() {
        yyb.login(listener);
        tap(WEIXIN);
        await(() -> !heard.isEmpty());
        wakeUpAs("tom");
        // Waking as the signed-in account opens no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
        wakeUpAs("jerry");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button keeps the local account: a toast, and the platform stays WX.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("选择使用本地账号");
        assertEquals(ePlatform.WX, Yyb.getPlatform());
        wakeUpAs("jerry");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button signs in as the woken account, which gets its own uid from
        // PlatformServer.login, so the two completions differ.
        await(() -> heard.size() == 2);
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(1));
        assertFalse(heard.get(0).equals(heard.get(1)));
        YSDKApi.logout();
        wakeUpAs("jerry");
        // After YSDKApi.logout the wake-up leaves the platform at None and opens no login window.
        assertEquals(ePlatform.None, Yyb.getPlatform());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void signOutAndLifecycleReachYsdk() {
        yyb.login(listener);
        tap(WEIXIN);
        await(() -> !heard.isEmpty());
        yyb.logout();
        assertEquals(ePlatform.None, Yyb.getPlatform());
        YSDKApi.calls.clear();
        yyb.onResume();
        yyb.onPause();
        yyb.onStop();
        yyb.onRestart();
        yyb.onDestroy();
        yyb.onActivityResult(1, 0, null);
        yyb.onNewIntent(new Intent());
        // Each lifecycle call is forwarded once, in order, and onNewIntent becomes handleIntent.
        assertEquals(List.of("onResume", "onPause", "onStop", "onRestart", "onDestroy", "onActivityResult", "handleIntent"),
                YSDKApi.calls);
    }
}
