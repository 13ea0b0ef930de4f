package com.bravalio.platform.android;

/**
 * Names the platform methods that requests ask for.
 */
public class XinydMid {
    public static String mid(String method) {
        return method;
    }
}
