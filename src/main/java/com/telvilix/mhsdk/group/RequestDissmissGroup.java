/*
 * Asks the server to dismiss one group, identified by groupid, which validate requires to be
 * non-empty.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestDissmissGroup extends RequestGroup {
    @SerializedName("groupid")
    public final String groupid;

    RequestDissmissGroup(String groupid, ICallback callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.dismiss";
    }

    @Override
    public String getUrlPath() {
        return "/group/dismiss/group";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

}
