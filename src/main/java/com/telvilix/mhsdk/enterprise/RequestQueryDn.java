/*
 * Describes a JSON request carrying a schoolDn. It is built with a null callback, and validate
 * accepts it only when schoolDn is non-empty.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestQueryDn extends RequestByJson {

    @SerializedName("schoolDn")
    private String schoolDn;
    protected RequestQueryDn() {
        super(null);
    }

    @Override
    public String getName() {
        return "mhcourse.class.tour4box";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/class/tour4box";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(schoolDn);
    }
}
