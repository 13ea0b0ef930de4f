package com.bravalio.platform.android.model;

/**
 * The platform user that a channel sign-in is exchanged for.
 */
public class XinydUser {
    private String userId;
    private String session;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
