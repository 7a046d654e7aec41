/*
 * Static entry points that each wrap one common request (current time, connectivity test, QR
 * generate and QR decode) and pass it, with its callback, to MHRequestExecutor. MHBossService is
 * the caller that adapts their results.
 */
package com.telvilix.mhsdk.common;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

public class CommonRequestUtil {

    public static void requestCurrentTime(HttpCallback1<RequestCurrentTime.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestCurrentTime(callback));
    }

    /**
     * url may be null, which is what MHBossService passes.
     */
    public static void testInternetConnection(String url, HttpCallback1<String> callback) {
        MHRequestExecutor.execute(new RequestConnectTestInternet(url, callback));
    }

    public static void generateDimension(JsonObject content, @Nullable Integer expire, @Nullable String cate,
                                         HttpCallback1<RequestDimensionGenerate.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestDimensionGenerate(content, expire, cate, callback));
    }

    public static void decodeDimension(final String qid, HttpCallback1<RequestDimensionDecode.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestDimensionDecode(qid, callback));
    }
}
