/*
 * Lists the groups of one user. The reply splits them into "groups" and "sysgroups", and each
 * entry carries only an id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class RequestListGroups extends RequestGroup {
    /**
     * The Java name is myid, but the body key is "userid".
     */
    @SerializedName("userid")
    private final String myid;

    RequestListGroups(String myid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.myid = myid;
    }

    @Override
    public String getName() {
        return "pgm.group.list";
    }

    @Override
    public String getUrlPath() {
        return "/user/v2/list/groups";
    }

    @Override
    protected boolean validate() {
        // A null or empty user id fails validation.
        return !StringUtil.isEmpty(myid);
    }

    public static class SuccessRsp {
        @SerializedName("groups")
        @Nullable
        public List<GroupInfo> groups;

        @SerializedName("sysgroups")
        @Nullable
        public List<GroupInfo> sysgroups;


        public static class GroupInfo {
            @SerializedName("id")
            public String id;
        }


    }
}
