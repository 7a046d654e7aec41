/*
 * Sends the code id in the JSON body as qid and parses the stored object into SuccessRsp.content;
 * validate refuses the request when there is no id.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads back the JSON content stored under a dimension (QR) code id.
 */
public class RequestDimensionDecode extends RequestByJson {

    @SerializedName("qid")
    private final String qid;

    RequestDimensionDecode(String qid, ICallback callback) {
        super(callback);
        this.qid = qid;
    }

    @Override
    public String getName() {
        return "dimension.decode";
    }

    @Override
    public String getUrlPath() {
        return "/dimension/decode";
    }

    @Override
    protected boolean validate() {
        // A null or empty qid fails validation, since there would be no code to look up.
        return !StringUtil.isEmpty(qid);
    }

    public static class SuccessRsp {
        /**
         * Kept as a raw JsonObject, so the caller interprets whatever structure was stored.
         */
        @SerializedName("content")
        public JsonObject content;
    }
}
