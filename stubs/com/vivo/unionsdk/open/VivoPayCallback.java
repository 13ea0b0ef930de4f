// Stand-in for the Vivo union SDK: not the real SDK.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean success, String errorCode);
}
