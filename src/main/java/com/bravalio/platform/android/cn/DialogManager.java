package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.app.Dialog;

import com.bravalio.platform.android.utility.XinydUtils;

/**
 * The loading dialog shown while a payment asks the platform for its order. Callers are worker
 * threads, so both calls act on the UI thread.
 */
public class DialogManager {
    private static Dialog loadingDialog;

    public static void showLoadingDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = XinydUtils.createLoadingDialog(activity, XinydUtils.getWords("loading"));
                loadingDialog.show();
            }
        });
    }

    public static void dismissLoadingDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
