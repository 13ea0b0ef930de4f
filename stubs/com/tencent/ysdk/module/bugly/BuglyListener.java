// Stand-in for the Tencent YSDK: not the real SDK.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();
    byte[] OnCrashExtDataNotify();
}
