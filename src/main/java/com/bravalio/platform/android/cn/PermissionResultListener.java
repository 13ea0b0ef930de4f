/*
 * Wraps a permission listener: success is passed straight through, while a failure first posts a
 * toast to the UI thread and then forwards the code.
 */
package com.bravalio.platform.android.cn;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utility.XinydToastUtil;

class PermissionResultListener implements Xinyd.OnRequestPermissionListener {
    private final Xinyd.OnRequestPermissionListener listener;

    PermissionResultListener(Xinyd.OnRequestPermissionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onSuccess() {
        listener.onSuccess();
    }

    @Override
    public void onFailed(int code) {
        Constant.activity.runOnUiThread(() -> XinydToastUtil.showMessage(Constant.activity, "权限不足，游戏无法登录"));
        // This runs right after the toast is posted, without waiting for it, so the wrapped
        // onFailed may run before the toast appears.
        listener.onFailed(code);
    }
}
