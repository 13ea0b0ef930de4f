/*
 * Routes permission answers back to whoever asked. requestPermission stores a listener under its
 * request code and asks Constant.activity. onRequestPermissionsResult, which the Activity must
 * call from its own override, looks up that listener and reports success or failure once.
 */
package com.bravalio.platform.android;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

/**
 * Listeners of the platform and the permission request that the channel classes make.
 */
public class Xinyd {
    public interface OnRequestPermissionListener {
        void onSuccess();
        void onFailed(int code);
    }

    public interface XydLoginListener {
        void onComplete(XinydResponse response, XinydUser user);
        void onFail(int code, String message);
        void onException(XinydLoginException e);
    }

    /**
     * Holds one listener per request code; asking again with a code still pending replaces the
     * earlier listener.
     */
    private static final SparseArray<OnRequestPermissionListener> permissionListeners = new SparseArray<>();

    /**
     * Asks Constant.activity for the permissions. The answer reaches the listener once the
     * activity hands its onRequestPermissionsResult on to Xinyd.onRequestPermissionsResult.
     */
    public static void requestPermission(String[] permissions, int requestCode, OnRequestPermissionListener listener) {
        // The listener is stored before asking, so an answer can never arrive for an unregistered
        // code.
        permissionListeners.put(requestCode, listener);
        Constant.activity.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionListener listener = permissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // The entry is removed before reporting, so a second result for the same code is ignored.
        permissionListeners.remove(requestCode);
        // An empty result array counts as refused. Otherwise every entry must be granted, so
        // [GRANTED, DENIED] fails.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onSuccess();
        } else {
            listener.onFailed(requestCode);
        }
    }
}
