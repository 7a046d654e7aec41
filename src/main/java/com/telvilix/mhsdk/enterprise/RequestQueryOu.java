/*
 * Describes the address query. It sends scope, dn and a set of member types, plus an optional
 * orgType condition. The constructor decides whether the condition object exists, and validate
 * needs any one of scope, dn or a non-empty types set.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

class RequestQueryOu extends RequestEnterprise {
    @SerializedName("scope")
    private final String scope;
    @SerializedName("dn")
    private final String dn;
    @SerializedName("types")
    private final Set<String> types;
    // optional filter by organization type, null when no type is given
    @SerializedName("condition")
    private final Conditions conditions;

    /**
     * Wraps orgType so that it is serialized as the nested object "condition":{"orgType":...}.
     */
    static class Conditions{

        @SerializedName("orgType")
        String orgType;

        Conditions(String orgType) {
            this.orgType = orgType;
        }
    }

    RequestQueryOu(String scope, String dn, Set<String> types, String orgType, ICallback callback) {
        super(callback);
        this.scope = scope;
        this.dn = dn;
        this.types = types;
        // Both null and "" leave conditions null, so "" is never sent as an orgType.
        if(orgType!=null&&!orgType.equals("")){
            this.conditions = new Conditions(orgType);
        }else {
            this.conditions =  null;
        }
    }

    @Override
    public String getName() {
        return "pgm.address.query";
    }

    @Override
    public String getUrlPath() {
        return "/address2/query";
    }

    @Override
    protected boolean validate() {
        // Returns true as soon as one field is present. types.size() is reached only when scope
        // and dn are both empty.
        return !StringUtil.isEmpty(scope) || !StringUtil.isEmpty(dn) || types.size() > 0;
    }


}
