/*
 * Builds a POST request that sends one course_id to the mhcourse begin path. It is the only course
 * request here that takes a callback through its constructor.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

//课程->当前课程邀请参与人数
public class RequestCourseOpNum extends RequestContact {
    @SerializedName("course_id")
    private final String course_id;

    /**
     * course_id is final and set only here; the callback goes to the parent.
     */
    RequestCourseOpNum(String course_id, ICallback callback) {
        super(callback);
        this.course_id = course_id;
    }

    /**
     * Overrides the method to POST.
     */
    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhcourse.begin.course";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/begin/course";
    }

    @Override
    protected boolean validate() {
        // An empty course_id gives false.
        return !(StringUtil.isEmpty(course_id));
    }
}
