// Stand-in for the UC game SDK: not the real SDK.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    public int gameId;
    public UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
