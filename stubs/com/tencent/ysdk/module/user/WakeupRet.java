// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;

    public WakeupRet(int flag) {
        this.flag = flag;
    }
}
