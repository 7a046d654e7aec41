/*
 * Stand-in for the app's backend (stubs/server): the HTTP endpoints of the SDK's contact, group,
 * IM account, address-book, record, area-server and common (time, dimension code) requests.
 * HttpRoutes hands every request it does not serve itself to dispatch(); each part answers from
 * DirectoryState and StubState and pushes the mx.contact.* / mx.group.* events its changes cause
 * to the affected users.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class SdkRoutes {
    private final Part[] parts;
    final DmRoutes dmRoutes;

    SdkRoutes(StubState state, PushHub push) {
        dmRoutes = new DmRoutes(state, push);
        parts = new Part[]{new ContactRoutes(state, push), new DeviceRoutes(state, push),
                new GroupRoutes(state, push), new DirectoryRoutes(state, push), new CommonRoutes(state, push),
                dmRoutes};
    }

    /** The answer of the part that serves this route, or null when none does. */
    MockResponse dispatch(RecordedRequest request, HttpUrl url, String route) {
        try {
            for (Part part : parts) {
                MockResponse response = part.route(request, url, route);
                if (response != null) {
                    return response;
                }
            }
            return null;
        } catch (Refused refused) {
            return refused.response;
        }
    }

    /** A refused request, carrying the answer to send (plain text, or the JSON body given). */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final transient MockResponse response;
        final int code;

        Refused(int code, String message) {
            super(message, null, false, false);
            this.code = code;
            this.response = text(code, message);
        }

        Refused(int code, JsonObject body) {
            super(body.toString(), null, false, false);
            this.code = code;
            this.response = json(code, body);
        }

        /** The refusal as {msg}, the form the conference callbacks read. */
        MockResponse asMsg() {
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", getMessage());
            return json(code, msg);
        }
    }

    /** One group of routes with the helpers they share. */
    abstract static class Part {
        final StubState state;
        final PushHub push;
        final DirectoryState dir;

        Part(StubState state, PushHub push) {
            this.state = state;
            this.push = push;
            this.dir = state.directory;
        }

        /** The answer for "METHOD /path", or null when this part has no such route. */
        abstract MockResponse route(RecordedRequest request, HttpUrl url, String route) throws Refused;

        /** The caller's account (see session). */
        StubState.User auth(RecordedRequest request) throws Refused {
            return session(state, request).user;
        }

        /** The account of a user id sent by the client; 404 when there is none. */
        StubState.User user(long id) throws Refused {
            StubState.User u = state.userById(id);
            if (u == null) {
                throw new Refused(404, "no user " + id);
            }
            return u;
        }

        void notify(long userId, String name, JsonObject fields) {
            push.notifyUser(userId, name, fields, null);
        }
    }

    // ---- helpers, shared by HttpRoutes and ConfRoutes

    /**
     * The session of the Basic token: 401 without one, 412 when a later login of the account
     * ended it, 498 when unknown or expired.
     */
    static StubState.Session session(StubState state, RecordedRequest request) throws Refused {
        String token = StubState.tokenOfBasic(request.getHeader("Authorization"));
        if (token == null) {
            throw new Refused(401, "authorization required");
        }
        StubState.Session session = state.session(token);
        if (session == null) {
            throw state.isReplaced(token) ? new Refused(412, "logged in elsewhere") : new Refused(498, "token expired");
        }
        return session;
    }

    static JsonObject jsonBody(RecordedRequest request) throws Refused {
        JsonElement e = anyBody(request);
        if (e instanceof JsonObject) {
            return (JsonObject) e;
        }
        throw new Refused(400, "JSON object body required");
    }

    static JsonElement anyBody(RecordedRequest request) throws Refused {
        try {
            String body = request.getBody().clone().readUtf8();
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        } catch (RuntimeException e) {
            throw new Refused(400, "JSON body required");
        }
    }

    static String required(JsonObject o, String key) throws Refused {
        String v = optional(o, key, null);
        if (v == null || v.isEmpty()) {
            throw new Refused(400, key + " required");
        }
        return v;
    }

    static long requiredId(JsonObject o, String key) throws Refused {
        try {
            return Long.parseLong(required(o, key));
        } catch (NumberFormatException e) {
            throw new Refused(400, key + " must be a user id");
        }
    }

    static String optional(JsonObject o, String key, String current) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? current : e.getAsString();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonArray ? (JsonArray) e : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonObject ? (JsonObject) e : null;
    }

    /** The ids of an array of ids or of {id} objects. */
    static java.util.List<Long> ids(JsonArray a) throws Refused {
        java.util.List<Long> out = new java.util.ArrayList<>();
        for (JsonElement e : a) {
            JsonElement v = e instanceof JsonObject ? ((JsonObject) e).get("id") : e;
            try {
                out.add(Long.parseLong(v.getAsString()));
            } catch (RuntimeException ex) {
                throw new Refused(400, "bad id " + e);
            }
        }
        return out;
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
    }

    static MockResponse ok(JsonObject body) {
        return json(200, body);
    }

    static MockResponse text(int code, String message) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/plain; charset=UTF-8").setBody(message);
    }
}
