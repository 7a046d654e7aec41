/*
 * Sends a POST to a fixed live-push path carrying one stream uri, its only Gson field; the public
 * constructor lets code outside the package build it.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestPushStream extends RequestConf {

    @SerializedName("uri")
    private final String uri;

    public RequestPushStream(String uri, ICallback callback) {
        super(callback);
        this.uri = uri;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "live.push.stream";
    }

    @Override
    public String getUrlPath() {
        return "/live/push/stream";
    }

    /**
     * A null or empty uri fails validation.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(uri);
    }
}
