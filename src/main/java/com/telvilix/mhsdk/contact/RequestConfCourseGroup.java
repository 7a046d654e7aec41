/*
 * Builds a POST request for the mhconfcourse group query that sends dn and a numeric id. It is
 * created through a protected no-argument constructor that passes a null callback.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestConfCourseGroup extends RequestContact {
    @SerializedName("dn")
    private String dn;
    @SerializedName("id")
    private int id;

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhconfcourse.confer.group.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhconfcourse/confer/group/query";
    }

    @Override
    protected boolean validate() {
        // Both values are needed: an id of 0 or below, or an empty dn, gives false.
        return id > 0 && !StringUtil.isEmpty(dn);
    }

    /**
     * This leaves id at 0 and dn null, so validate fails until both are assigned.
     */
    protected RequestConfCourseGroup() {
        super(null);
    }
}
