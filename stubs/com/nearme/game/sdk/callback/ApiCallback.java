// Stand-in for the Oppo game SDK: not the real SDK.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);
    void onFailure(String resultMsg, int resultCode);
}
