/*
 * PUT upload of a zipped feedback log, addressed by feedback id and file name.
 */
package com.telvilix.mhsdk.boss;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

import java.io.File;

public class RequestFeedbackUploadLog extends RequestUploadFile {

    private final String feedbackId;

    RequestFeedbackUploadLog(String feedbackId, String filePath, ICallback callback) {
        super(filePath, callback);
        this.feedbackId = feedbackId;
    }

    @Override
    public String getName() {
        return "feedback.log";
    }

    /**
     * With id "12" and file "logs.zip" the path is "/feedback/attfile/12/logs.zip/zip"; when
     * getExistingFile returns null the id is used as the name, giving
     * "/feedback/attfile/12/12/zip".
     */
    @Override
    public String getUrlPath() {
        String fid = String.valueOf(feedbackId);
        //设置文件名
        File existingFile = getExistingFile();
        String fileName = existingFile != null ? existingFile.getName() : fid;
        return String.format("/feedback/attfile/%s/%s/zip", feedbackId, fileName);
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.PUT;
    }
}
