/*
 * Accepts an invitation to a real-name group by sending only the group id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestRealnameGroupAccept extends RequestGroup {

    @SerializedName("groupid")
    private final String groupid;

    RequestRealnameGroupAccept(String groupid, ICallback callback) {
        // This takes a plain ICallback rather than a CallbackX, so no typed reply class is named
        // here.
        super(callback);
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.realname.accept";
    }

    @Override
    public String getUrlPath() {
        return "/group/accept/invitation";
    }

    @Override
    protected boolean validate() {
        // A null or empty group id fails validation.
        return !StringUtil.isEmpty(groupid);
    }
}
