/*
 * Builds the JSON body of a feedback post: the eight annotated fields are serialized under their
 * wire names and the base class sends the request with the callback. validate checks content
 * alone, so every other field may be empty. The answer is read as SuccessRsp.
 */
package com.telvilix.mhsdk.boss;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Files a user feedback; the answer gives the feedback id that the log zip and the pictures are
 * then uploaded under (/feedback/attfile/{feedbackId}/...).
 */
public class RequestFeedbackAdd extends RequestByJson {

    @SerializedName("gumi")
    private final String gumi;
    @SerializedName("cate")
    private final String cate;
    @SerializedName("contact")
    private final String contact;
    @SerializedName("content")
    private final String content;
    @SerializedName("app_version")
    private final String appVersion;
    @SerializedName("os_version")
    private final String osVersion;
    @SerializedName("device")
    private final String device;
    @SerializedName("app")
    private final String app;

    /**
     * The constructor is package-private, so these requests are built inside
     * com.telvilix.mhsdk.boss; the values are stored exactly as given.
     */
    RequestFeedbackAdd(String gumi, String cate, String contact, String content, String appVersion, String osVersion, String device, String app, ICallback callback) {
        super(callback);
        this.gumi = gumi;
        this.cate = cate;
        this.contact = contact;
        this.content = content;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.device = device;
        this.app = app;
    }

    @Override
    public String getName() {
        return "feedback.add";
    }

    @Override
    public String getUrlPath() {
        // Relative path only; the base class supplies the rest of the URL.
        return "/feedback";
    }

    @Override
    protected boolean validate() {
        // StringUtil.isEmpty decides, so a request with null or empty feedback text is marked
        // invalid.
        return !StringUtil.isEmpty(content);
    }

    public static class SuccessRsp {
        @SerializedName("feedbackId")
        public String feedbackId;
    }
}
