package com.bravalio.platform.android;

/**
 * The platform's answer handed to a login listener.
 */
public class XinydResponse {
    public final int code;
    public final String message;
    public final String data;

    public XinydResponse(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
