/*
 * Removes a group from a user's saved list. It matches the add request field for field and differs
 * only in its name and path.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestSavedListRemove extends RequestGroup {

    @SerializedName("userid")
    private final String userid;

    @SerializedName("groupid")
    private final String groupid;

    RequestSavedListRemove(String userid, String groupid, ICallback callback) {
        super(callback);
        this.userid = userid;
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "group.list.remove";
    }

    @Override
    public String getUrlPath() {
        // The path sits under /user, while the logical name is "group.list.remove".
        return "/user/remove/group";
    }

    @Override
    protected boolean validate() {
        // Both ids must be non-empty, the same check the add request makes.
        return !StringUtil.isEmpty(userid) && !StringUtil.isEmpty(groupid);
    }
}
