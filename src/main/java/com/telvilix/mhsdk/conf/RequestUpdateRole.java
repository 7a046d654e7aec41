/*
 * Changes one member's role. The constructor wraps the member id and role in a single MemberInfo
 * inside the set, and getBody sends that set as JSON to the conference's members/status path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.RequestBody;

class RequestUpdateRole extends RequestConf {

    private final transient String      conferenceId;

    /**
     * Only the constructor adds to this set, so it holds exactly one entry.
     */
    @SerializedName("members")
    private final Set<MemberInfo> members = new HashSet<>();

    RequestUpdateRole(String conferenceId, int memberId, int role, ICallback callback) {
        super(callback);
        this.conferenceId = conferenceId;

        MemberInfo memberInfo = new MemberInfo();
        memberInfo.mid = memberId;
        memberInfo.role = role;
        members.add(memberInfo);
    }

    @Override
    public String getName() {
        return "conf.role";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/members/status";
    }

    /**
     * Returns null when the conference id is null or empty; otherwise member 7 with role 2 gives
     * the body [{"mid":7,"role":2}].
     */
    @Override
    public RequestBody getBody() {
        return !StringUtil.isEmpty(conferenceId) && members.size() > 0 ?
               RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members)) : null;
    }

    @Override
    public boolean makeParams(JsonObject holder) {
        throw new UnsupportedOperationException();
    }

    private static class MemberInfo {

        /**
         * The int memberId widens to long here without loss.
         */
        @SerializedName("mid")
        long mid;

        @SerializedName("role")
        int  role;
    }
}
