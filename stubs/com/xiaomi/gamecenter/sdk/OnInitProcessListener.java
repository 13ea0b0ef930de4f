// Stand-in for the Xiaomi game SDK: not the real SDK.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> activitys, int code);
}
