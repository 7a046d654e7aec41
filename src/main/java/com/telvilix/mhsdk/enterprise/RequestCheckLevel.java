/*
 * Describes the subordinate-check call, which asks whether the listed uids hold subordinate
 * rights. It posts JSON over plain HTTP, and validate accepts it only when uidSet holds at least
 * one uid. It is built with a null callback.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.Set;

class RequestCheckLevel extends RequestByJson {
    @SerializedName("uids")
    private Set<String> uidSet;

    /**
     * Hands the base class a null callback.
     */
    protected RequestCheckLevel() {
        super(null);
    }

    @Override
    public String getName() {
        return "auth.auaddress.querysubordinate";
    }

    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public String getUrlPath() {
        return "/auth/auaddress/querysubordinate";
    }

    @Override
    protected boolean validate() {
        return uidSet!=null&&uidSet.size()>0;
    }
}
