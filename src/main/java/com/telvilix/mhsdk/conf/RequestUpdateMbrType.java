/*
 * Changes the member type of several conference members. The transient conference id forms the
 * members/status path, and getBody sends the MemberInfo set as JSON.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.HashSet;
import java.util.Set;

import okhttp3.RequestBody;

class RequestUpdateMbrType extends RequestConf {
    private final transient String     conferenceId;
    @SerializedName("members")
    private final Set<MemberInfo> members;

    RequestUpdateMbrType(String conferenceId, HashSet<MemberInfo> infoSet,
                         ICallback callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.members = infoSet;
    }

    @Override
    public String getName() {
        return "conf.update.mbrType";
    }

    /**
     * The set itself is serialized, giving a bare array of objects with mid and mbrType keys; a
     * null or empty set returns a null body.
     */
    @Override
    public RequestBody getBody() {
        if (null == members || 0 >= members.size()) {
            return null;
        }

        return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members));
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/members/status";
    }

    /**
     * Uses Object identity for equality, so separate entries with the same mid both remain in the
     * set.
     */
    static class MemberInfo {
        @SerializedName("mid")
        int    mid;

        @SerializedName("mbrType")
        String mbrType;
    }
}
