/*
 * Runs ExampleActivity under Robolectric against a PlatformServer on a system-chosen port, giving
 * every channel SDK class the same "account" property. run builds the Activity and lets play pump
 * the main looper for five seconds of sign-in and payment. It then presses back, pumps one more
 * second and prints whether the game ended. play prints each new toast and each new Uc log line,
 * and taps the second child of any RelativeLayout window.
 */
package com.bravalio.platform.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.server.PlatformServer;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.ysdk.api.YSDKApi;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs ExampleActivity in Robolectric against the platform stand-in on a free loopback port,
 * plays the person on the channel's screens (setting "account"; the payment stays unpaid) and
 * prints what a player would see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    /**
     * Holds the Uc log items already printed, since each pass of play sees the whole log.
     */
    private final Set<ShadowLog.LogItem> printed = new HashSet<>();
    /**
     * Counts the toasts already printed, so play prints only toasts shown since the last pass.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(0);
        // This is set before the Activity is built, because its onCreate copies the property into
        // Constant.platformURL.
        System.setProperty("platformURL", server.url());
        String account = System.getProperty("account", "player1");
        GameCenterSDK.account = UCGameSdk.account = VivoUnionSDK.account = MiCommplatform.account = YSDKApi.account = account;
        // Setting confirmExit on four SDK classes lets the back press below end in an exit.
        // MiuiTest and OppoTest show no exit without it.
        GameCenterSDK.confirmExit = UCGameSdk.confirmExit = VivoUnionSDK.confirmExit = MiCommplatform.confirmExit = true;
        // The permission is granted up front; CNUtilsTest shows checkPermission then succeeds
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        play(activity, 5000);
        System.out.println("back pressed");
        activity.onBackPressed();
        play(activity, 1000);
        // Oppo's exit finishes the Activity while Miui's kills the process, so either one counts
        // as ended.
        boolean ended = activity.isFinishing() || ShadowProcess.wasKilled(Process.myPid());
        System.out.println("exit: " + (ended ? "the game has ended" : "the game goes on"));
        server.stop();
    }

    /** Runs the main looper for a while: prints each toast and UC's order log, taps WeChat on a login-type window. */
    private void play(ExampleActivity activity, long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 10 ms sleep between passes lets worker threads post to the main looper, which idle
        // then drains.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            looper.idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Uc")) {
                if (printed.add(item)) {
                    System.out.println("UC: " + item.msg);
                }
            }
            // Windows are rechecked every pass, so while such a window stays up, its child at
            // index 1 is clicked again each time.
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
                if (window instanceof RelativeLayout) {
                    System.out.println("login-type window: tapping WeChat");
                    ((ViewGroup) window).getChildAt(1).performClick();
                }
            }
        }
    }
}
