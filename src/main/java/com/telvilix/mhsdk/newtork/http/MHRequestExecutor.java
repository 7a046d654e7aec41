/*
 * Turns an IRequestAPI description into an OkHttp request on the shared client from MHHttpsUtil
 * and delivers the outcome. execute builds the URL, method and headers. It then blocks on the
 * current thread, blocks the main thread for a bounded time through executeSync, or enqueues the
 * call. Outcomes go through handleResponse or handleFailure. Both post an ExecuteResult on the
 * core event bus before notifying the API's callback, on the calling thread for sync APIs and on
 * the service thread otherwise.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.AuthorizationInfo;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MHRequestExecutor {
    /**
     * Tags each request for its log calls; the first request gets 0.
     */
    private static int requestCount = 0;

    /**
     * SECURITY maps to the API host, CAS to the file host, SECURITY_AP to the HTTPS host, and PGM
     * and any other type to the socket host.
     */
    private static String resolveHost(HostType hostType) {
        MHServerHosts currentHost = MHServerHosts.getCurrentHost();

        String host;
        switch (hostType) {
            case SECURITY:
                host = currentHost.getApiHost();
                break;
            case CAS:
                host = currentHost.getFileHost();
                break;
            case PGM:
                host = currentHost.getSocketHost();
                break;
            case SECURITY_AP:
                host = currentHost.getHttpsHost();
                break;
            default:
                host = currentHost.getSocketHost();
                break;
        }

        return host;
    }

    public static void execute(final IRequestAPI api) {
        final int reqCounter = requestCount ++;

        String protocolPrefix = MHConstants.getProtocolPrefix();
        boolean https = MHConstants.isHttps();
        Boolean requireHttps = api.requireHttps();
        // A non-null requireHttps overrides the global setting for the scheme and, below, for the
        // port.
        if (requireHttps != null) {
            https = requireHttps;
            protocolPrefix = https ? "https://" : "http://";
        }

        String url = api.getFullUrl();
        if (url != null) {
            url = url.trim();
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = protocolPrefix + url;
            }
        } else {
            url = protocolPrefix + resolveHost(api.getHostType()).trim() + ":"
                    + (https ? MHServerHosts.getCurrentHost().getHttpsPort() : MHServerHosts.getCurrentHost().getHttpPort()) + api.getUrlPath();
        }

        final String logUrl = url;
        final RequestBody body = api.getBody();

        Request.Builder builder;
        try {
            // Exceptions here, such as UnsupportedOperationException for an unhandled method or
            // OkHttp rejecting a malformed URL, are logged, and the callback then gets a null
            // error.
            switch (api.getMethod()) {
                case GET:
                    builder = new Request.Builder().url(url).get();
                    break;
                case PUT:
                    // PUT and POST fail before any network call when the body is null.
                    if (body == null) {
                        MxLog.error("missed put body:", logUrl);
                        handleFailure(api, reqCounter, null, null);
                        return;
                    }
                    builder = new Request.Builder().url(url).put(body);
                    break;
                case POST:
                    if (body == null) {
                        MxLog.error("missed post body:", logUrl);
                        handleFailure(api, reqCounter, null, null);
                        return;
                    }
                    builder = new Request.Builder().url(url).post(body);
                    break;
                case DELETE:
                    builder = new Request.Builder().url(url).delete();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        } catch (Exception e) {
            MxLog.error(null, e);
            handleFailure(api, reqCounter, null, null);
            return;
        }

        AuthorizationInfo authorization = null;
        // When the hook returns true, no Authorization header is added even for an API that
        // requires one.
        boolean buildCustomized = api.hookBeforeRequestBuild(builder);
        if (api.requireAuthorization() && !buildCustomized) {
            authorization = AuthorizationInfo.refresh(null);
            if (TextUtils.isEmpty(authorization.getAuthorization())) {
                MxLog.error("missed auth info.", api.getName());
                handleFailure(api, reqCounter, authorization, null);
                return;
            }

            builder.addHeader("Authorization", authorization.getAuthorization());
        }

        if (api.acceptGzip()) {
            // Because the header is set explicitly, OkHttp does not decompress the body
            // transparently, so parseResponse receives it as the server sent it.
            builder.header("Accept-Encoding", "gzip");
        }

        final Request request = builder.build();
        ThreadUtil.runOnMainThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                api.logBeforeCall(reqCounter, request, logUrl, body);
            }
        });

        // getClient throws a RuntimeException when the TLS socket factory cannot be built; it
        // propagates out of execute rather than reaching the callback.
        final Call call = MHHttpsUtil.getClient().newCall(request);
        if (api.isSync()) {
            // Off the main thread the call simply blocks up to OkHttp's timeouts, and any
            // exception becomes a failure on this thread.
            if (ThreadUtil.isMainThread()) {
                executeSync(api, reqCounter, authorization, call);
            } else {
                try {
                    Response response = call.execute();
                    handleResponse(api, reqCounter, authorization, call, response);
                } catch (Exception e) {
                    handleFailure(api, reqCounter, authorization, e);
                }
            }
        } else {
            // A final copy is needed because authorization is reassigned above and the anonymous
            // Callback can only capture final locals.
            final AuthorizationInfo authorizationFinal = authorization;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handleFailure(api, reqCounter, authorizationFinal, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleResponse(api, reqCounter, authorizationFinal, call, response);
                }
            });
        }
    }

    // Executes the call on a worker thread and waits for it at most the API's main-thread limit.
    private static void executeSync(final IRequestAPI api, final int reqCounter, final AuthorizationInfo authorization, final Call call) {
        long maxSyncWaitInMainThread = api.maxSyncWaitInMainThread();
        MxLog.warn("sync exec in main:", maxSyncWaitInMainThread);
        final ReentrantLock reentrantLock = new ReentrantLock();
        final Condition condition = reentrantLock.newCondition();
        // The lock is taken before the worker starts so the worker cannot signal before this
        // thread waits; await releases the lock while waiting and reacquires it before returning.
        reentrantLock.lock();
        // Single-element arrays carry the worker's result back; they are written and read under
        // the same lock.
        final Response[] responses = {null};
        final Exception[] exceptions = {null};
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                Exception error = null;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    error = e;
                }
                reentrantLock.lock();
                try {
                    responses[0] = response;
                    exceptions[0] = error;
                    if (error == null) {
                        condition.signal();
                    }
                } finally {
                    reentrantLock.unlock();
                }
            }
        });

        try {
            // The wait is in milliseconds. Example: with a 3000 ms limit and a call taking 5000
            // ms, await returns false after 3000 ms, nothing is stored, and the failure is
            // reported with a null error while the worker keeps running.
            boolean timeout = !condition.await(maxSyncWaitInMainThread, TimeUnit.MILLISECONDS);
            if (timeout) {
                MxLog.warn("timeout");
            }
            if (responses[0] != null) {
                handleResponse(api, reqCounter, authorization, call, responses[0]);
                return;
            }
        } catch (Exception e) {
            // An interrupt while waiting is reported as the failure's error.
            exceptions[0] = e;
        } finally {
            reentrantLock.unlock();
        }
        handleFailure(api, reqCounter, authorization, exceptions[0]);
    }


    /**
     * The event has a null response, and authInfo and error may be null when the request failed
     * before it was sent.
     */
    private static void handleFailure(@NonNull IRequestAPI api, int reqCounter, @Nullable AuthorizationInfo authInfo, @Nullable final Exception error) {
        MHCore.getInstance().getEventBus().post(new ExecuteResult(authInfo, null, error));

        final ICallback callback = api.getCallback();

        api.logOnFailure(reqCounter, error);

        if (callback != null) {
            if (api.isSync()) {
                callback.onError(error);
            } else {
                ThreadUtil.runOnServiceThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        }
    }

    private static void handleResponse(final IRequestAPI api, int reqCounter, AuthorizationInfo authorization, final Call call, final Response response) {
        MHCore.getInstance().getEventBus().post(new ExecuteResult(authorization, response, null));

        final ICallback callback = api.getCallback();
        final IRequestAPI.ParseResult parseResult = new IRequestAPI.ParseResult();
        // parseResponse fills parseResult; when it returns false the outcome is only logged, and
        // the callback receives neither onResult nor onError.
        boolean success = api.parseResponse(response, parseResult);

        api.logOnResponse(reqCounter, response, parseResult.message);

        if (!success) {
            MxLog.error("not parsed!", api.getName());
        } else if (callback != null) {
            if (api.isSync()) {
                callback.onResult(api, call, response, parseResult);
            } else {
                ThreadUtil.runOnServiceThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(api, call, response, parseResult);
                    }
                });
            }
        }
    }

    /**
     * Immutable record of one outcome for event bus subscribers: handleResponse fills response
     * with no error, and handleFailure leaves response null.
     */
    private static class ExecuteResult implements MHIExecuteResult {
        private final AuthorizationInfo authorization;
        private final Response response;
        private final Exception error;

        ExecuteResult(AuthorizationInfo authorization, Response response, Exception error) {
            this.authorization = authorization;
            this.response = response;
            this.error = error;
        }

        @Override
        public AuthorizationInfo getAuthorizationInfo() {
            return authorization;
        }

        @Override
        public Response getResponse() {
            return response;
        }

        @Override
        public Exception getError() {
            return error;
        }
    }
}
