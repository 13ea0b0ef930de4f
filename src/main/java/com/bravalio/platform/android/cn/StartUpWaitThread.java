/*
 * Background poller that checks Constant.isStartUpFinished every 500 ms and, once it is true,
 * posts StartUpWaitRunnable to the UI thread.
 */
package com.bravalio.platform.android.cn;

import android.app.Dialog;
import android.util.Log;

import com.bravalio.platform.android.Constant;

class StartUpWaitThread extends Thread {
    private final Dialog waitingDialog;
    private final CNUtils.StartUpFinishListener listener;

    StartUpWaitThread(Dialog waitingDialog, CNUtils.StartUpFinishListener listener) {
        this.waitingDialog = waitingDialog;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Because this is a do-while loop, the thread sleeps at least once even when the flag is
        // already true, so the listener is delayed by at least 500 ms.
        do {
            try {
                Thread.sleep(500);
                Log.d("CNUtils", "初始化未完成，等待");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!Constant.isStartUpFinished);
        Constant.activity.runOnUiThread(new StartUpWaitRunnable(waitingDialog, listener));
    }
}
