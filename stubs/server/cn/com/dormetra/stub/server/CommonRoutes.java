/*
 * Stand-in for the app's backend (stubs/server): the SDK's common requests - the server time and
 * dimension (QR) codes, which the server keeps: /dimension/generate stores a content under a new
 * code id, /dimension/decode gives it back until it expires - and the files IM accounts sent
 * (GET /imfile/...).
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
            default:
                byte[] file = "GET".equals(request.getMethod()) ? state.imFiles.get(url.encodedPath()) : null;
                return file == null ? null : new MockResponse().setBody(new okio.Buffer().write(file));
        }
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
