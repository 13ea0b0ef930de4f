/*
 * Tests the Oppo channel with the app secret set and init done. It covers the token exchange, how
 * failures reach the listener, payment amounts and orders, refused orders, the exit, and the role
 * report.
 */
package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.nearme.game.sdk.GameCenterSDK;

import org.junit.Before;
import org.junit.Test;

public class OppoTest extends ChannelTestBase {
    private final Oppo oppo = Oppo.getInstance();

    @Before
    public void setUp() {
        GameCenterSDK.account = "alice";
        oppo.setAppSecret("secret");
        oppo.init(activity);
    }

    @Test
    public void signInExchangesTokenForPlatformUser() {
        oppo.login(activity, listener);
        await(() -> !heard.isEmpty());
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(0));
        // Each SDK account maps to one platform id: a second account gets another id, and signing
        // in again with the first gets the first id back.
        String alice = Constant.CURRENT_USER.getUserId();
        GameCenterSDK.account = "bob";
        signInWith(l -> oppo.login(activity, l));
        assertFalse(alice.equals(Constant.CURRENT_USER.getUserId()));
        GameCenterSDK.account = "alice";
        signInWith(l -> oppo.login(activity, l));
        assertEquals(alice, Constant.CURRENT_USER.getUserId());
    }

    @Test
    public void everySignInFailureIsLoginFailed() {
        signInWith(l -> oppo.login(activity, l));
        // An SDK failure and a stopped server must both reach the listener as the same
        // "fail:-1:login failed".
        GameCenterSDK.account = null;
        oppo.login(activity, listener);
        await(() -> heard.size() == 1);
        GameCenterSDK.account = "alice";
        server.stop();
        oppo.login(activity, listener);
        await(() -> heard.size() == 2);
        assertEquals("fail:-1:login failed", heard.get(0));
        assertEquals(heard.get(0), heard.get(1));
        // A failed sign-in leaves no current user, even after the earlier success.
        assertNull(Constant.CURRENT_USER);
    }

    @Test
    public void paymentHandsPlatformOrderInHundredthsToSdk() {
        signInWith(l -> oppo.login(activity, l));
        oppo.pay(activity, "1", "6.00", "", "");
        awaitToast("支付失败，原因：用户取消支付");
        // The SDK gets hundredths, so "6.00" becomes 600.
        assertEquals(600, GameCenterSDK.lastPayInfo.amount);
        assertTrue(GameCenterSDK.lastPayInfo.order.startsWith("XY"));
        GameCenterSDK.paid = true;
        oppo.pay(activity, "1", "6.00", "", "");
        awaitToast("支付成功");
    }

    @Test
    public void refusedOrderShowsPlatformMessage() {
        signInWith(l -> oppo.login(activity, l));
        // The platform refuses an amount of "0", and its message is shown as the toast.
        oppo.pay(activity, "1", "0", "", "");
        awaitToast("pay_amount must be a positive number");
        // With no server, the order request fails and a failure toast follows.
        server.stop();
        oppo.pay(activity, "1", "6", "", "");
        awaitToast("充值失败");
    }

    @Test
    public void exitFinishesOnlyThroughSdkExitGame() {
        oppo.onBackPressed();
        settle();
        // Back alone does not finish the Activity; the SDK's exit does once confirmed.
        assertFalse(activity.isFinishing());
        GameCenterSDK.confirmExit = true;
        oppo.onBackPressed();
        await(activity::isFinishing);
    }

    @Test
    public void roleReportReachesSdkOrToastsOnFailure() {
        signInWith(l -> oppo.login(activity, l));
        Oppo.upPlayerInfo(activity, "r1", "Hero", 12, "z1", "Zone 1", "c3", 900);
        // This is checked right after the call, so the report reaches the SDK synchronously.
        assertEquals("r1", GameCenterSDK.lastRole.roleId);
        assertEquals(900, GameCenterSDK.lastRole.extraInfo.get("combatValue"));
        // An empty role id leads to a toast instead of a report.
        Oppo.upPlayerInfo(activity, "", "Hero", 12, "z1", "Zone 1", "c3", 900);
        awaitToast("角色数据获取失败，有可能影响游戏体验，请重新登录游戏");
    }
}
