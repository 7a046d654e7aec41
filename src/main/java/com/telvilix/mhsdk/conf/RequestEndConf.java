/*
 * Ends a conference with an HTTP DELETE on /conf/{id}. Unlike most requests here, it checks its
 * input in makeParams rather than in validate.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

class RequestEndConf extends RequestConf {

    private final String confId;

    RequestEndConf(String confId, ICallback callback) {
        super(callback);
        this.confId = confId;

    }

    @Override
    public String getName() {
        return "pgm.conf.end";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.DELETE;
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId;
    }

    @Override
    public boolean makeParams(JsonObject params) {
        // Adds nothing to params. It only reports whether confId is non-empty, so an empty id
        // gives false.
        return !StringUtil.isEmpty(confId);
    }
}
