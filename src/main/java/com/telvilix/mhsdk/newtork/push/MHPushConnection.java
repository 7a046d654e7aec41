/*
 * One WebSocket push channel, either the core channel (no conf id) or a conference channel.
 * connect opens a socket with this object as its listener. On open it sends an identify request
 * with a fresh authorization, and the identify response moves the status to CONNECTED or
 * DISCONNECTED. Incoming text is sorted by its "type" field: notifications are passed to
 * MHPushDispatcher and acknowledged by event id, and heartbeat responses are re-dispatched as
 * "heartbeat_res" for the alive keeper. Every OkHttp callback first checks that it comes from the
 * current socket, so late events from a replaced socket are ignored.
 */
package com.telvilix.mhsdk.newtork.push;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.AuthorizationInfo;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * push通道
 *
 */
class MHPushConnection extends WebSocketListener {
    /**
     * Status and start time, read by the alive keeper to decide when to reconnect and returned by
     * the manager to callers.
     */
    private final MHPushConnectionInfo info = new MHPushConnectionInfo();
    /**
     * 最后一次鉴权请求的信息
     */
    private AuthorizationInfo authorization;

    private WebSocket socket;

    private final OkHttpClient httpClient;

    {
        // The client reference doubles as the lock that orders replacing socket in connect against
        // the identity checks in the callbacks.
        httpClient = MHHttpsUtil.getClient();
    }


    private final String connectionName;
    private String confId;

    /**
     * Lenient parsing tolerates loosely formed server JSON, and disabling HTML escaping keeps
     * characters like < and = literal in sent messages.
     */
    private Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    String getName2() {
        return connectionName;
    }

    public MHPushConnectionInfo getInfo() {
        return info;
    }

    boolean isConnecting() {
        return (info.getStatus() == MHPushConnectionInfo.Status.CONNECTING);
    }

    /**
     * 连接持续毫秒数
     */
    long getConnectingDuration() {
        // Measured on the elapsedRealtime clock against the start time set in connect. For
        // example, a connect started 12,000 ms ago returns 12000, which the keeper treats as
        // stuck. Any other status returns 0.
        return !isConnecting() ? 0 : SystemClock.elapsedRealtime() - info.getStartTime();
    }

    boolean isConnected() {
        return info.getStatus() == MHPushConnectionInfo.Status.CONNECTED;
    }

    boolean isDisconnected() {
        return info.getStatus() == MHPushConnectionInfo.Status.DISCONNECTED;
    }

    MHPushConnection(@Nullable String confId) {
        this.confId = confId;
        // The name shows up in logs and in the keeper tag, for example confPush_42 for conf id 42.
        connectionName = confId != null ? "confPush_" + confId : "CorePush";
        MxLog.info2("new connection:" + connectionName);
    }

    /**
     * 开始连接
     */
    void connect(String url) {
        MxLog.info2(url);
        // The previous socket is closed with the normal-closure code 1000 before a new one
        // replaces it. Its later callbacks fail the identity check and are dropped.
        if (socket != null) {
            socket.close(1000, null);
        }

        if (url == null || url.length() == 0) {
            // An empty or null url is built from the current host's socket host and port.
            // Conference channels use /mhconfpush/subscribe and the core channel uses
            // /push/subscribe.
            url = "ws://" + MHServerHosts.getCurrentHost().getSocketHost() +
                    ":" + MHServerHosts.getCurrentHost().getSocketPort() + (confId != null ? "/mhconfpush/subscribe" : "/push/subscribe");
        }
        // Status and start time are set before the socket exists, so getConnectingDuration counts
        // from this moment even if the handshake never completes.
        info.setStatus(MHPushConnectionInfo.Status.CONNECTING);
        info.setStartTime(SystemClock.elapsedRealtime());

        synchronized (httpClient) {
            Request request = new Request.Builder().url(url).build();
            socket = httpClient.newWebSocket(request, this);

            MxLog.info2(url, socket);
        }
    }


    void disconnect() {
        MxLog.info2(socket);

        if (socket != null) {
            socket.close(1000, null);
        }
    }

    /**
     * open回调，由OkHttpClient线程调用
     *
     * @param socket
     * @param response
     */
    @Override
    public void onOpen(WebSocket socket, Response response) {
        MxLog.info2(socket, response);
        synchronized (httpClient) {
            if (socket != this.socket) {
                return;
            }
        }
        // Identification only begins once the socket is open; status stays CONNECTING until the
        // identify response arrives.
        sendIdentify();
    }

