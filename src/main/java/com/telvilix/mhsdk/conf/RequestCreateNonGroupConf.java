/*
 * Creates a conference that is not tied to a group, posted to /conf/createconf/multi. It sends the
 * invited members, the onlyself flag and a vs value, and uses the same create-or-join reply types
 * as group creation.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Set;

public class RequestCreateNonGroupConf extends RequestConf {

    @SerializedName("vs")
    private final int vs;
    @SerializedName("members")
    private final Set<MemberInfo> members;
    @SerializedName("onlyself")
    private final Boolean onlyself;

    RequestCreateNonGroupConf(Set<MemberInfo> members, Boolean onlyself, CallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback) {
        super(callback);
        // vs is not a parameter, so every request sends 2.
        this.vs = 2;
        this.members = members;
        this.onlyself = onlyself;
    }

    @Override
    public String getName() {
        return "pgm.conf.createNonGroup";
    }

    @Override
    public String getUrlPath() {
        return "/conf/createconf/multi";
    }

    @Override
    protected boolean validate() {
        // Nothing is checked, so a null member set still passes.
        return true;
    }

    /**
     * Not the same as RequestCallConfMembers.MemberInfo: this one carries uid and name strings
     * rather than mid and ol.
     */
    static class MemberInfo {

        @SerializedName("uid")
        String userId;
        @SerializedName("name")
        String name;
    }
}
