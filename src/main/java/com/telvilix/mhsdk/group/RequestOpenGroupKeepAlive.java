/*
 * Keeps an attachment to an open group alive by sending its id. The reply class has no fields, so
 * success carries no data.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestOpenGroupKeepAlive extends RequestGroup {

    @SerializedName("id")
    public final String groupid;

    RequestOpenGroupKeepAlive(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.attach.keepalive";
    }

    @Override
    public String getUrlPath() {
        return "/group/attach/keepalive";
    }

    @Override
    protected boolean validate() {
        // A null or empty id fails validation.
        return !StringUtil.isEmpty(groupid);
    }

    /**
     * This class has no fields, so nothing is read from the reply beyond the fact that it
     * succeeded.
     */
    static class SuccessRsp {
    }
}
