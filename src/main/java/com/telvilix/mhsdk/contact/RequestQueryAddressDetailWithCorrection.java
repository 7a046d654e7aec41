/*
 * Queries a single address detail at /address2/query/detail, sending dn and a Conditions object
 * that selects the record by uid and type.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestQueryAddressDetailWithCorrection extends RequestContact
{

    /**
     * Its fields are package-private, so code in this package fills them in before passing the
     * object to the constructor.
     */
    static class Conditions
    {
        @SerializedName("uid")
        String uid;

        @SerializedName("type")
        String type;

    }

    /* package */ RequestQueryAddressDetailWithCorrection(String dn, Conditions conditions, ICallback callback)
    {
        super(callback);
        this.dn = dn;
        this.conditions = conditions;
    }


    @Override
    public String getName()
    {
        return "address2.query.detail";
    }

    @Override
    public String getUrlPath()
    {
        return "/address2/query/detail";
    }

    @Override
    protected boolean validate()
    {
        // Only conditions and its uid are checked, so type and dn may be empty.
        return conditions != null && !StringUtil.isEmpty(conditions.uid);
    }



    @SerializedName("dn")
    private final String dn;

    @SerializedName("conditions")
    private final Conditions conditions;
}
