/*
 * Gunzips a byte array in memory and decodes the result as text; each failure along the way is
 * logged and yields null.
 */
package com.telvilix.mhsdk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 * Decompression of gzip response bodies.
 */
public class ZipUtil {

    /**
     * @return the unzipped bytes as text in the charset, or null for null or bad data
     */
    public static String decompressGzip(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        GZIPInputStream in;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
        } catch (IOException e) {
            MxLog.error(null, e);
            return null;
        }
        byte[] unzipped = StreamUtil.readBytes(in);
        // A null result from readBytes is treated as a failure and passed on as null.
        if (unzipped == null) {
            return null;
        }
        try {
            // An unknown charset name raises UnsupportedEncodingException, which is logged and
            // returned as null.
            return new String(unzipped, charset);
        } catch (UnsupportedEncodingException e) {
            MxLog.error(null, e);
            return null;
        }
    }
}