    /**
     * 关闭相关回调，由OkHttpClient线程调用
     *
     * @param socket
     * @param code
     * @param reason
     */
    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        MxLog.info2(socket, code, reason);
        synchronized (httpClient) {
            if (socket != this.socket) {
                return;
            }
        }
        // Both onClosing and onClosed mark the channel DISCONNECTED, so the keeper's next tick can
        // reconnect it.
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }

    /**
     * 关闭相关回调，由OkHttpClient线程调用
     *
     * @param socket
     * @param code
     * @param reason
     */
    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        MxLog.info2(socket, code, reason);
        synchronized (httpClient) {
            if (socket != this.socket) {
                return;
            }
        }
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }

    /**
     * onMessage回调，由OkHttpClient线程调用
     *
     * @param socket
     * @param text
     */
    @Override
    public void onMessage(WebSocket socket, String text) {
        synchronized (httpClient) {
            if (socket != this.socket) {
                return;
            }
        }
        handleMessage(text);
    }

    /**
     * onMessage回调，由OkHttpClient线程调用
     *
     * @param socket
     * @param bytes
     */
    @Override
    public void onMessage(WebSocket socket, ByteString bytes) {
        MxLog.error(socket, bytes.hex());
        synchronized (httpClient) {
            if (socket != this.socket) {
                return;
            }
        }
        // Binary frames are logged and otherwise ignored; only text frames carry messages.
        MxLog.error("unsupported.");
    }

    /**
     * onFailure回调，由OkHttpClient线程调用
     *
     * @param socket
     * @param t
     * @param response
     */
    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        if (t != null) {
            String packageName = t.getClass().getPackage().getName();
            // Exceptions from java.net and javax.net packages are not logged with a stack trace;
            // all other failures are. The socket and response are logged in every case.
            if (!(packageName.startsWith("java.net") || packageName.startsWith("javax.net"))) {
                MxLog.info2(null, t);
            }
        }
        MxLog.error(socket, response);
        synchronized (httpClient) {
            if (socket != this.socket) {
                return;
            }
        }
        // Reaching here means the current socket failed, so the status drops to DISCONNECTED for
        // the keeper to act on.
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }

    /**
     * WebSocket.send
     *
     * @param text
     */
    void send(String text, boolean isNeedPrintIntoLogFile) {
        // Nothing is sent before the first connect. After a close, the old socket stays referenced
        // until the next connect.
        if (socket != null) {
            if (isNeedPrintIntoLogFile) {
                MxLog.info2(connectionName, "send:", text);
            }
            socket.send(text);
        }
    }

    /**
     * 鉴权请求
     */
    private synchronized void sendIdentify() {
        long now = System.currentTimeMillis();
        // A new request is built only when none is pending or the pending one is more than 6,000
        // ms old on the wall clock. For example, a reopen 4 s after the last identify sends
        // nothing, while one 7 s later refreshes the authorization and sends again.
        if (authorization == null || Math.abs(now - authorization.getTimestamp()) > 6 * 1000) {
            authorization = AuthorizationInfo.refresh(null);
            PushMessage.MsgIdentifyRequest req = new PushMessage.MsgIdentifyRequest();
            req.token = authorization.getAuthorization();
            // The platform value tells the server whether this is a TV box or a phone; a
            // conference channel also adds its conf id.
            req.platform = MHConstants.isTv() ? "box" : "mobile-android";
            if (confId != null) {
                req.setConfid(confId);
            }
            // 请求中含token，不写入日志
            send(gson.toJson(req), false);
        }
    }

    private void handleMessage(String text) {
        final int MSG_UNKNOWN = -1;
        final int IDENTIFY_RESPONSE = 0;
        final int HEARTBEAT_RESPONSE = 1;
        final int NOTIFY_REQUEST = 2;
        final int PUBLISH_RESPONSE = 3;
        final int HTTP_RESPONSE = 4;

        // A message without a "type" field is logged and dropped. Each known type string maps to a
        // local constant and unknown types fall through to the default branch, which does nothing.
        JsonObject jsonObject = gson.fromJson(text, JsonObject.class);
        int messageType = MSG_UNKNOWN;
        JsonElement typeElement = jsonObject.get("type");
        if (typeElement == null) {
            MxLog.error("misses msg type");
            return;
        }
        final String typeStr = typeElement.getAsString();
        // http_res messages are not logged. Others are logged in full, with a length prefix once
        // they pass 1024 characters.
        if (!"http_res".equals(typeStr)) {
            if (text.length() > 1024) {
                MxLog.info2(connectionName, "recv:", "(len=" + text.length() + ")", text);
            } else {
                MxLog.info2(connectionName, "recv:", text);
            }
        }
        switch (typeStr) {
            case "identify_res":
                messageType = IDENTIFY_RESPONSE;
                break;
            case "heartbeat_res":
                messageType = HEARTBEAT_RESPONSE;
                break;
            case "notify_req":
                messageType = NOTIFY_REQUEST;
                break;
            case "pub_res":
                messageType = PUBLISH_RESPONSE;
                break;
            case "http_res":
                messageType = HTTP_RESPONSE;
                break;
        }

        switch (messageType) {
            case IDENTIFY_RESPONSE:
                handleIdentifyResponse(gson.fromJson(jsonObject, PushMessage.MsgIdentifyResponse.class));
                break;
            case HEARTBEAT_RESPONSE:
                handleHeartbeatResponse();
                break;
            case NOTIFY_REQUEST:
                handleNotify(jsonObject);
                break;
            case PUBLISH_RESPONSE:
                handlePubResponse(jsonObject);
                break;
            case HTTP_RESPONSE:
                handleHttpResponse(jsonObject);
                break;
            default:
                break;
        }
    }

    private static class IdentifyResult implements MHIPushIdentifyResult {
        private AuthorizationInfo authInfo;
        int resultCode;

        IdentifyResult(AuthorizationInfo authInfo, int resultCode) {
            this.authInfo = authInfo;
            this.resultCode = resultCode;
        }

        @Override
        public AuthorizationInfo getAuthorizationInfo() {
            return authInfo;
        }

        @Override
        public int getResultCode() {
            return resultCode;
        }
    }

    private synchronized void handleIdentifyResponse(PushMessage.MsgIdentifyResponse msg) {
        // The event bus receives the authorization that was used together with the server code;
        // clearing it afterwards lets the next onOpen identify again immediately.
        MHCore.getInstance().getEventBus().post(new IdentifyResult(authorization, msg.response.code));
        authorization = null; //clear
        // Only code 200 counts as success; any other code leaves the channel DISCONNECTED, and the
        // keeper then reconnects it.
        if (msg.response.code == 200) {
            info.setStatus(MHPushConnectionInfo.Status.CONNECTED);
        } else {
            info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
        }
    }

    private void handleHeartbeatResponse() {
        // Re-dispatched under the fixed name "heartbeat_res" with no body or sender, so every
        // keeper's handler registered under that name runs, not just this connection's.
        MHPushDispatcher.getInstance().dispatch("heartbeat_res", null, null);
    }

    private void handleNotify(JsonObject jsonObject) {
        JsonObject eventObj = jsonObject.get("event").getAsJsonObject();
        String eventId = GsonUtil.getString(eventObj, "id");

        try {
            // Exceptions thrown while dispatching are logged and swallowed, so the acknowledgement
            // below is still sent.
            dispatchEvent(eventObj);
        } catch (Throwable e) {
            MxLog.info2(null, e);
        }

        // The notification is acknowledged by echoing its event id; events without an id get no
        // reply. The reply contains no token but is kept out of the log.
        if (eventId != null) {
            PushMessage.MsgNotifyResponse response = new PushMessage.MsgNotifyResponse();
            response.id = eventId;
            send(gson.toJson(response), false);
        }
    }

    /**
     * 可以接收event数组{@link PushMessage.NotifyEventV2}
     * 也可以接收普通对象{@link com.telvilix.mhsdk.newtork.push.PushMessage.NotifyEvent}
     */
    private void dispatchEvent(JsonObject obj) {

        // Without a body the whole event object is the payload, and the sender comes from
        // headers.from, or null when there are no headers. With a body, the sender is the
        // top-level from field.
        if (!obj.has("body")) {
            PushMessage.NotifyEvent notifyEvent;
            notifyEvent = gson.fromJson(obj, PushMessage.NotifyEvent.class);

            String from = notifyEvent.headers == null ? null : notifyEvent.headers.from;
            MHPushDispatcher.getInstance().dispatch(notifyEvent.name, obj, from);
        } else {
            //带body的事件，body可以为数组
            PushMessage.NotifyEventV2 notifyEvent;
            notifyEvent = gson.fromJson(obj, PushMessage.NotifyEventV2.class);
            // For mx.conf3.arrayNotify the body must be an array. Each element is dispatched under
            // its own name, defaulting to an empty string, with its own body object.
            if ("mx.conf3.arrayNotify".equals(notifyEvent.name)) {
                JsonArray arr = notifyEvent.body.getAsJsonArray();
                for (JsonElement item : arr) {
                    JsonObject subObj = item.getAsJsonObject();
                    String subName = GsonUtil.optString(subObj, "name", "");
                    JsonObject subBody = GsonUtil.getJsonObject(subObj, "body");
                    MHPushDispatcher.getInstance().dispatchInternal(subName, subBody, notifyEvent.from);
                }
            } else {
                // Any other named event needs an object body; an array body here throws, and
                // handleNotify logs it.
                MHPushDispatcher.getInstance().dispatchInternal(notifyEvent.name, notifyEvent.body.getAsJsonObject(), notifyEvent.from);
            }
        }
    }

    //pub
    private void handlePubResponse(JsonObject jsonObject) {

    }

    //http
    private void handleHttpResponse(JsonObject jsonObject) {

    }

    void sendHeartbeat() {
        PushMessage.MsgHeartbeatRequest msg = new PushMessage.MsgHeartbeatRequest();
        // The current conference id, if any, is attached to the heartbeat. Heartbeats are logged,
        // unlike identify requests.
        IMHConference conf = MHCore.getInstance().getConferenceService().getCurrentConference();
        if (conf != null) {
            msg.setConfId(conf.getId());
        }
        send(gson.toJson(msg), true);
    }

}
