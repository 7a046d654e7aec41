/*
 * Builds the JSON request that adds a comment to a lab recording. Gson serializes the five string
 * fields under their @SerializedName keys. getName and getUrlPath identify the call to
 * RequestByJson, and validate allows it only when labUuid is present. The answer is parsed into
 * SuccessRsp, and the callback is given to the superclass.
 */
package com.telvilix.mhsdk.video;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Adds a comment at an offset of a lab recording (IMHConferenceService.addAddLabComment).
 */
public class RequestLabAddComment extends RequestByJson {

    @SerializedName("commentId")
    private final String commentId;
    @SerializedName("labUuid")
    private final String labUuid;
    @SerializedName("offset")
    private final String offset;
    @SerializedName("commentType")
    private final String commentType;
    @SerializedName("remark")
    private final String remark;

    /**
     * Every value, offset included, is passed as a string; only labUuid is checked, so the other
     * values may be null or empty.
     */
    public RequestLabAddComment(String commentId, String labUuid, String offset, String commentType, String remark, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.commentId = commentId;
        this.labUuid = labUuid;
        this.offset = offset;
        this.commentType = commentType;
        this.remark = remark;
    }

    @Override
    public String getName() {
        return "mhlab.video.comment.add";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/video/comment/add";
    }

    @Override
    protected boolean validate() {
        // labUuid is the only required field.
        return !StringUtil.isEmpty(labUuid);
    }

    /**
     * Gson fills ret and msg from the JSON keys of the same names.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }
}
