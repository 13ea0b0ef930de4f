// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX;

    public int val() {
        return ordinal();
    }

    public static ePlatform getEnum(int value) {
        return value == 1 ? QQ : value == 2 ? WX : None;
    }
}
