/*
 * Describes the organization lookup. It sends a dn and the caller's uid as JSON. validate checks
 * only that uid is non-empty, so a null or empty dn still passes.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestQueryOrg extends RequestEnterprise {
    @SerializedName("dn")
    private final String dn;
    @SerializedName("uid")
    private final String uid;

    RequestQueryOrg(String dn, String uid, ICallback callback) {
        super(callback);
        this.dn = dn;
        this.uid = uid;
    }

    @Override
    public String getName() {
        return "address2.query.org";
    }

    @Override
    public String getUrlPath() {
        return "/address2/query/org";

    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(uid);
    }


}
