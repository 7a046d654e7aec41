/*
 * Builds the JSON request for a class's primary schedule, identified only by classUUID. The
 * package-private constructor stores the value with the callback. makeParams writes it into
 * rootObj through makeThisAsJson when it is non-empty.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestPrimarySchedule extends RequestByJson {

    @SerializedName("classUUID")
    private final String classUUID;

    RequestPrimarySchedule(String classUUID, ICallback callback) {
        super(callback);
        this.classUUID = classUUID;
    }

    @Override
    public String getName() {
        return "mhcourse.schedule.primary";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/schedule/primary";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // An empty classUUID returns false and leaves rootObj untouched.
        if (StringUtil.isEmpty(classUUID)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }
}
