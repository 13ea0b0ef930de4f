/*
 * Tests the Miui channel, with each test initialising it under a known account. It checks the init
 * log, sign-in after a cancelled attempt, payment amounts and role defaults, a refused order, and
 * the exit.
 */
package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.bravalio.platform.android.Constant;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class MiuiTest extends ChannelTestBase {
    private final Miui miui = Miui.getInstance();

    @Before
    public void setUp() {
        MiCommplatform.account = "erin";
        miui.ApplicationInit(activity, "2882303761", "key");
    }

    @Test
    public void setUpInitsSdkAndLogs() {
        await(() -> ShadowLog.getLogsForTag("Xinyd").stream().anyMatch(log -> log.msg.equals("xiaomi sdk init success")));
    }

    @Test
    public void signInExchangesSessionAndCancelReopensOnce() {
        MiCommplatform.cancel = true;
        miui.login(activity, listener);
        await(() -> !heard.isEmpty());
        // settle followed by the size check shows that a cancelled attempt still yields exactly
        // one completion.
        settle();
        assertEquals(1, heard.size());
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(0));
        // With no account, the SDK sign-in fails and reaches the listener as code -1.
        MiCommplatform.account = null;
        miui.login(activity, listener);
        await(() -> heard.size() == 2);
        assertEquals("fail:-1:login failed", heard.get(1));
    }

    @Test
    public void paymentSendsWholeAmountWithRoleDefaults() {
        signInWith(l -> miui.login(activity, l));
        miui.pay(activity, "3", "6.90", "", "");
        awaitToast("取消支付");
        // "6.90" arrives as 6: the SDK gets whole units, with the fraction dropped.
        assertEquals(6, MiCommplatform.lastBuyInfo.amount);
        Bundle role = MiCommplatform.lastBuyInfo.extraInfo;
        assertEquals("学妹玩家", role.getString("roleName"));
        assertEquals("无帮派", role.getString("partyName"));
        assertEquals("1区", role.getString("serverName"));
        // Only the length of the generated role id is fixed.
        assertEquals(12, role.getString("roleId").length());
        // With paid set, the same call now ends in the success toast.
        MiCommplatform.paid = true;
        miui.pay(activity, "3", "6.90", "", "");
        awaitToast("充值成功");
    }

    @Test
    public void refusedOrderStopsBeforePayment() {
        signInWith(l -> miui.login(activity, l));
        miui.pay(activity, "3", "-1", "", "");
        awaitToast("充值失败");
        // The platform refuses "-1", so the SDK payment is never started.
        assertEquals(null, MiCommplatform.lastBuyInfo);
    }

    @Test
    public void exitEndsProcessOnlyOnCode10001() {
        int pid = android.os.Process.myPid();
        // Without confirmExit, the SDK exit leaves the process running.
        miui.exit();
        settle();
        assertFalse(ShadowProcess.wasKilled(pid));
        MiCommplatform.confirmExit = true;
        miui.exit();
        await(() -> ShadowProcess.wasKilled(pid));
    }
}
