// Stand-in for the UC game SDK: not the real SDK.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
