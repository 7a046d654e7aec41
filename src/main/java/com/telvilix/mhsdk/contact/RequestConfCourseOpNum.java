/*
 * Builds a POST request that sends a single numeric id to the mhconfcourse begin path. It is built
 * with a null callback.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.IRequestAPI;

public class RequestConfCourseOpNum extends RequestContact {
    @SerializedName("id")
    private int id;

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhconfcourse.confer.begin";
    }

    @Override
    public String getUrlPath() {
        return "/mhconfcourse/confer/begin";
    }

    @Override
    protected boolean validate() {
        // A positive id is required, so the default of 0 fails.
        return id > 0;
    }

    /**
     * id is not set here and stays 0 until it is assigned.
     */
    protected RequestConfCourseOpNum() {
        super(null);
    }
}
