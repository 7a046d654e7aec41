/*
 * Defines a GET request that retrieves the screenshot data of one conference, carrying the
 * conference id in the URL path.
 */
package com.telvilix.mhsdk.screenshot;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestQueryScreenShot extends RequestByJson {
    private String confId;

    RequestQueryScreenShot(String confId,ICallback callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "conftask.retrieve";
    }

    @Override
    public String getUrlPath() {
        // For confId c1 the path is /conftask/c1/screenshot/retrieve.
        return "/conftask/" + confId+  "/screenshot/retrieve";
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Returns true and leaves params unchanged, so the request adds nothing beyond the path.
        return true;
    }
}
