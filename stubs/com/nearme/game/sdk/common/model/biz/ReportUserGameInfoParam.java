// Stand-in for the Oppo game SDK: not the real SDK.
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

public class ReportUserGameInfoParam {
    public final String roleId;
    public final String roleName;
    public final int roleLevel;
    public final String realmId;
    public final String realmName;
    public final String chapter;
    public final Map<String, Number> extraInfo;

    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String realmId, String realmName,
                                   String chapter, Map<String, Number> extraInfo) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.realmId = realmId;
        this.realmName = realmName;
        this.chapter = chapter;
        this.extraInfo = extraInfo;
    }
}
