/*
 * Looks up conference ids for a set of group ids, sending the set to a fixed path rather than to a
 * path built from a conference id.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

import okhttp3.RequestBody;

class RequestQueryConfIdByGroup extends RequestConf {

    @SerializedName("groupIds")
    private final Set<String> groupIds;

    RequestQueryConfIdByGroup(Set<String> groupIds, ICallback callback) {
        super(callback);
        this.groupIds = groupIds;
    }

    @Override
    public String getName() {
        return "pgm.conf.queryconfId";
    }

    @Override
    public String getUrlPath() {
        return "/conf/queryconf";
    }

    /**
     * The set is serialized directly, so the body is a bare array such as ["g1","g2"] and the
     * groupIds key does not appear; a null or empty set gives a null body.
     */
    @Override
    public RequestBody getBody() {
        if (null == groupIds || 0 >= groupIds.size()) {
            return null;
        }

        return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(groupIds));
    }


    @Override
    public boolean makeParams(JsonObject holder) {
        throw new UnsupportedOperationException();
    }

}
