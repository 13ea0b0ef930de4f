/*
 * Tests the vivo channel class Vivo against VivoUnionSDK, whose static fields decide whether the
 * user signs in, cancels, pays or confirms exit, and which records the last pay info and role.
 * Outcomes are read from the heard list, toasts and those recorded values.
 */
package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.Test;

public class VivoTest extends ChannelTestBase {
    private final Vivo vivo = Vivo.getInstance();

    @Before
    public void setUp() {
        VivoUnionSDK.account = "dave";
        vivo.init(activity);
    }

    @Test
    public void signInExchangesAuthTokenAndCancelReopensOnce() {
        VivoUnionSDK.cancel = true;
        vivo.login(activity, listener);
        await(() -> !heard.isEmpty());
        settle();
        // Settling after the first message shows the cancelled attempt ends in exactly one
        // completion.
        assertEquals(1, heard.size());
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(0));
        VivoUnionSDK.account = null;
        vivo.login(activity, listener);
        await(() -> heard.size() == 2);
        assertEquals("fail:-1:login failed", heard.get(1));
    }

    @Test
    public void paymentSendsHundredthsAndOpenId() {
        signInWith(l -> vivo.login(activity, l));
        vivo.pay(activity, "1", "6.50", "", "");
        awaitToast("充值失败");
        // 6.50 reaches the SDK as 650, the price in hundredths.
        assertEquals("650", VivoUnionSDK.lastPayInfo.productPrice);
        // 36 characters is the length of a UUID in text form.
        assertEquals(36, VivoUnionSDK.lastPayInfo.uid.length());
        vivo.pay(activity, "1", "2.10", "", "");
        // Pay runs asynchronously, so the test waits for the recorded price to change before
        // reading it.
        await(() -> !"650".equals(VivoUnionSDK.lastPayInfo.productPrice));
        assertEquals("210", VivoUnionSDK.lastPayInfo.productPrice);
        VivoUnionSDK.paid = true;
        vivo.pay(activity, "1", "6.50", "", "");
        awaitToast("充值成功");
        // Uids from PlatformServer.login start at 100001 (100000 plus a counter starting at 1), so
        // "999" matches no user and the order is refused with "unknown user".
        Constant.CURRENT_USER.setUserId("999");
        vivo.pay(activity, "1", "6.50", "", "");
        awaitToast("unknown user");
    }

    @Test
    public void exitFinishesOnlyOnConfirm() {
        vivo.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        VivoUnionSDK.confirmExit = true;
        vivo.onBackPressed();
        await(activity::isFinishing);
    }

    @Test
    public void roleInfoIsReportedOrToastsOnFailure() {
        signInWith(l -> vivo.login(activity, l));
        vivo.upPlayerInfo(activity, "r1", "Hero", "12", "z1", "Zone 1");
        assertEquals("Hero", VivoUnionSDK.lastRole.roleName);
        assertEquals("12", VivoUnionSDK.lastRole.roleLevel);
        vivo.upPlayerInfo(activity, "", "Hero", "12", "z1", "Zone 1");
        awaitToast("角色数据获取失败，有可能影响游戏体验，请重新登录游戏");
        // The report refused for its empty role id leaves the earlier role recorded.
        assertTrue(VivoUnionSDK.lastRole.roleId.equals("r1"));
    }
}
