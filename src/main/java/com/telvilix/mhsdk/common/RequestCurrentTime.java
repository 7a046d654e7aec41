/*
 * Carries no body fields: apart from the callback, only the name, path and authorization flag
 * differ from the RequestByJson defaults. The answer is parsed into SuccessRsp.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks the server for its clock; the answer's timestamp is in ms since the epoch, as text. Sent
 * without authorization, since the clock is set before anybody logs in.
 */
public class RequestCurrentTime extends RequestByJson {

    RequestCurrentTime(ICallback callback) {
        super(callback);
    }

    @Override
    public String getName() {
        return "common.time";
    }

    @Override
    public String getUrlPath() {
        return "/common/time";
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    public static class SuccessRsp {
        /**
         * Left as a String, so whoever reads the response converts it to a number.
         */
        @SerializedName("timestamp")
        public String timestamp;
    }
}
