/*
 * Sends the file at filePath as a raw application/octet-stream POST body, and sends no body if the
 * file does not exist. Before the call, only the file's name and size are logged.
 */
package com.telvilix.mhsdk.network.http;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class RequestUploadFile extends CommonRequest {
    protected final String filePath;
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");

    public RequestUploadFile(String filePath, ICallback callback) {
        super(callback);
        this.filePath = filePath;
    }

    /**
     * Existence is checked on every call, so getBody and logging each see the file as it is at
     * that moment.
     */
    protected File getExistingFile() {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    @Override
    public RequestBody getBody() {
        File file = getExistingFile();
        if (file == null || !file.exists()) {
            return null;
        }
        return RequestBody.create(OCTET_STREAM_TYPE, file);
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    /**
     * Replaces the base logger, which would write the whole body into a buffer. For example, a
     * 2048-byte file named report.bin logs as "(file report.bin, 2048 bytes)".
     */
    @Override
    public void logBeforeCall(int requestId, Request request, String url, RequestBody body) {
        File file = getExistingFile();
        if (file == null) {
            logBeforeCall(requestId, url, "null");
        } else {
            logBeforeCall(requestId, url, String.format(Locale.getDefault(), "(file %s, %d bytes)", file.getName(), file.length()));
        }
    }
}
