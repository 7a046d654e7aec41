/*
 * Attaches to an open group by id and password. The reply is read as the group-detail reply
 * through an empty subclass.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestOpenGroupAttach extends RequestGroup {

    @SerializedName("id")
    public final String groupid;

    /**
     * validate does not check the password, so a null or empty one still passes.
     */
    @SerializedName("password")
    public final String password;

    RequestOpenGroupAttach(String groupid, String password, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
        this.password = password;
    }

    @Override
    public String getName() {
        return "group.attach";
    }

    @Override
    public String getUrlPath() {
        return "/group/attach/group";
    }

    @Override
    protected boolean validate() {
        // Only the group id must be non-empty.
        return !StringUtil.isEmpty(groupid);
    }

    /**
     * This subclass adds nothing: it gives this request its own reply type while keeping every
     * field of the detail reply.
     */
    static class SuccessRsp extends RequestGroupDetail.SuccessRsp {
    }
}
