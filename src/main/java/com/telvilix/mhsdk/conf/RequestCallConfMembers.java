/*
 * Builds the request that calls a chosen set of members into a conference. The conference id goes
 * only into the URL path, and the member set is sent as the whole JSON body. getName gives the key
 * that names this request.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

import okhttp3.RequestBody;

/**
 * 呼叫与会者
 *
 */
class RequestCallConfMembers extends RequestConf {
    @SerializedName("members")
    private final Set<MemberInfo> members;
    /**
     * Transient, so Gson leaves it out of any JSON output; it is used only to build the path.
     */
    private final transient String confId;

    RequestCallConfMembers(String confId, Set<MemberInfo> members, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.call";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/status";
    }

    @Override
    public RequestBody getBody() {
        // A null or empty set gives a null body. Otherwise Gson serializes the set itself rather
        // than this object, so the body is a bare array of member entries.
        if (members != null && members.size() > 0) {
            return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members));
        } else {
            return null;
        }
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Building a parameter object is not supported here; the body comes only from getBody.
        throw new UnsupportedOperationException();
    }

    static class MemberInfo {
        @SerializedName("mid")
        long mid;
        /**
         * The field initializer sets ol to true, so each new MemberInfo is sent with ol true
         * unless it is changed.
         */
        @SerializedName("ol")
        private boolean ol = true;
    }

}
