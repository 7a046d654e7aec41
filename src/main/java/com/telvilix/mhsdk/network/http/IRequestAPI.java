/*
 * Describes everything the executor needs to send one HTTP call and deliver its outcome. The
 * target is getFullUrl when it is non-null; otherwise it is the host chosen by getHostType plus
 * getUrlPath. The scheme follows requireHttps, getMethod picks the verb and getBody supplies the
 * payload. After the call, parseResponse fills a ParseResult that is handed to getCallback. The
 * three log methods record the request, any failure and the response under one request id.
 */
package com.telvilix.mhsdk.network.http;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request as MHRequestExecutor sends it: where it goes, how it is built, how its
 * response is parsed and logged, and who gets the result.
 */
public interface IRequestAPI {

    /**
     * HTTP verb of the request, as returned by getMethod.
     */
    enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Filled by parseResponse and handed to the callback.
     */
    class ParseResult {
        /**
         * Whether the request counts as succeeded (HTTP 2xx or 304, and a parsable body).
         */
        public boolean success;
        /**
         * The HTTP status, or a negative client-side code (-3: bad or empty body).
         */
        public int code;
        /**
         * The parsed payload; its type follows the callback (JsonObject, String, a bean, ...).
         */
        public Object data;
        /**
         * The response as text for the log: the raw body, or a short description of it.
         */
        public String message;
    }

    /**
     * Short label of the request, such as "pclogin.kick".
     */
    String getName();

    /**
     * Path appended to host and port, e.g. "/mhauth/login"; used when getFullUrl() is null.
     */
    String getUrlPath();

    /**
     * A complete URL that replaces host, port and path; null to build it from the host type.
     */
    String getFullUrl();

    HostType getHostType();

    Method getMethod();

    /**
     * null follows the global setting (MHConstants.isHttps()).
     */
    Boolean requireHttps();

    boolean requireAuthorization();

    boolean acceptGzip();

    /**
     * Lets the request change the builder; returning true means it set its own authorization.
     */
    boolean hookBeforeRequestBuild(Request.Builder builder);

    RequestBody getBody();

    /**
     * Whether the executor waits for the response on the calling thread rather than returning at
     * once; maxSyncWaitInMainThread bounds that wait on the main thread.
     */
    boolean isSync();

    /**
     * Longest wait, in milliseconds, of a sync request made on the main thread.
     */
    long maxSyncWaitInMainThread();

    ICallback getCallback();

    /**
     * @return false if the response could not be handled at all; the callback is then not called.
     */
    boolean parseResponse(Response response, ParseResult result);

    /**
     * The same requestId is passed to all three log hooks, so a call's request, failure and
     * response lines can be matched in the log.
     */
    void logBeforeCall(int requestId, Request request, String url, RequestBody body);

    void logOnFailure(int requestId, Exception e);

    void logOnResponse(int requestId, Response response, String data);
}
