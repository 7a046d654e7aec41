/*
 * Builds the JSON body for the ancestor query that requests a school list. Both fields are fixed
 * by the package-private constructor. makeThisAsJson writes them once makeParams finds them
 * non-empty.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 请求学校列表
 */
public class RequestLessonSchool extends RequestByJson {

    /**
     * The field named school is sent under the JSON key orgType, so the Java name and the wire
     * name differ.
     */
    @SerializedName("orgType")
    private final String school;
    @SerializedName("dn")
    private final String dn;

    RequestLessonSchool(String school, String dn, ICallback callback) {
        super(callback);
        this.school = school;
        this.dn = dn;
    }

    @Override
    public String getName() {
        return "address2.query.ancestor";
    }

    @Override
    public String getUrlPath() {
        return "/address2/query/ancestor";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // If either value is empty, makeParams returns false and leaves rootObj unchanged.
        if (StringUtil.isEmpty(school) || StringUtil.isEmpty(dn)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }
}
