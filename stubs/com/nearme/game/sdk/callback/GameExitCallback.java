// Stand-in for the Oppo game SDK: not the real SDK.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
