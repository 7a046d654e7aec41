/*
 * Cancels an attachment to an open group by id. The reply reuses the group-detail fields through
 * an empty subclass.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestOpenGroupDetach extends RequestGroup {

    @SerializedName("id")
    public final String groupid;

    RequestOpenGroupDetach(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.detach";
    }

    @Override
    public String getUrlPath() {
        // The logical name says detach while the path says cancelattach; both belong to this one
        // call.
        return "/group/cancelattach/group";
    }

    @Override
    protected boolean validate() {
        // A null or empty id fails validation.
        return !StringUtil.isEmpty(groupid);
    }

    static class SuccessRsp extends RequestGroupDetail.SuccessRsp {
    }
}
