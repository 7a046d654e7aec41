/*
 * Removes members from a group: one user through userid, or several through userids, with the
 * request path picked by which form is set.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

class RequestGroupMemberRemove extends RequestGroup {
    @SerializedName("groupid") //required
    public final String groupid;

    @SerializedName("userid") // one of these must be not empty
    public final String userid;

    @SerializedName("userids") // one of these must be not empty
    public final Collection<String> userids;

    RequestGroupMemberRemove(
            String groupid,
            String userid,
            ICallback callback
    ) {
        super(callback);
        this.groupid = groupid;
        this.userid = userid;
        // This constructor always leaves userids null, so requests built here use the single-user
        // form.
        this.userids = null;
    }

    @Override
    public String getName() {
        return "group.member.remove";
    }

    @Override
    public String getUrlPath() {
        // Chosen only by whether userid is null: an empty userid still picks the singular path,
        // though validate then fails since userids is null.
        return userid != null ? "/group/remove/member" : "/group/remove/members";
    }

    @Override
    protected boolean validate() {
        // Needs groupid, plus either a non-empty userid or a non-null userids.
        return !(StringUtil.isEmpty(groupid) ||
                        (   StringUtil.isEmpty(userid) &&
                            userids == null
                        )
        );
    }
}
