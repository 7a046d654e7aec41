/*
 * Builds a POST request that sends one class_uuid to the mhcourse schedule query. It is created
 * with a null callback.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

//课程->课程清单
public class RequestLessonList extends RequestContact {
    @SerializedName("class_uuid")
    private String class_uuid;

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "mhcourse.query.schedule";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/query/schedule";
    }

    @Override
    protected boolean validate() {
        // An empty class_uuid gives false.
        return !StringUtil.isEmpty(class_uuid);
    }

    /**
     * class_uuid starts null, so validate fails until it is assigned.
     */
    protected RequestLessonList() {
        super(null);
    }
}
