/*
 * Describes the request that creates a group: Gson writes each field under the key in its
 * SerializedName, including the member list with per-member id and remark. validate refuses a
 * request without members, and a success reply carries the new group's id in SuccessRsp.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.List;

class RequestCreateGroup extends RequestGroup {

    @SerializedName("name")
    private final String name;
    @SerializedName("owner")
    private final String owner;
    @SerializedName("invite")
    private final String invite;
    @SerializedName("confauth")
    private final String confauth;
    @SerializedName("addservices")
    private final List<JsonObject> addServices;
    @SerializedName("members")
    private final List<MemberInfo> members; // 至少1个人

    /**
     * Fields are final and set only here; the callback goes to RequestGroup and is typed to the
     * SuccessRsp reply.
     */
    RequestCreateGroup(String name, String owner, String invite, String confauth, List<JsonObject> addServices,
                          List<MemberInfo> members,CallbackX<SuccessRsp, ?> callback) {
        super(callback);

        this.name = name;
        this.owner = owner;
        this.invite = invite;
        this.confauth = confauth;
        this.addServices = addServices;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.group.create";
    }

    @Override
    public String getUrlPath() {
        return "/group/create/group";
    }

    @Override
    protected boolean validate() {
        // A null or empty member list fails validation; any other field may be null or empty.
        return members != null && members.size() > 0;
    }

    /**
     * One entry of the members array: the member's id as a string and an optional remark.
     */
    static class MemberInfo {
        @SerializedName("id")
        private final String id;
        @SerializedName("remark")
        private final String remark;
        MemberInfo(String id, String remark) {
            this.id = id;
            this.remark = remark;
        }
    }

    /**
     * Reply body of a successful create; groupid holds the id the server gave the new group.
     */
    public static class SuccessRsp {
        @SerializedName("groupid")
        public String groupid;
    }
}
