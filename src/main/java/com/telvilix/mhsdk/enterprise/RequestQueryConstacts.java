/*
 * Describes a GET to the PGM host that fetches the contacts of the given user. The id is appended
 * to the URL query. makeParams lets the request proceed only for a positive id and adds nothing to
 * the JSON object.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;

class RequestQueryConstacts extends RequestEnterprise {

    @SerializedName("userid")
    private final long myid;

    RequestQueryConstacts(long myId, ICallback callback) {
        super(callback);
        this.myid = myId;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "address.querycontacts";
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public String getUrlPath() {
        // For myid 1001, this returns "/address2/querycontacts?uid=1001".
        return "/address2/querycontacts" + "?uid=" + myid;
    }

    /**
     * Returns false for 0 or a negative id, and leaves jsonObject untouched in both cases.
     */
    @Override
    public boolean makeParams(JsonObject jsonObject) {
        return myid > 0;
    }
}
