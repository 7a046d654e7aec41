/*
 * Adds a group to a user's saved list, sending both ids under "userid" and "groupid".
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestSavedListAdd extends RequestGroup {

    @SerializedName("userid")
    private final String userid;

    @SerializedName("groupid")
    private final String groupid;

    RequestSavedListAdd(String userid, String groupid, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.list.add";
    }

    @Override
    public String getUrlPath() {
        // The path sits under /user, while the logical name is "group.list.add".
        return "/user/add/group";
    }

    @Override
    protected boolean validate() {
        // Both ids must be non-empty.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(groupid);
    }
}
