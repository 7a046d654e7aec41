/*
 * Downloads the resource at a caller-given absolute URL into a local file. The class plugs into
 * the GET request base by giving a name and the full URL, and it returns null for the relative
 * path. When the response arrives, parseResponse streams a successful body to filePath. It then
 * fills the shared parse result with the status code, a message carrying the byte count and a File
 * for the target path.
 */
package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestGet;
import com.telvilix.mhsdk.util.StreamUtil;

import java.io.File;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestDownloadFile extends RequestGet {

    private final String url;
    private final String filePath;

    public RequestDownloadFile(String url, String filePath, CallbackX<File, ?> mdc) {
        super(mdc);
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public String getName() {
        return "get-file";
    }

    @Override
    public String getFullUrl() {
        return url;
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public boolean parseResponse(Response response, IRequestAPI.ParseResult result) {
        assert result != null;
        assert response != null;

        // The body is written only for a successful status, so an error or not-modified response
        // leaves the existing file untouched.
        int length = response.isSuccessful() ? saveBodyToFile(response) : 0;

        // A 304 counts as success even though nothing was written, so the caller still gets the
        // File for the path, which keeps whatever content it already had.
        result.success = response.isSuccessful() || response.code() == 304;
        result.code = response.code();
        result.message = String.format(Locale.getDefault(), "[file(%s), %d bytes", filePath, length);
        result.data = new File(filePath);

        return true;
    }



    private int saveBodyToFile(Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return 0;
        }

        // The third argument evaluates to 1073741824. The returned long count is cast to int and
        // only feeds the byte figure in the result message; a missing body yields 0 above.
        long bytes = StreamUtil.copyToFile(body.byteStream(), filePath, (1024 * 1024 * 1024));
        return (int) bytes;
    }
}
