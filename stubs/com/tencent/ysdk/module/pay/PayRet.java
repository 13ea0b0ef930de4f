// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;

    public PayRet(int ret, int payState, int flag) {
        this.ret = ret;
        this.payState = payState;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + "}";
    }
}
