/*
 * Builds a POST request that sends a courseId and a uuid to the mhcourse record query. It is
 * created with a null callback, so both fields must be assigned before validate passes.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

//群组->课程->课程清单
public class RequestLessionRecord extends RequestContact {
    @SerializedName("courseId")
    private String courseId;
    @SerializedName("uuid")
    private String uuid;

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhcourse.query.record";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/query/record";
    }

    @Override
    protected boolean validate() {
        // Both values are required; if either is empty, validate returns false.
        return !StringUtil.isEmpty(courseId) && !StringUtil.isEmpty(uuid);
    }

    /**
     * Both fields start null here.
     */
    protected RequestLessionRecord() {
        super(null);
    }
}
