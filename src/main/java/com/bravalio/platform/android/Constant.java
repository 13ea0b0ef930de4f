package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.model.XinydUser;

/**
 * Values the game sets before it calls the channel classes, and the signed-in user.
 */
public class Constant {
    public static Activity activity;
    /** Set by the game once its start-up animation is over; polled from another thread. */
    public static volatile boolean isStartUpFinished;
    public static XinydUser CURRENT_USER;
    public static String platformURL;
    public static String packageName;
    public static int channelID;
    public static String purchaseExtra;
    public static String channel;
}
