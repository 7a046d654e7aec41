/*
 * Builds the request that adds members to a conference. The conference id goes into the URL path,
 * and the member set is serialized by Gson into a JSON array body. Each member is sent as uid,
 * name and required.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

import okhttp3.RequestBody;

class RequestAddMembers extends RequestConf {

    /**
     * transient keeps Gson from serializing the id, since it travels only in the path.
     */
    private final transient String confId;

    @SerializedName("members")
    private final Set<MemberInfo> members;

    static class MemberInfo {
        @SerializedName("uid")
        String userId;
        @SerializedName("name")
        String name;
        @SerializedName("required")
        boolean required;
    }

    RequestAddMembers(String confId, Set<MemberInfo> members, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.add";
    }

    @Override
    public String getUrlPath() {
        return "/conf/"+confId+"/members/add";
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Parameters come from getBody instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestBody getBody() {
        // A null or empty set produces no body at all rather than an empty array.
        if (members == null || members.size() <= 0)
            return null;
        return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members));
    }
}
