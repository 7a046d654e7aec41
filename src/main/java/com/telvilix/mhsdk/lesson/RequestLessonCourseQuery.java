/*
 * Builds the JSON body that queries a class's course schedule between a start and an end value.
 * The package-private constructor fixes all three fields together with the callback. getName and
 * getUrlPath identify the endpoint. makeParams refuses to fill rootObj unless every field is
 * non-empty, then passes the annotated fields to makeThisAsJson.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 通过班级查询一段时间内的课程表
 */
public class RequestLessonCourseQuery extends RequestByJson {
    @SerializedName("start")
    private final String start;
    @SerializedName("end")
    private final String end;
    @SerializedName("classUUID")
    private final String classUUID;

    RequestLessonCourseQuery(String start, String end, String classUUID, ICallback callback) {
        super(callback);
        this.start = start;
        this.end = end;
        this.classUUID = classUUID;
    }

    @Override
    public String getName() {
        return "mhcourse.course.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/course/query";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // All three values are required, so start, end and classUUID must each be set. Any empty
        // one returns false and leaves rootObj unchanged.
        if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end) || StringUtil.isEmpty(classUUID)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }
}
