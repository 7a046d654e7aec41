/*
 * Stores content for a QR code: the three fields go into the JSON body, validate requires only
 * content, and the resulting qrId is the id that RequestDimensionDecode looks up again.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Stores a JSON content on the server under a new dimension (QR) code id; the id is what the QR
 * code carries. expire (seconds) and cate may be null and are then left out.
 */
public class RequestDimensionGenerate extends RequestByJson {

    @SerializedName("content")
    private final JsonObject content;
    /**
     * Integer rather than int, so that null, and not 0, stands for no expiry given.
     */
    @SerializedName("expire")
    private final Integer expire;
    @SerializedName("cate")
    private final String cate;

    RequestDimensionGenerate(JsonObject content, Integer expire, String cate, ICallback callback) {
        super(callback);
        this.content = content;
        this.expire = expire;
        this.cate = cate;
    }

    @Override
    public String getName() {
        return "dimension.generate";
    }

    @Override
    public String getUrlPath() {
        return "/dimension/generate";
    }

    @Override
    protected boolean validate() {
        // Only content is required; expire and cate are not checked.
        return content != null;
    }

    public static class SuccessRsp {
        /**
         * The new code id; its wire name qrId differs from the qid that the decode request sends.
         */
        @SerializedName("qrId")
        public String qrId;
    }
}
