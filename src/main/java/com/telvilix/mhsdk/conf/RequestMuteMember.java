/*
 * Sets the mute flag of conference members. The transient conference id goes only into the URL
 * path, and getBody sends the member set as JSON.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

import okhttp3.RequestBody;

class RequestMuteMember extends RequestConf {

    private final transient String conferenceId;

    @SerializedName("members")
    private final Set<MemberInfo> members;

    RequestMuteMember(String conferenceId, Set<MemberInfo> members, ICallback callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.mute";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/members/mute";
    }

    /**
     * Serializes the set itself, so the body is a bare array like [{"mid":5,"mute":true}] and the
     * members key never appears; a null or empty set gives a null body.
     */
    @Override
    public RequestBody getBody() {
        if (null == members || 0 >= members.size()) {
            return null;
        }

        return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members));
    }

    @Override
    public boolean makeParams(JsonObject holder) {
        throw new UnsupportedOperationException();
    }

    /**
     * Defines no equals or hashCode, so separate entries with the same mid both stay in the set.
     */
    static class MemberInfo {
        @SerializedName("mid")
        long mid;
        @SerializedName("mute")
        boolean mute;
    }
}
