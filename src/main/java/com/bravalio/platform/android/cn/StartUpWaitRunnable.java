/*
 * Final UI-thread step of the startup wait: it closes the loading dialog if it is still showing,
 * then calls the listener.
 */
package com.bravalio.platform.android.cn;

import android.app.Dialog;

class StartUpWaitRunnable implements Runnable{
    private final Dialog waitingDialog;
    private final CNUtils.StartUpFinishListener listener;

    StartUpWaitRunnable(Dialog waitingDialog, CNUtils.StartUpFinishListener listener) {
        this.waitingDialog = waitingDialog;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The null check covers a dialog helper that returned null, so the listener still runs
        // either way.
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
        listener.onFinish();
    }
}
