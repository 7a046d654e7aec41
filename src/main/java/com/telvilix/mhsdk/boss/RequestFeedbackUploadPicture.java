/*
 * Uploads a feedback picture through RequestUploadImage, overriding only the request name and
 * path.
 */
package com.telvilix.mhsdk.boss;

import com.telvilix.mhsdk.common.RequestUploadImage;
import com.telvilix.mhsdk.network.http.ICallback;

public class RequestFeedbackUploadPicture extends RequestUploadImage {

    private final String feedbackId;
    /**
     * The bare file name that BossRequestUtil cut from the picture path.
     */
    private final String subfix;

    RequestFeedbackUploadPicture(String feedbackId, String subfix, String file, ICallback callback) {
        super(null, file, callback);
        this.feedbackId = feedbackId;
        this.subfix = subfix;
    }

    @Override
    public String getName() {
        return "feedback.pic";
    }

    @Override
    public String getUrlPath() {
        // With id "12" and subfix "shot" the path is "/feedback/attfile/12/shot/jpg".
        return String.format("/feedback/attfile/%s/%s/jpg", feedbackId, subfix);
    }
}
