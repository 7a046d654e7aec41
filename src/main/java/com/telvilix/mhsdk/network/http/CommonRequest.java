/*
 * Provides default request settings (host, method, authorization, gzip, sync mode), logging of
 * calls and responses, and response parsing. parseResponse sets the success flag and code and
 * reads the body as text. parseResponseBody then picks a target class from the callback and
 * Content-Type and fills result.data. A success becomes a failure when the body is empty and not
 * allowed, or when it cannot be parsed.
 */
package com.telvilix.mhsdk.network.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StreamUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.util.ZipUtil;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.jetbrains.annotations.Nullable;

public abstract class CommonRequest implements IRequestAPI {
    /**
     * Gson skips transient fields, so RequestByJson leaves the callback out when it serializes a
     * request's fields.
     */
    private transient ICallback callback;

    CommonRequest(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Without a callback, the request is asynchronous and the wait limit falls back to 30000 ms,
     * the same value CallbackX returns by default.
     */
    @Override
    public boolean isSync() {
        return callback != null && callback.isSync();
    }

    @Override
    public long maxSyncWaitInMainThread() {
        return callback == null ? 30 * 1000 : callback.getTimeout();
    }

    @Override
    public String getName() {
        return "<unnamed>";
    }

    @Override
    public String getFullUrl() {
        return null;
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public Boolean requireHttps() {
        return null;
    }

    @Override
    public boolean requireAuthorization() {
        return true;
    }

    @Override
    public boolean acceptGzip() {
        return true;
    }

    @Override
    public boolean hookBeforeRequestBuild(Request.Builder builder) {
        return false;
    }

    //以下是对logger接口的封装的默认实现

    @Override
    public void logBeforeCall(int requestId, Request request, String url, RequestBody body) {
        // Copies the body into an okio Buffer only to log it as UTF-8 text. Any failure, including
        // an IOException from writeTo, is logged and the request line is not written.
        try {
            String bodyText = "";
            if (body != null) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                bodyText = buffer.readUtf8();
                buffer.close();
            }
            logBeforeCall(requestId, url, bodyText);
        } catch (Exception e) {
            MxLog.error(null, e);
        }
    }

    protected  void logBeforeCall(int requestId, String url, String bodyText) {
        MxLog.info2("HttpRequest",
                "(" + requestId + ")" + getName(),
                getMethod() + " " + url,
                bodyText);
    }

    @Override
    public void logOnFailure(int requestId, Exception e) {
        final String localizedMessage;
        String exceptionPackage = (e == null) ? "" : e.getClass().getPackage().getName();
        // For java.net and javax.net exceptions, null goes in the throwable slot and the exception
        // appears only in the message text. Other exceptions, and a null one (which yields an
        // empty package name), pass e itself with its localized message.
        if (exceptionPackage.startsWith("java.net")
                || exceptionPackage.startsWith("javax.net")) {
            MxLog.warn(null, null,
                    "(%d)%s error: %s",
                    requestId, getName(), e);
        } else {
            localizedMessage = (e == null) ? null : e.getLocalizedMessage();
            MxLog.warn(null, e,
                    "(%d)%s error: %s",
                    requestId, getName(), localizedMessage);
        }
    }

    @Override
    public void logOnResponse(int requestId, Response response, String data) {
        try {
            // Text over 1024 characters gets a length prefix, and at most 10240 characters are
            // logged. For example, 20000 characters log as "(len=20000) " followed by the first
            // 10240. Null data throws NullPointerException, which the catch logs.
            String lengthPrefix = (data.length() > 1024) ? ("(len=" + data.length() + ") ") : "";
            MxLog.info2("HttpRequest",
                    "(" + requestId + ")" + getName(),
                    response.code(),
                    "" + lengthPrefix + data.substring(0, Math.min(10240, data.length())));
        } catch (Exception e) {
            MxLog.error(null, e, "(" + requestId + ")" + getName());
        }
    }

    //以下是解析时候要用的实现。

    @Override
    public ICallback getCallback() {
        return callback;
    }

    @Override
    public boolean parseResponse(Response response, ParseResult result) {
        assert result != null;
        assert response != null;
        // OkHttp's 2xx range and 304 count as success. For example, 200 and 304 succeed, while 404
        // fails.
        result.success = response.isSuccessful() || (response.code() == 304);
        result.code = response.code();

        // The raw text is kept in result.message besides being parsed, and the method always
        // returns true.
        String data = result.message = parseResponseToString(response);
        parseResponseBody(response, data, result);
        return true;
    }

    private void parseResponseBody(Response response, String data, ParseResult result) {
        Class cls;
        String contentType = response.header("Content-Type", "");

        if (result.success) {
            cls = getSuccessResponseClass(response, contentType, data);
        } else {
            cls = getFailureResponseClass(response, contentType, data);
        }

        // A null class leaves data null, Types.Ignored stores its INSTANCE, and String keeps the
        // raw text. None of these three cases changes success or code.
        if (cls == null) {
            result.data = null;
        } else if (cls == Types.Ignored.class) {
            result.data = Types.Ignored.INSTANCE;
        } else if (cls == String.class) {
            result.data = data;
        } else if (StringUtil.isEmpty(data)) {
            // For any other class, empty text gives null data. Because nullableResponse defaults
            // to true, a success stays a success.
            result.data = null;

            //有特化行为可以修改这个表达式的值
            if (result.success && !nullableResponse()) {
                result.success = false;
                result.code = -3;
            }
        } else {
            // For example, a 200 reply whose text Gson cannot read as cls is logged and becomes a
            // failure with code -3 and null data. A failed response keeps its HTTP code.
            try {
                Gson gson = MHConstants.gson;
                result.data = gson.fromJson(data, cls);
                return;
            } catch (JsonParseException e) {
                MxLog.warn(null, e.toString());
            } catch (Exception e) {
                MxLog.error(null, e);
            }

            // 解析失败时，成功的响应也按失败处理
            result.data = null;
            if (result.success) {
                result.success = false;
                result.code = -3;
            }
        }
    }

    private String parseResponseToString(Response response) {
        String data = null;
        ResponseBody body = response.body();
        if (body != null) {
            // The body is decompressed as UTF-8 only when Content-Encoding is exactly gzip.
            // Otherwise body.string() is used, and an IOException is logged and leaves the data
            // null. A missing body also gives null.
            String contentEncoding = response.header("Content-Encoding", "");
            if ("gzip".equals(contentEncoding)) {
                data = ZipUtil.decompressGzip(StreamUtil.readBytes(body.byteStream()), "UTF-8");
            } else {
                try {
                    data = body.string();
                } catch (IOException e) {
                    MxLog.error(null,e);
                }
            }
        }
        return data;
    }

    /**
     * 没有callback时返回null；callback是CallbackX时按其泛型声明的类型解析；
     * 否则根据contentType判断：JSON则为JsonObject，不是JSON则是String。
     * @return null == null response, Types.Ignored == ignore
     */
    @Nullable
    protected Class getSuccessResponseClass(Response response, String contentType, String data) {
        // With a plain ICallback, a Content-Type containing application/json yields JsonObject.
        // Anything else, including a missing header that defaults to an empty string, yields
        // String.
        return (callback == null) ? null
                : (callback instanceof CallbackX) ? ((CallbackX) callback).getSuccessClass()
                : contentType.contains("application/json") ? JsonObject.class : String.class;
    }

    /**
     * 同上
     * @return null == null response, Types.Ignored == ignore
     */
    @Nullable
    protected Class getFailureResponseClass(Response response, String contentType, String data) {
        return (callback == null) ? null
                : (callback instanceof CallbackX) ? ((CallbackX) callback).getFailureClass()
                : contentType.contains("application/json") ? JsonObject.class : String.class;
    }

    /**
     * The default implementation always returns true.
     * <p>
     * Subclasses may override this: if it returns false, a successful response with an empty body
     * is treated as a failure (code -3).
     *
     * @return true means that the response MAY return an empty body.
     */
    protected boolean nullableResponse() {
        return true;
    }
}
