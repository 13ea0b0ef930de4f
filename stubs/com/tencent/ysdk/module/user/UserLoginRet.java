// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.module.user;

/** A login record; YSDKApi.getLoginRecord fills it. */
public class UserLoginRet {
    public int ret;
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String payToken;
    public String accessToken;

    public String getPayToken() {
        return payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
