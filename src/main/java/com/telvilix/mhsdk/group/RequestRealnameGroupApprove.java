/*
 * Approves new members for a group against an invite id. It sends the group id, the invite id and
 * a list of member objects.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * 同意加入群聊
 */
class RequestRealnameGroupApprove extends RequestGroup {
    /**
     * The name and path are held in constants, while the other requests shown return literals.
     */
    private static final String API_NAME = "group.member.approve";
    private static final String URL_PATH = "/group/approve/newmember";

    @SerializedName("groupid")
    public final String groupid;

    /**
     * validate does not check invite_id, so it may be null or empty when sent.
     */
    @SerializedName("invite_id")
    public final String invite_id;

    @SerializedName("members")
    public final List<MemberInfo> members;

    RequestRealnameGroupApprove(String groupid, String invite_id, List<MemberInfo> members, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.invite_id = invite_id;
        this.members = members;
    }

    @Override
    public String getName() {
        return API_NAME;
    }

    @Override
    public String getUrlPath() {
        return URL_PATH;
    }

    @Override
    protected boolean validate() {
        // This needs a non-empty group id and at least one member. A null list is rejected before
        // size is read, so a null list does not throw here.
        return !StringUtil.isEmpty(groupid) && members != null && members.size() > 0;
    }

    /**
     * Each id is wrapped in an object, so the list serializes as [{"id":"a"},{"id":"b"}] rather
     * than as bare strings.
     */
    static class MemberInfo {
        @SerializedName("id")
        public final String id;

        MemberInfo(String id) {
            this.id = id;
        }
    }

}
