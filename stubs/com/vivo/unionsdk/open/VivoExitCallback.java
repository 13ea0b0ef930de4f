// Stand-in for the Vivo union SDK: not the real SDK.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();
    void onExitConfirm();
}
