/*
 * Uploads a local file with an HTTP PUT to a caller-given absolute URL. The file-upload base class
 * receives the file path and the callback. This class supplies the request name and the full URL,
 * and it returns null for the relative path.
 */
package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

@SuppressWarnings("unused")
public class RequestUploadImage extends RequestUploadFile {

    protected final String url;

    public RequestUploadImage(String url, String filePath, ICallback mdc) {
        super(filePath, mdc);
        this.url = url;
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    @Override
    public String getName() {
        return "upload.image";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.PUT;
    }
}
