/*
 * Builds the JSON request that queries an organisation by dn and uid. The package-private
 * constructor sets both fields with the callback, and makeParams writes them into rootObj through
 * makeThisAsJson.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestLessonOrg extends RequestByJson {

    @SerializedName("dn")
    private final String dn;
    @SerializedName("uid")
    private final String uid;

    RequestLessonOrg(String dn, String uid, ICallback callback) {
        super(callback);
        this.dn = dn;
        this.uid = uid;
    }

    @Override
    public String getName() {
        return "address2.query.org";
    }

    @Override
    public String getUrlPath() {
        return "/address2/query/org";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // Only uid is checked. dn is never tested here, so a request whose dn is empty still
        // returns true.
        if (StringUtil.isEmpty(uid)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }

}
