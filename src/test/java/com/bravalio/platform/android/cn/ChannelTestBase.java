/*
 * Base for the channel tests. Before each test it wipes the channel singletons and SDK classes,
 * starts a PlatformServer on a free port and fills Constant for a plain Activity. Tests then call
 * a channel and wait with await, awaitToast or settle, all of which drain the main looper.
 * Afterwards they read what the shared listener recorded in heard.
 */
package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.server.PlatformServer;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.ysdk.api.YSDKApi;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A game's Activity with Constant set, the platform stand-in running, and waits on both threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {
    protected PlatformServer server;
    protected Activity activity;
    /** What the login listener heard: "complete:uid", "fail:code:message" or "exception:message". */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    protected final Xinyd.XydLoginListener listener = new Xinyd.XydLoginListener() {
        public void onComplete(XinydResponse response, XinydUser user) {
            heard.add("complete:" + user.getUserId());
        }

        public void onFail(int code, String message) {
            heard.add("fail:" + code + ":" + message);
        }

        public void onException(XinydLoginException e) {
            heard.add("exception:" + e.getMessage());
        }
    };

    @Before
    public void startGame() throws Exception {
        // Every test starts from new singletons and stand-ins: their statics outlive a test.
        for (Class<?> type : new Class<?>[]{Constant.class, Oppo.class, Uc.class, Vivo.class, Miui.class, Yyb.class,
                GameCenterSDK.class, UCGameSdk.class, VivoUnionSDK.class, MiCommplatform.class, YSDKApi.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only non-final statics are reset; final collections such as YSDKApi.ledger and
                // calls are cleared below instead.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Only boolean and int primitives get a matching default. A static of any
                    // other primitive type would get null, which Field.set rejects.
                    field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
                }
            }
        }
        YSDKApi.ledger.clear();
        YSDKApi.calls.clear();
        // Port 0 lets the system pick a free port, and the chosen address is read back through
        // url().
        server = new PlatformServer(0);
        // A bare Activity is used rather than ExampleActivity, so nothing signs in until a test
        // asks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Constant.activity = activity;
        Constant.platformURL = server.url();
        Constant.packageName = "com.bravalio.game";
        Constant.channelID = 7;
        // Start-up is marked finished so that the channel calls do not wait on it.
        Constant.isStartUpFinished = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs one sign-in to completion and fails with the heard text unless the first callback is a
     * completion. It then clears heard so later assertions start from zero.
     */
    protected void signInWith(java.util.function.Consumer<Xinyd.XydLoginListener> login) {
        heard.clear();
        login.accept(listener);
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("complete:"));
        heard.clear();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so a condition that already holds returns without
        // running the looper.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs tasks posted to the main thread, such as toasts and worker-thread
            // callbacks. The 5 ms sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        // Matches any toast shown so far in the test, not only the latest one.
        await(() -> ShadowToast.showedToast(text));
    }

    /** Runs the main looper for a while, so that what should not come has had its chance. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        // Always waits the full 300 ms, since this condition turns true only with time.
        await(() -> System.currentTimeMillis() >= end);
    }
}
