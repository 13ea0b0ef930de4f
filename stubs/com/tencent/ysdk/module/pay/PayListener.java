// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
