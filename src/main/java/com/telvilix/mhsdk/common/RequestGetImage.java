/*
 * Fetches an image from a caller-given absolute URL, hands its raw bytes to the callback and can
 * also write them to a local file. parseResponse first asks readImageBytes for the body. That
 * helper accepts only a successful response whose Content-Type contains application/x-jpg, reads
 * the whole body into memory and writes it to filePath when one is set. When the helper returns
 * null, parsing is handed to the GET base class's parseResponse.
 */
package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestGet;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StreamUtil;
import com.telvilix.mhsdk.util.Types;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("UnusedDeclaration")
public class RequestGetImage extends RequestGet {

    private final String url;
    private final String filePath;

    public RequestGetImage(String url, String filePath, CallbackX<byte[], Types.Ignored> mdc) {
        super(mdc);
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public String getName() {
        return "get-image";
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

        byte[] imageBytes = readImageBytes(response);
        // Null covers a failed status, a content type without application/x-jpg and an absent
        // body, and each of these falls back to the base class's parsing.
        if (imageBytes == null) {
            return super.parseResponse(response, result);
        }

        result.success = response.isSuccessful() || response.code() == 304;
        result.code = response.code();
        result.message = "[image " + imageBytes.length + " bytes]";
        // The result carries the in-memory bytes, not the file, so the callback still gets the
        // image when the file write failed.
        result.data = imageBytes;

        return true;
    }

    // ======================== internal ========================
    private byte[] readImageBytes(Response response) {
        // The empty default means both a non-successful response and a missing header fail the
        // contains check below and give null.
        String type = "";
        if (response.isSuccessful()) {
            type = response.header("Content-Type", "");
        }
        if (!type.contains("application/x-jpg")) {
            return null;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }

        byte[] imageBytes = StreamUtil.readBytes(body.byteStream());

        FileOutputStream fileOut = null;
        BufferedOutputStream sout = null;
        try {
            // A null or empty filePath skips the write, and the bytes are still returned.
            if(filePath!=null && filePath.length() >0 ) {
                File file = new File(filePath);
                fileOut = new FileOutputStream(file);
                sout = new BufferedOutputStream(fileOut);
                sout.write(imageBytes);
            }
        } catch (Exception e) {
            // Write failures are only logged, so from the result alone a caller cannot tell
            // whether the file was saved.
            MxLog.error(null, e);
        } finally {
            // Closing sout flushes the buffered bytes into fileOut. Each close has its own try, so
            // a failure in one does not skip the other.
            if (sout != null) {
                try {
                    sout.close();
                } catch (IOException e) {
                    MxLog.error(null, e);
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    MxLog.error(null, e);
                }
            }
        }
        return imageBytes;
    }

}
