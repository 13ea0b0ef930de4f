/*
 * Checks CNUtils on the base's Activity: the start-up wait, the phone-state permission check, and
 * login and payment requests against PlatformServer. Listener calls are gathered in results.
 * settle gives the main looper time to show anything that should not appear.
 */
package com.bravalio.platform.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.model.XinydUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CNUtilsTest extends ChannelTestBase {
    /**
     * A copy-on-write list is used because callbacks may add entries off the test thread while
     * await reads it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final Xinyd.OnRequestPermissionListener permission = new Xinyd.OnRequestPermissionListener() {
        public void onSuccess() {
            results.add("success");
        }

        public void onFailed(int code) {
            results.add("failed:" + code);
        }
    };

    @Test
    public void startUpWaitShowsLoadingUntilFinishedThenCallsOnce() {
        // The base sets this flag to true, so it is cleared here to force the waiting path.
        Constant.isStartUpFinished = false;
        CNUtils.waitStartUpFinish(() -> results.add("finished"));
        settle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A second quiet spell shows the task does not run while the flag stays false.
        settle();
        assertTrue(results.isEmpty());
        Constant.isStartUpFinished = true;
        await(() -> !results.isEmpty());
        settle();
        assertEquals(List.of("finished"), results);
        assertFalse(loading.isShowing());
    }

    @Test
    public void finishedStartUpCallsAtOnceWithoutDialog() {
        // This is checked before any looper pass: with start-up finished, the task runs
        // synchronously.
        CNUtils.waitStartUpFinish(() -> results.add("finished"));
        assertEquals(List.of("finished"), results);
        settle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void grantedPermissionSucceedsAtOnce() {
        CNUtils.checkPermission(permission);
        assertEquals(List.of("success"), results);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedPermissionAsksThenReportsEachAnswer() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        CNUtils.checkPermission(permission);
        awaitToast("需要以下权限游戏才能正常登录");
        assertEquals(31129, shadowOf(activity).getLastRequestedPermission().requestCode);
        Xinyd.onRequestPermissionsResult(31129, phone, new int[]{PackageManager.PERMISSION_DENIED});
        awaitToast("权限不足，游戏无法登录");
        // The shadow still denies the permission, so this asks again, and the granted answer now
        // reports success.
        CNUtils.checkPermission(permission);
        Xinyd.onRequestPermissionsResult(31129, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("failed:31129", "success"), results);
    }

    @Test
    public void loginRequestWithoutPlatformAnswerGivesNoUser() throws Exception {
        XinydUser signedIn = CNUtils.makeLoginRequest("uc", new JSONObject().put("sid", "s"));
        // The test expects the oppo exchange to yield a user with an empty id, and neither call to
        // set Constant.CURRENT_USER.
        assertEquals("", CNUtils.makeLoginRequest("oppo", new JSONObject().put("token", "t")).getUserId());
        assertNull(Constant.CURRENT_USER);
        server.stop();
        // With the server stopped, the test expects a user whose id is null rather than an
        // exception.
        assertEquals(null, CNUtils.makeLoginRequest("uc", new JSONObject().put("sid", "s")).getUserId());
        // A signed-in user is put back before the pay request; with no server, the test expects an
        // empty result.
        Constant.CURRENT_USER = signedIn;
        assertEquals("", CNUtils.makePayRequest("1", "uc", "", "6", "", ""));
    }
}
