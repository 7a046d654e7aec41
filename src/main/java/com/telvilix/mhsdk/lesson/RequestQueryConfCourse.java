/*
 * Builds a request that queries types by uuid and models its reply, a ret/msg envelope with a list
 * of ConfSubject entries. makeParams goes ahead only when uuid is non-empty, then serializes the
 * annotated field through makeThisAsJson. getName and getUrlPath identify the endpoint.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestQueryConfCourse extends RequestByJson {

    @SerializedName("uuid")
    private String uuid;

    @Override
    public String getName() {
        return "mhconfcourse.type.query'";
    }

    @Override
    public String getUrlPath() {
        return "/mhconfcourse/type/query";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        if (StringUtil.isEmpty(uuid)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }

    /**
     * Passes a null callback to the superclass. The constructor is protected, so it can be called
     * from this package or from a subclass.
     */
    protected RequestQueryConfCourse() {
        super(null);
    }

    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public List<ConfSubject> data;

        public static class ConfSubject {
            @SerializedName("id")
            public int id;
            @SerializedName("UUID")
            public String UUID;
            @SerializedName("name")
            public String name;
        }
    }
}
