/*
 * Stand-in for the app's backend (stubs/server): HTTP API and WebSocket push in one in-memory
 * server on 127.0.0.1 and a free port. Point the app's settings at it (MHAppPreference
 * securityHost, casHost, pgmHost = host(); httpPort and websocketPort = port(); https off;
 * upgradeHost = upgradeHost()).
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

public final class StubServer {
    private static final String HOST = "127.0.0.1";

    private final StubState state = new StubState();
    private final PushHub push = new PushHub(state);
    private final MockWebServer server = new MockWebServer();

    public void start() throws IOException {
        server.setDispatcher(new HttpRoutes(state, push));
        server.start(InetAddress.getByName(HOST), 0);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public String host() {
        return HOST;
    }

    /** The one port for HTTP and the WebSocket push. */
    public int port() {
        return server.getPort();
    }

    /** Base URL of the upgrade query, as the app's upgradeHost setting wants it. */
    public String upgradeHost() {
        return "http://" + HOST + ":" + port();
    }

    /** Registers a user name (e.g. "008613800000000") with a name, or names an existing one. */
    public long addUser(String username, String name) {
        StubState.User user = state.registerOrGet(username, "phone");
        synchronized (state) {
            user.name = name;
            user.nickName = name;
        }
        return user.id;
    }

    /** The user id of a user name, or null if it is not registered. */
    public Long userId(String username) {
        StubState.User user = state.user(username);
        return user == null ? null : user.id;
    }

    /** The last verification code issued to this user name, or null. */
    public String lastVerificationCode(String username) {
        StubState.User user = state.user(username);
        synchronized (state) {
            return user == null ? null : user.lastCode;
        }
    }

    /** The current token of the user's latest session, or null. */
    public String tokenOf(String username) {
        return state.tokenOf(username);
    }

    /** Makes the token expire: requests and push identifies with it get 498 until a refresh. */
    public boolean expireToken(String token) {
        return state.expireToken(token);
    }

    /**
     * Sends a notify_req {id, name, ...fields} to the user's push sockets (kept for the next
     * identify when none is connected). Returns the event id.
     */
    public String sendNotify(long userId, String name, JsonObject fields) {
        return push.notifyUser(userId, name, fields, null);
    }

    /** As above, with headers.from = fromUserId. */
    public String sendNotify(long userId, String name, JsonObject fields, long fromUserId) {
        return push.notifyUser(userId, name, fields, String.valueOf(fromUserId));
    }

    /** Whether a client acknowledged (notify_res) this event. */
    public boolean isNotifyAcknowledged(String eventId) {
        return push.isAcknowledged(eventId);
    }

    /** The user's identified push sockets (not counting conference pushes). */
    public int pushConnectionCount(long userId) {
        return push.connectionCount(userId);
    }

    /** Sets a dm item for the device sn (null: for every device), served by /dmconfig/parameter. */
    public void setDeviceConfig(String sn, String key, String value, boolean override) {
        state.setDeviceConfig(sn, key, value, override);
    }

    /** Publishes a release of apkName, served by the upgrade query and /upgrade/file/{fileName}. */
    public void publishUpgrade(String apkName, String version, int forceUpdate, String tips,
                               String fileName, byte[] apk) {
        state.publish(new StubState.Release(apkName, version, forceUpdate, tips, fileName, apk));
    }
}
