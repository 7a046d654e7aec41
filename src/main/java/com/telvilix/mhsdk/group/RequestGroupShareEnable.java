/*
 * Turns sharing on or off for one group. One request class picks its endpoint from the enabled
 * flag, and a successful reply carries a share id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestGroupShareEnable extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    /**
     * The field is transient, so Gson leaves it out of the body; it only chooses the URL path.
     */
    private final transient boolean enabled;

    RequestGroupShareEnable(String groupid, boolean enabled, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return "group.share.enable";
    }

    @Override
    public String getUrlPath() {
        // For example, enabled true gives "/group/id/enable/share" and false gives
        // "/group/id/disable/share".
        return enabled ? "/group/id/enable/share" : "/group/id/disable/share";
    }

    @Override
    protected boolean validate() {
        // A null or empty group id fails this check.
        return !StringUtil.isEmpty(groupid);
    }

    public static class SuccessRsp {
        @SerializedName("shareid")
        public String shareId;
    }
}
