/*
 * Builds a request that changes the star marker on one of a user's contacts, sending the user's
 * id, the contact's id and the star value under the name contact.star.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 为一个用户添加星标。
 */
class RequestModifyStar extends RequestContact {
    @SerializedName("id")
    private final String myid;

    @SerializedName("contactid")
    private final String contactid;

    /**
     * Unlike remark in the remark request, star must be non-empty for validate to pass.
     */
    @SerializedName("star")
    private final String star;

    RequestModifyStar(String myid,
                      String contactid,
                      String star,
                      ICallback callback) {
        super(callback);
        this.myid = myid;
        this.contactid = contactid;
        this.star = star;
    }

    @Override
    public String getName() {
        return "contact.star";
    }

    @Override
    public String getUrlPath() {
        return "/contact/mod/star";
    }

    @Override
    protected boolean validate() {
        // All three values must be non-empty; if any is empty, validate returns false.
        return !(StringUtil.isEmpty(myid) || StringUtil.isEmpty(contactid) || StringUtil.isEmpty(star));
    }

}
