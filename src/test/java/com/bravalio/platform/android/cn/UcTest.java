/*
 * Tests the UC channel class Uc against UCGameSdk, whose public static fields play the user on the
 * SDK's screens and which keeps the last pay and role parameters for the checks. A game id is set
 * before init, and sign-in, pay, exit and role reports follow. UCGameSdk posts each result to the
 * main looper after the call returns, so the tests wait with await or settle. They read outcomes
 * from the listener's heard list, the logout list, toasts and log lines under the tag Uc.
 */
package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UcTest extends ChannelTestBase {
    private final Uc uc = Uc.getInstance();
    /**
     * Keeps logout outcomes in arrival order; a copy-on-write list lets an await condition read it
     * while callbacks append.
     */
    private final List<String> logout = new CopyOnWriteArrayList<>();
    private final Uc.LogoutListener logoutListener = new Uc.LogoutListener() {
        public void onSuccess() {
            logout.add("success");
        }

        public void onFailed() {
            logout.add("failed");
        }

        public void onException(Exception e) {
            logout.add("exception");
        }
    };

    @Before
    public void setUp() {
        // A non-null account makes UCGameSdk.login build a sid and send its sign-in event; tests
        // set null when sign-in must fail, and this resets it for the next test.
        UCGameSdk.account = "carol";
        uc.onCreate(null);
    }

    /**
     * The id goes in before init, since setUpWithoutGameIdOrActivityOnlyLogs shows init without
     * one only logs a failure; settle then runs what init posted.
     */
    private void init(String gameId) {
        uc.setGameId(gameId);
        uc.init(activity);
        settle();
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("Uc").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void setUpAsksPermissionThenInitsSdkOnUiThread() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init("1001");
        assertFalse(logged("UC初始化成功"));
        // Feeds a granted result back through Xinyd with request code 31129; the success log
        // appears only after that, once the posted init event has run.
        Xinyd.onRequestPermissionsResult(31129, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> logged("UC初始化成功"));
    }

    @Test
    public void setUpWithoutGameIdOrActivityOnlyLogs() {
        // Permission is denied, so an init that got past its own checks would request it; the null
        // last-requested permission shows both calls stopped early.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        uc.init(activity);
        uc.setGameId("1001");
        uc.init(null);
        settle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowLog.getLogsForTag("Xinyd").stream().filter(log -> log.msg.equals("UC init failed")).count() == 2);
    }

    @Test
    public void refusedPermissionFinishesActivity() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init("1001");
        Xinyd.onRequestPermissionsResult(31129, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInAfterStartUpExchangesSid() {
        init("1001");
        Constant.isStartUpFinished = false;
        uc.login(activity, listener);
        settle();
        assertTrue(heard.isEmpty());
        Constant.isStartUpFinished = true;
        await(() -> !heard.isEmpty());
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(0));
    }

    @Test
    public void signInFailuresAndSdkErrors() {
        // A game id of 0 leaves UCGameSdk uninitialised, so its login throws AliNotInitException
        // and the listener hears the exception at once, without waiting.
        init("0");
        uc.login(activity, listener);
        assertEquals("exception:sdk is not initialized", heard.get(0));
        init("1001");
        // A null account gives no sid, so UCGameSdk posts its failure event with "login failed",
        // heard as fail with code -1.
        UCGameSdk.account = null;
        uc.login(activity, listener);
        await(() -> heard.size() == 2);
        assertEquals("fail:-1:login failed", heard.get(1));
    }

    @Test
    public void paymentHandsSignedOrderToSdk() {
        init("1001");
        signInWith(l -> uc.login(activity, l));
        uc.pay(activity, "1", "6.00", "", "");
        await(() -> logged("支付界面关闭"));
        // 32 is the length of the MD5 hex that PlatformServer.sign puts in uc order data, as
        // "%032x" pads the 16-byte digest to 32 digits.
        assertEquals(32, ((String) UCGameSdk.lastPay.get("sign")).length());
        assertEquals(Constant.CURRENT_USER.getUserId(), UCGameSdk.lastPay.get("accountId"));
        assertFalse(logged("此处为订单生成回调"));
        UCGameSdk.paid = true;
        uc.pay(activity, "1", "6.00", "", "");
        await(() -> logged("此处为订单生成回调"));
        uc.pay(activity, "", "6.00", "", "");
        awaitToast("server_id is missing");
    }

    @Test
    public void signOutReachesLogoutListener() {
        uc.logout(activity, logoutListener);
        init("1001");
        signInWith(l -> uc.login(activity, l));
        // UCGameSdk sends logout success while a sid exists and then clears it, so this second
        // call gets the failure event; with the call before init the order is exception, success,
        // failed.
        uc.logout(activity, logoutListener);
        uc.logout(activity, logoutListener);
        await(() -> logout.size() == 3);
        assertEquals(List.of("exception", "success", "failed"), logout);
    }

    @Test
    public void exitFinishesOnlyWhenConfirmed() {
        init("1001");
        uc.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        UCGameSdk.confirmExit = true;
        uc.onBackPressed();
        await(activity::isFinishing);
    }

    @Test
    public void roleReportIsSubmittedOrToastsOnFailure() {
        init("1001");
        Uc.upPlayerInfo(activity, "r1", "Hero", 12, 1700000000L, "z1", "Zone 1");
        awaitToast("角色数据获取失败，有可能影响游戏体验，请重新登录游戏");
        signInWith(l -> uc.login(activity, l));
        Uc.upPlayerInfo(activity, "r1", "Hero", 12, 1700000000L, "z1", "Zone 1");
        // No await, as submitRoleData records the params synchronously; the expected value is a
        // Long, so the int level 12 must reach the SDK as a long.
        assertEquals(12L, UCGameSdk.lastRole.get("roleLevel"));
    }
}
