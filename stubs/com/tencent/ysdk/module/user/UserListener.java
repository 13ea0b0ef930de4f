// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
    void OnWakeupNotify(WakeupRet ret);
    void OnRelationNotify(UserRelationRet ret);
}
