/*
 * Adds members to a group by sending the group id and a list of member ids.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

class RequestGroupMemberAdd extends RequestGroup {
    @SerializedName("members")
    final List<MembersBean> members;
    @SerializedName("groupid")
    final String groupid;

    RequestGroupMemberAdd(String groupid, List<MembersBean> members, ICallback callback) {
        super(callback);
        this.groupid=groupid;
        this.members=members;
    }

    @Override
    public String getName() {
        return "group.member.add";
    }

    @Override
    public String getUrlPath() {
        return "/group/add/members";
    }
    @Override
    protected boolean validate() {
        // Needs a non-empty group id and at least one member; a null or empty list fails.
        return !StringUtil.isEmpty(groupid) && members!=null && !members.isEmpty();
    }

    /**
     * One entry of the members array, holding only the member id as a string.
     */
    static class MembersBean {
        @SerializedName("id")
        public final String id;

        MembersBean(String id) {
            this.id = id;
        }
    }
}
