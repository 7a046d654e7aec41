/*
 * Describes an HTTP PUT that uploads one local exam result file, read from filePath2, to a URL
 * built from the current host and the exam id, file name and file type. getExistingFile checks the
 * file on disk, and logBeforeCall uses it to log the file's name and size in place of the request
 * body.
 */
package com.telvilix.mhsdk.exam;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

import java.io.File;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestUploadExamResultFile extends RequestUploadFile {
    private String filePath2;
    private String fileName;
    private String fileType;
    private String examId;

    @Override
    public File getExistingFile() {
        // Returns null rather than a File when nothing exists at the path; filePath2 must be
        // non-null, since new File(null) throws NullPointerException.
        File file =  new File(filePath2);
        return !file.exists() ? null : file;
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getFullUrl() {
        // Values are concatenated as they stand: exam id e1, file r.txt and type txt give
        // host:port/mhexamines/upload/e1/results/r.txt/txt.
        return MHServerHosts.getCurrentHost().getSocketHost()
                + ":"
                + MHServerHosts.getCurrentHost().getHttpPort()
                +"/mhexamines/upload/"
                + examId
                +"/results/"
                + fileName
                +"/"
                + fileType;
    }

    @Override
    public String getName() {
        return "mhexamines.upload.examID.results.fileName.fileType";
    }

    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.PUT;
    }

    @Override
    public void logBeforeCall(int callUid, Request request, String url, RequestBody requestBody) {
        File file = getExistingFile();
        if (file == null)
            logBeforeCall(callUid, url, "null");
        else
            logBeforeCall(callUid, url, String.format(Locale.getDefault(), "(file %s, %d bytes)", file.getName(), file.length()));
    }

    protected RequestUploadExamResultFile () {
        super(null, null);
    }
}
