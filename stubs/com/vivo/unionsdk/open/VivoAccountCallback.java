// Stand-in for the Vivo union SDK: not the real SDK.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String name, String openid, String authToken);
    void onVivoAccountLogout(int code);
    void onVivoAccountLoginCancel();
}
