/*
 * Describes the address listing call sent to the PGM host by POST. The body carries dn, scope and
 * the requested types. validate accepts the request as soon as any one of the three is supplied.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

class RequestQueryAdvisoryConstacts extends RequestEnterprise {

    @SerializedName("dn")
    private final String dn;
    @SerializedName("scope")
    private final String scope;
    @SerializedName("types")
    private final Set<String> types;

    RequestQueryAdvisoryConstacts(String dn, String scope, Set<String> types, ICallback callback) {
        super(callback);
        this.dn = dn;
        this.scope = scope;
        this.types = types;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    protected boolean validate() {
        // Short-circuits on the first test that passes. For example, scope "SUBTREE" with a null
        // dn and an empty types set is valid. Only when scope and dn are both empty is
        // types.size() read, and then a null set throws.
        return !StringUtil.isEmpty(scope) || !StringUtil.isEmpty(dn) || types.size() > 0;
    }

    @Override
    public String getName() {
        return "address.ls.query";
    }

    @Override
    public HostType getHostType() {
        return  HostType.PGM;
    }

    @Override
    public String getUrlPath() {
        return "/address2/ls/query";

    }
}
