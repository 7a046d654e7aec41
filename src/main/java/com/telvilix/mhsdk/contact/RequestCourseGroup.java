/*
 * Builds a POST request that sends one course_id to the mhcourse groupid query. It is created with
 * a null callback.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

//我的课程->获取该课程详情
public class RequestCourseGroup extends RequestContact {
    @SerializedName("course_id")
    private String course_id;

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhcourse.query.groupid";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/query/groupid";
    }

    @Override
    protected boolean validate() {
        // An empty course_id makes the request invalid.
        return !(StringUtil.isEmpty(course_id));
    }

    /**
     * course_id is left null here, so validate fails until it is assigned.
     */
    protected RequestCourseGroup() {
        super(null);
    }
}
