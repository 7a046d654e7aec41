/*
 * Asks to join a group through a share id on behalf of the given user id. Success is read as the
 * group-detail reply, and failure as a small object that holds a group id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestGroupShareJoin extends RequestGroup {
    /**
     * The user id is sent under the key "id", not "userid".
     */
    @SerializedName("id")
    private final String myid;

    @SerializedName("shareid")
    private final String shareid;

    RequestGroupShareJoin(String myid, String shareid, CallbackX<RequestGroupDetail.SuccessRsp, FailureRsp> callback) {
        super(callback);
        this.myid = myid;
        this.shareid = shareid;
    }

    @Override
    public String getName() {
        return "group.share.join";
    }

    @Override
    public String getUrlPath() {
        return "/group/id/join";
    }

    @Override
    protected boolean validate() {
        // Both ids must be non-empty for the request to pass.
        return !StringUtil.isEmpty(myid) && !StringUtil.isEmpty(shareid);
    }

    static class FailureRsp {
        /**
         * The "id" key of the failure reply is read into this groupid field.
         */
        @SerializedName("id")
        String groupid;
    }

}
