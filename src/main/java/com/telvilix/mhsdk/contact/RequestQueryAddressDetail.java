/*
 * Queries address details at /address2/query/details for a list of values of one type, with dn
 * sent alongside.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestQueryAddressDetail extends RequestContact
{
    /* package */ RequestQueryAddressDetail(String dn, String type, String[] data, ICallback callback)
    {
        super(callback);
        this.dn = dn;
        this.type = type;
        this.data = data;
    }

    @Override
    public String getName()
    {
        return "address2.query.details";
    }

    @Override
    public String getUrlPath()
    {
        return "/address2/query/details";
    }

    @Override
    protected boolean validate()
    {
        // Requires a non-empty type and at least one entry in data. dn is not checked, and the
        // entries themselves may be empty or null.
        return !StringUtil.isEmpty(type) && data != null && data.length > 0;
    }

    @SerializedName("dn")
    private final String dn;

    @SerializedName("type")
    private final String type;
    @SerializedName("data")
    private String[] data;
}
