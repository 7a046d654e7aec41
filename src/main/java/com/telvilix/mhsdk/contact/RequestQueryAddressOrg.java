/*
 * Looks up the organization for one uid at /address2/query/org, with dn sent alongside.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestQueryAddressOrg extends RequestContact
{
    /* package */ RequestQueryAddressOrg(String dn, String uid, ICallback callback)
    {
        super(callback);
        this.dn = dn;
        this.uid = uid;
    }

    @Override
    public String getName()
    {
        return "address2.query.org";
    }

    @Override
    public String getUrlPath()
    {
        return "/address2/query/org";
    }

    @Override
    protected boolean validate()
    {
        // uid must be non-empty, while dn is sent as given without a check.
        return !StringUtil.isEmpty(uid);
    }



    @SerializedName("dn")
    private final String dn;

    @SerializedName("uid")
    private final String uid;

}
