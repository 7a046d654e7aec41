/*
 * Removes a chosen set of members from a conference. confId sets the path /conf/{id}/members/kick,
 * and the member ids are sent as a bare JSON array of numbers.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

import okhttp3.RequestBody;

/**
 * 自定义列表与会者挂断
 */
class RequestHangupMembers extends RequestConf {
    /**
     * Transient, so it reaches the server only through the path.
     */
    private final transient String confId;
    @SerializedName("members")
    private final Set<Long> members;
    RequestHangupMembers(String confId, Set<Long> members, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.members.kick";
    }

    @Override
    public String getUrlPath() {
        return "/conf/"+confId+"/members/kick";
    }

    @Override
    public RequestBody getBody() {
        // Returns null for a null or empty set. Otherwise only the set goes to Gson, so {4, 9}
        // becomes [4,9] in the set's iteration order.
        if (members != null && members.size() > 0) {
            return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(members));
        } else {
            return null;
        }
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Building a parameter object is not supported; the body comes only from getBody.
        throw new UnsupportedOperationException();
    }
}
