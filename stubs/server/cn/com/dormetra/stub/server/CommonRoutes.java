/*
 * Stand-in for the app's backend (stubs/server): the SDK's common requests - the server time,
 * dimension (QR) codes, which the server keeps: /dimension/generate stores a content under a new
 * code id, /dimension/decode gives it back until it expires -, user feedback with the files (log
 * zip, pictures) uploaded for it, kept in StubState.feedbacks, the files IM accounts sent
 * (GET /imfile/...), the users' photos (/image/usericon/...) and the location and correction tracks.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class CommonRoutes extends SdkRoutes.Part {

    private static final class Code {
        final JsonObject content;
        /** System.currentTimeMillis() after which the code is gone; 0: never. */
        final long expiresAt;

        Code(JsonObject content, long expiresAt) {
            this.content = content;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Code> codes = new HashMap<>();
    private long nextCode = 1;

    CommonRoutes(StubState state, PushHub push) {
        super(state, push);
    }

    @Override
    MockResponse route(RecordedRequest request, HttpUrl url, String route) throws SdkRoutes.Refused {
        switch (route) {
            case "POST /common/time":
                return time();
            case "POST /dimension/generate":
                return generate(request);
            case "POST /dimension/decode":
                return decode(request);
            case "POST /feedback":
                return feedback(request);
            case "POST /mhlocation/update/track":
                return track(request, state.tracks);
            case "POST /cooper/ccperson/loc/update":
                return track(request, state.corrections);
            default:
                if (route.startsWith("PUT /feedback/attfile/")) {
                    return attach(request, url);
                }
                if (route.startsWith("PUT /image/usericon/") || route.startsWith("GET /image/usericon/down/")) {
                    return photo(request, url);
                }
                byte[] file = "GET".equals(request.getMethod()) ? state.imFiles.get(url.encodedPath()) : null;
                return file == null ? null : new MockResponse().setBody(new okio.Buffer().write(file));
        }
    }

    /**
     * {gumi, cate, contact, content, app_version, os_version, device, app}, Basic auth -> {feedbackId}:
     * kept with the sender's userID and its files [].
     */
    private MockResponse feedback(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject fb = SdkRoutes.jsonBody(request).deepCopy();
        SdkRoutes.required(fb, "content");
        fb.addProperty("userID", String.valueOf(me.id));
        fb.add("files", new com.google.gson.JsonArray());
        JsonObject out = new JsonObject();
        synchronized (state) {
            String id = "fb" + (state.feedbacks.size() + 1);
            fb.addProperty("feedbackId", id);
            state.feedbacks.put(id, fb);
            out.addProperty("feedbackId", id);
        }
        return SdkRoutes.ok(out);
    }

    /**
     * PUT /feedback/attfile/{feedbackId}/{name}/{zip|jpg}, the file as body, Basic auth: adds
     * {name, type, size} to the feedback's files and keeps a zip as its log -> {}; 404 for an
     * unknown feedback.
     */
    private MockResponse attach(RecordedRequest request, HttpUrl url) throws SdkRoutes.Refused {
        auth(request);
        java.util.List<String> seg = url.pathSegments();
        JsonObject file = new JsonObject();
        file.addProperty("name", seg.size() > 3 ? seg.get(3) : "");
        file.addProperty("type", seg.size() > 4 ? seg.get(4) : "");
        file.addProperty("size", request.getBodySize());
        synchronized (state) {
            JsonObject fb = state.feedbacks.get(seg.get(2));
            if (fb == null) {
                throw new SdkRoutes.Refused(404, "no feedback " + seg.get(2));
            }
            fb.getAsJsonArray("files").add(file);
            if ("zip".equals(file.get("type").getAsString())) {
                state.feedbackLogs.put(seg.get(2), request.getBody().readByteArray());
            }
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * PUT /image/usericon/{id}[_S], the JPEG as body: the caller's photo (full size, or _S the
     * thumbnail) -> {}; 403 for another user's id. GET /image/usericon/down/{id}[_S] -> the photo
     * as application/x-jpg, 404 when there is none.
     */
    private MockResponse photo(RecordedRequest request, HttpUrl url) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        String name = url.pathSegments().get(url.pathSegments().size() - 1);
        synchronized (state) {
            if ("GET".equals(request.getMethod())) {
                byte[] jpeg = state.photos.get(name);
                if (jpeg == null) {
                    throw new SdkRoutes.Refused(404, "no photo " + name);
                }
                return new MockResponse().setHeader("Content-Type", "application/x-jpg").setBody(new okio.Buffer().write(jpeg));
            }
            if (!name.equals(String.valueOf(me.id)) && !name.equals(me.id + "_S")) {
                throw new SdkRoutes.Refused(403, "not the caller's photo: " + name);
            }
            state.photos.put(name, request.getBody().readByteArray());
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /** {locinfos:[{loc:{type, coordinates:[lng, lat]}, ct, loctype, ...}]}: added to the caller's track of that kind -> {}. */
    private MockResponse track(RecordedRequest request, Map<Long, java.util.List<JsonObject>> tracks) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        com.google.gson.JsonArray points = SdkRoutes.array(SdkRoutes.jsonBody(request), "locinfos");
        if (points.size() == 0) {
            throw new SdkRoutes.Refused(400, "locinfos required");
        }
        synchronized (state) {
            java.util.List<JsonObject> track = tracks.get(me.id);
            if (track == null) {
                track = new java.util.ArrayList<>();
                tracks.put(me.id, track);
            }
            for (JsonElement p : points) {
                track.add(p.getAsJsonObject().deepCopy());
            }
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /** {} , no auth -> {timestamp}: the server's time in milliseconds, as a string. */
    private MockResponse time() {
        JsonObject out = new JsonObject();
        out.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return SdkRoutes.ok(out);
    }

    /** {content, expire?: seconds, cate?} -> {qrId}. */
    private MockResponse generate(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        JsonObject content = SdkRoutes.object(body, "content");
        if (content == null) {
            throw new SdkRoutes.Refused(400, "content required");
        }
        JsonElement expire = body.get("expire");
        long seconds = expire == null || expire.isJsonNull() ? 0 : expire.getAsLong();
        String id;
        synchronized (codes) {
            id = "qr" + nextCode++;
            codes.put(id, new Code(content.deepCopy(), seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0));
        }
        JsonObject out = new JsonObject();
        out.addProperty("qrId", id);
        return SdkRoutes.ok(out);
    }

    /** {qid} -> {content}; 404 for an unknown or expired code. */
    private MockResponse decode(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        String id = SdkRoutes.required(SdkRoutes.jsonBody(request), "qid");
        Code code;
        synchronized (codes) {
            code = codes.get(id);
            if (code != null && code.expiresAt != 0 && System.currentTimeMillis() > code.expiresAt) {
                codes.remove(id);
                code = null;
            }
        }
        if (code == null) {
            throw new SdkRoutes.Refused(404, "no code " + id);
        }
        JsonObject out = new JsonObject();
        out.add("content", code.content.deepCopy());
        return SdkRoutes.ok(out);
    }
}
