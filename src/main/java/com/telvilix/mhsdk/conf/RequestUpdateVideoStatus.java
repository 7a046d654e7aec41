/*
 * Changes one member's video status. The constructor wraps the member id and status in one
 * MemberInfo, and getBody sends it as a JSON array to the conference's members/status path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.RequestBody;

class RequestUpdateVideoStatus extends RequestConf {

    private final transient String      conferenceId;

    @SerializedName("members")
    private final Set<MemberInfo> members = new HashSet<>();

    RequestUpdateVideoStatus(String conferenceId, int memberId, int videoStatus,
                             ICallback callback) {
        super(callback);
        this.conferenceId = conferenceId;

        MemberInfo memberInfo = new MemberInfo();
        memberInfo.mid = memberId;
        memberInfo.videoStatus = videoStatus;
        members.add(memberInfo);
    }

    @Override
    public String getName() {
        return "pgm.conf.updateMember";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/members/status";
    }

    /**
     * A null or empty conference id gives a null body; otherwise member 7 with status 1 yields
     * [{"mid":7,"vs":1}], with videoStatus written under the key vs.
     */
    @Override
    public RequestBody getBody() {
        return !StringUtil.isEmpty(conferenceId) && members.size() > 0 ?
               RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members)) : null;
    }

    /**
     * Always throws, so this request's content can come only from getBody.
     */
    @Override
    public boolean makeParams(JsonObject holder) {
        throw new UnsupportedOperationException();
    }

    private static class MemberInfo {

        /**
         * Stored as long, so the int memberId passed in widens without loss.
         */
        @SerializedName("mid")
        long mid;

        @SerializedName("vs")
        int  videoStatus;
    }
}
