package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bravalio.platform.android.Constant;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class YybTest extends ChannelTestBase {
    private final Yyb yyb = Yyb.getInstance();

    @Before
    public void setUp() {
        YSDKApi.account = "tom";
        yyb.init(activity);
        await(() -> YSDKApi.calls.contains("onCreate"));
    }

    private List<android.view.View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /** Taps WeChat (1) or QQ (2) on the login-type window once it is open. */
    private void tap(int button) {
        await(() -> !windows().isEmpty());
        ((ViewGroup) windows().get(windows().size() - 1)).getChildAt(button).performClick();
    }

    @Test
    public void signInThroughTheLoginTypeWindow() {
        yyb.login(listener);
        tap(1);
        await(() -> !heard.isEmpty());
        assertEquals("complete:" + Constant.CURRENT_USER.getUserId(), heard.get(0));
    }
}
