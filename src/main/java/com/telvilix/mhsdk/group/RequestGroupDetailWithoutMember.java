/*
 * Fetches a group's details without its member list, for one required group id, and reads the
 * reply into RequestGroupDetail.SuccessRsp.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestGroupDetailWithoutMember extends RequestGroup {
    @SerializedName("groupid") //required
    private final String groupid;

    /**
     * Shares RequestGroupDetail's reply type, so member fields there may stay empty for this
     * request.
     */
    RequestGroupDetailWithoutMember(String groupid,CallbackX<RequestGroupDetail.SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.detail.no_member";
    }

    @Override
    public String getUrlPath() {
        return "/group/display/withoutmember";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }
}
