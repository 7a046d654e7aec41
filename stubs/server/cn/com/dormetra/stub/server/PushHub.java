/*
 * Stand-in for the app's backend (stubs/server): the WebSocket push channel. Clients subscribe
 * on /push/subscribe (or /mhconfpush/subscribe for one conference), identify with their token,
 * send heartbeats, acknowledge notifies and publish (pub_req) notifies to other users, which this
 * hub relays to the receivers' sockets.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class PushHub {
    private final StubState state;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Set<String> acknowledged = ConcurrentHashMap.newKeySet();
    /** Events for users with no identified socket, sent when one identifies. */
    private final Map<Long, List<JsonObject>> waiting = new HashMap<>();

    PushHub(StubState state) {
        this.state = state;
    }

    /** The answer to a subscribe request: upgrade to a WebSocket served by a new connection. */
    MockResponse subscribe(String path) {
        return new MockResponse().withWebSocketUpgrade(new Conn("/mhconfpush/subscribe".equals(path)));
    }

    /** One subscribed socket. */
    private final class Conn extends WebSocketListener {
        final boolean confPush;
        volatile WebSocket socket;
        volatile StubState.Session session;
        volatile String platform;
        volatile String confId;
        volatile String inConf = "";

        Conn(boolean confPush) {
            this.confPush = confPush;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            conns.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            handle(this, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            conns.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            conns.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            conns.remove(this);
        }

        void send(JsonObject message) {
            WebSocket ws = socket;
            if (ws != null) {
                ws.send(message.toString());
            }
        }

        long userId() {
            StubState.Session s = session;
            return s == null ? -1 : s.user.id;
        }
    }

    private void handle(Conn conn, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = string(msg, "type");
        if ("identify_req".equals(type)) {
            identify(conn, msg);
        } else if ("heartbeat".equals(type)) {
            String inConf = string(msg, "inconf");
            conn.inConf = inConf == null ? "" : inConf;
            JsonObject res = new JsonObject();
            res.addProperty("type", "heartbeat_res");
            conn.send(res);
        } else if ("notify_res".equals(type)) {
            String id = string(msg, "id");
            if (id != null) {
                acknowledged.add(id);
            }
        } else if ("pub_req".equals(type)) {
            publish(conn, msg);
        }
    }

    /** identify_req {token:"Basic ...", platform, confid?} -> identify_res {response:{code,result}}, code 200, 401, 412 or 498. */
    private void identify(Conn conn, JsonObject msg) {
        String token = StubState.tokenOfBasic(string(msg, "token"));
        StubState.Session session = state.session(token);
        int code;
        String result;
        if (token == null) {
            code = 401;
            result = "authorization required";
        } else if (session == null) {
            code = state.isReplaced(token) ? 412 : 498;
            result = code == 412 ? "logged in elsewhere" : "token expired";
        } else {
            code = 200;
            result = "ok";
        }
        conn.session = session;
        conn.platform = string(msg, "platform");
        conn.confId = string(msg, "confid");
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("result", result);
        JsonObject res = new JsonObject();
        res.addProperty("type", "identify_res");
        res.add("response", response);
        conn.send(res);
        if (session != null && !conn.confPush) {
            List<JsonObject> events;
            synchronized (waiting) {
                events = waiting.remove(session.user.id);
            }
            if (events != null) {
                for (JsonObject event : events) {
                    conn.send(notifyReq(event));
                }
            }
        }
    }

    /**
     * pub_req {id, event:{receivers:[uid], notify:{name, pub_type, nty_type, ...}}}: each receiver
     * gets the notify fields as a notify_req event with its own id and headers.from = sender. With
     * pub_type "any" an offline receiver gets it when it next identifies; otherwise it is dropped.
     * The sender gets pub_res with the number of users reached. A receiver's logged-in PC client
     * answers mx.userdefined.pclogin_status_req with mx.userdefined.pclogin_status_rsp.
     */
    private void publish(Conn conn, JsonObject msg) {
        StubState.Session session = conn.session;
        JsonObject event = object(msg, "event");
        JsonObject notify = event == null ? null : object(event, "notify");
        JsonArray receivers = event == null || !(event.get("receivers") instanceof JsonArray)
                ? null : event.getAsJsonArray("receivers");
        int code;
        String result;
        if (session == null) {
            code = 401;
            result = "not identified";
        } else if (notify == null || receivers == null || string(notify, "name") == null) {
            code = 400;
            result = "event.receivers and event.notify.name required";
        } else {
            boolean keep = "any".equals(string(notify, "pub_type"));
            int reached = 0;
            for (JsonElement receiver : receivers) {
                long to;
                try {
                    to = Long.parseLong(receiver.getAsString());
                } catch (RuntimeException e) {
                    continue;
                }
                JsonObject out = notify.deepCopy();
                JsonObject headers = new JsonObject();
                headers.addProperty("from", String.valueOf(session.user.id));
                out.add("headers", headers);
                if (deliverWithId(to, out, conn, keep) != null) {
                    reached++;
                }
                if ("mx.userdefined.pclogin_status_req".equals(string(notify, "name")) && pcLoggedIn(to)) {
                    // The receiver's logged-in PC client (played here) answers.
                    notifyUser(session.user.id, "mx.userdefined.pclogin_status_rsp", null, String.valueOf(to));
                }
            }
            code = 200;
            result = "delivered to " + reached + " of " + receivers.size();
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("result", result);
        JsonObject res = new JsonObject();
        res.addProperty("type", "pub_res");
        res.addProperty("id", string(msg, "id"));
        res.add("response", response);
        conn.send(res);
    }

    /**
     * Sends a notify from the server to a user's default push sockets; kept for the user's next
     * identify when none is connected. Returns the event id the client acknowledges.
     */
    String notifyUser(long userId, String name, JsonObject fields, String from) {
        JsonObject event = fields == null ? new JsonObject() : fields.deepCopy();
        event.addProperty("name", name);
        if (from != null) {
            JsonObject headers = new JsonObject();
            headers.addProperty("from", from);
            event.add("headers", headers);
        }
        return deliverWithId(userId, event, null, true);
    }

    /**
     * Sends a notify in the body form {id, name, from, body} (the body keeps its own "id", e.g. a
     * conference id) to the user's push sockets identified for the conference confId, or to its
     * default sockets when it has none there (or confId is null); dropped when it has neither.
     */
    void notifyBody(long userId, String confId, String name, JsonObject body, String from) {
        JsonObject event = new JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("name", name);
        if (from != null) {
            event.addProperty("from", from);
        }
        event.add("body", body == null ? new JsonObject() : body.deepCopy());
        boolean sent = false;
        for (Conn c : conns) {
            if (confId != null && c.confPush && c.userId() == userId && confId.equals(c.confId)) {
                c.send(notifyReq(event));
                sent = true;
            }
        }
        if (!sent) {
            for (Conn c : conns) {
                if (!c.confPush && c.userId() == userId) {
                    c.send(notifyReq(event));
                }
            }
        }
    }

    /** Gives the event an id and sends it; returns the id, or null if neither sent nor kept. */
    private String deliverWithId(long userId, JsonObject event, Conn except, boolean keep) {
        String id = UUID.randomUUID().toString();
        event.addProperty("id", id);
        int sent = 0;
        for (Conn c : conns) {
            if (c != except && !c.confPush && c.userId() == userId) {
                c.send(notifyReq(event));
                sent++;
            }
        }
        if (sent == 0) {
            if (!keep) {
                return null;
            }
            synchronized (waiting) {
                List<JsonObject> events = waiting.get(userId);
                if (events == null) {
                    events = new ArrayList<>();
                    waiting.put(userId, events);
                }
                events.add(event);
            }
        }
        return id;
    }

    private static JsonObject notifyReq(JsonObject event) {
        JsonObject req = new JsonObject();
        req.addProperty("type", "notify_req");
        req.add("event", event);
        return req;
    }

    private boolean pcLoggedIn(long userId) {
        StubState.User u = state.userById(userId);
        synchronized (state) {
            return u != null && u.pcLoggedIn;
        }
    }

    boolean isAcknowledged(String eventId) {
        return acknowledged.contains(eventId);
    }

    /** Identified default (non-conference) sockets of the user. */
    int connectionCount(long userId) {
        int n = 0;
        for (Conn c : conns) {
            if (!c.confPush && c.userId() == userId) {
                n++;
            }
        }
        return n;
    }

    /**
     * Closes the sockets identified with this session (after logout), and those of every session
     * that a later login of its account ended (which identify again and are answered 412).
     */
    void closeSession(StubState.Session session) {
        for (Conn c : conns) {
            StubState.Session s = c.session;
            if (s != null && (s == session || s.replaced)) {
                conns.remove(c);
                WebSocket ws = c.socket;
                if (ws != null) {
                    ws.close(1000, "logged out");
                }
            }
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonObject ? (JsonObject) e : null;
    }
}
