/*
 * Subscribes to status updates for a set of member ids in one conference, sending the ids as mids
 * together with a version under v; the transient id forms the URL path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

public class RequestSubscribeMembers extends RequestConf {

    private final transient String     id;

    @SerializedName("mids")
    private final Set<Integer> members;

    @SerializedName("v")
    private final int          version;

    RequestSubscribeMembers(String id, Set<Integer> members, int version, ICallback callback) {
        super(callback);
        this.id = id;
        this.members = members;
        this.version = version;
    }


    @Override
    public String getName() {
        return "conf.subscription";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + id + "/mbrstatus/subscription";
    }

    /**
     * Requires a non-empty id and a non-null set, but an empty set still passes.
     */
    @Override
    protected boolean validate() {
        if (StringUtil.isEmpty(id)) return false;
        if (null == members) return false;
        return true;
    }

}
