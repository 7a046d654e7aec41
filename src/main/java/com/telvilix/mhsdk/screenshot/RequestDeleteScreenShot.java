/*
 * Defines a DELETE request that removes the screenshots of one conference, identified only through
 * the URL path.
 */
package com.telvilix.mhsdk.screenshot;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestDeleteScreenShot extends RequestByJson {
    private String confId;

    /**
     * Package-private, so only classes in this package can build the request.
     */
    RequestDeleteScreenShot(String confId,ICallback callback) {
        super(callback);
        this.confId = confId;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.DELETE;
    }

    @Override
    public String getName() {
        return "conftask.screenshot.delete";
    }

    @Override
    public String getUrlPath() {
        // For confId c1 this yields /conftask/c1/screenshot/delete; a null confId is concatenated
        // as the text null.
        return "/conftask/" + confId+  "/screenshot/delete";
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Returns true without touching params, so nothing beyond the path identifies the
        // conference.
        return true;
    }
}
