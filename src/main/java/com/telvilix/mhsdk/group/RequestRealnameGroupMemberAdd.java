/*
 * Builds the member-apply request for a realname group. groupid and members are the serialized
 * fields, and the member entries reuse RequestGroupMemberAdd.MembersBean. validate returns false
 * when either field is missing.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Asks to add members to a realname group. The server does not add them at once: the owner gets
 * an mx.group.member_apply push and approves them through RequestRealnameGroupApprove.
 */
class RequestRealnameGroupMemberAdd extends RequestGroup {
    @SerializedName("groupid")
    final String groupid;
    /**
     * Stored as passed, not copied, so the caller's list object is what gets serialized.
     */
    @SerializedName("members")
    final List<RequestGroupMemberAdd.MembersBean> members;

    RequestRealnameGroupMemberAdd(String groupid, List<RequestGroupMemberAdd.MembersBean> members, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.members = members;
    }

    @Override
    public String getName() {
        return "group.member.apply";
    }

    @Override
    public String getUrlPath() {
        return "/group/apply/newmember";
    }

    /**
     * False for a null or empty groupid, or for a null or empty member list. For example, groupid
     * "g1" with an empty list fails, while "g1" with one member passes.
     */
    @Override
    protected boolean validate() {
        // Needs a groupid and at least one member, like the plain member add.
        return !StringUtil.isEmpty(groupid) && members != null && !members.isEmpty();
    }
}
