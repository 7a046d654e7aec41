/*
 * Builds the request for a school's class-period timetable, keyed by schoolUUID. The
 * package-private constructor stores the value with the callback. makeParams serializes it via
 * makeThisAsJson only when it is non-empty, and otherwise returns false.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 返回指定学校的上课时间表
 */
public class RequestTimeTable extends RequestByJson {
    @SerializedName("schoolUUID")
    private final String schoolUUID;

    RequestTimeTable(String schoolUUID, ICallback callback) {
        super(callback);
        this.schoolUUID = schoolUUID;
    }

    @Override
    public String getName() {
        return "mhcourse.timetable.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/timetable/query";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        if (StringUtil.isEmpty(schoolUUID)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }
}
