/*
 * Changes the remark a group keeps for one member, naming the group and the user.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestGroupMemberRemarkModify extends RequestGroup {
    @SerializedName("groupid")
    public final String groupid;
    @SerializedName("userid")
    public final String userid;
    @SerializedName("remark")
    public final String remark;

    RequestGroupMemberRemarkModify(
            String groupid,
            String userid,
            String remark,
            ICallback callback
    ) {
        super(callback);
        this.groupid = groupid;
        this.userid = userid;
        this.remark = remark;
    }

    @Override
    public String getName() {
        return "group.member.remark";
    }

    @Override
    public String getUrlPath() {
        return "/group/mod/member/remark";
    }

    @Override
    protected boolean validate() {
        // Only groupid and userid are required; remark may be null or empty, and is then sent as
        // given.
        return !(StringUtil.isEmpty(groupid) || StringUtil.isEmpty(userid));
    }
}
