/*
 * Stand-in for the backend's body-camera file store (stubs/server): the record registration
 * POST /forestry/video/alloc, which hands out an upload target on this server itself (its own
 * address as the OSS end point, an STS server, the bucket, the caller's directory and a resource
 * code), the STS token service GET /oss/sts, and the OSS object API that the OSS client calls on
 * that end point in path style (/bucket/key): HEAD (does it exist), PUT (PutObject, or UploadPart
 * with ?partNumber&uploadId), POST ?uploads (InitiateMultipartUpload) and POST ?uploadId
 * (CompleteMultipartUpload, which joins the listed parts into the object). Objects are kept in
 * memory. Served in front of the other routes, which get every other request.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class OssRoutes extends Dispatcher {
    static final String BUCKET = "records";
    private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");

    private final StubState state;
    private final Dispatcher next;
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** Open multipart uploads: upload id -> part number -> bytes. */
    private final Map<String, Map<Integer, byte[]>> uploads = new HashMap<>();
    private final Map<String, String> stsKeys = new HashMap<>();
    private int nextId = 1;

    OssRoutes(StubState state, Dispatcher next) {
        this.state = state;
        this.next = next;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if ("POST /forestry/video/alloc".equals(request.getMethod() + " " + path)) {
            return alloc(request);
        }
        if ("GET /oss/sts".equals(request.getMethod() + " " + path)) {
            return sts();
        }
        if (!path.startsWith("/" + BUCKET + "/")) {
            return next.dispatch(request);
        }
        String auth = request.getHeader("Authorization");
        int colon = auth == null ? -1 : auth.indexOf(':');
        synchronized (this) {
            // Only checks that the key id between "OSS " and the colon was handed out by sts();
            // the signature after the colon is never checked, unlike OSS, which answers 403 when
            // it does not match the request signed with the key secret.
            if (colon < 0 || !auth.startsWith("OSS ") || !stsKeys.containsKey(auth.substring(4, colon))) {
                return xmlError(403, "AccessDenied");
            }
            String key = path.substring(BUCKET.length() + 2);
            String uploadId = url.queryParameter("uploadId");
            switch (request.getMethod()) {
                case "HEAD":
                    // Answers with no headers, unlike OSS HeadObject, which also returns the
                    // object's ETag, Content-Length and Last-Modified.
                    return objects.containsKey(key) ? new MockResponse() : new MockResponse().setResponseCode(404);
                case "PUT":
                    byte[] data = request.getBody().readByteArray();
                    if (uploadId == null) {
                        objects.put(key, data);
                    } else if (uploads.containsKey(uploadId)) {
                        uploads.get(uploadId).put(Integer.valueOf(url.queryParameter("partNumber")), data);
                    } else {
                        return xmlError(404, "NoSuchUpload");
                    }
                    // Any x-oss-callback header is ignored, unlike OSS, which posts the callback
                    // body to the callback URL after storing the object and returns that server's
                    // answer.
                    return new MockResponse().setHeader("ETag", "\"" + md5(data) + "\"");
                case "POST":
                    if (url.queryParameterNames().contains("uploads")) {
                        String id = "u" + nextId++;
                        uploads.put(id, new HashMap<Integer, byte[]>());
                        return xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                                + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                    }
                    Map<Integer, byte[]> parts = uploadId == null ? null : uploads.remove(uploadId);
                    if (parts == null) {
                        return xmlError(404, "NoSuchUpload");
                    }
                    okio.Buffer whole = new okio.Buffer();
                    Matcher m = PART_NUMBER.matcher(request.getBody().readUtf8());
                    while (m.find()) {
                        whole.write(parts.get(Integer.valueOf(m.group(1))));
                    }
                    byte[] object = whole.readByteArray();
                    objects.put(key, object);
                    return xml("<CompleteMultipartUploadResult><Location>" + url + "</Location><Bucket>" + BUCKET
                            + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(object) + "\"</ETag></CompleteMultipartUploadResult>");
                default:
                    return xmlError(405, "MethodNotAllowed");
            }
        }
    }

    /** {uid, gid, fileName, fileTime, duration, type, lat, lng} (Basic token) -> {ret: "0", data: upload target}. */
    private MockResponse alloc(RecordedRequest request) {
        StubState.Session session = state.session(StubState.tokenOfBasic(request.getHeader("Authorization")));
        if (session == null) {
            return SdkRoutes.text(498, "token expired");
        }
        // The address the client reached this server by.
        String base = "http://" + request.getHeader("Host");
        JsonObject data = new JsonObject();
        data.addProperty("endPoint", base);
        data.addProperty("stsServer", base + "/oss/sts");
        data.addProperty("bucket", BUCKET);
        data.addProperty("dir", session.user.id + "/");
        synchronized (this) {
            data.addProperty("resCode", "r" + nextId++);
        }
        data.addProperty("callbackUrl", base + "/forestry/video/callback");
        data.addProperty("callbackBody", "{\"object\":${object}}");
        JsonObject out = new JsonObject();
        out.addProperty("ret", "0");
        out.add("data", data);
        return SdkRoutes.ok(out);
    }

    /** A new temporary key pair and token, valid for an hour. */
    private synchronized MockResponse sts() {
        String id = "STS.key" + nextId++;
        stsKeys.put(id, md5(id.getBytes()));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject out = new JsonObject();
        out.addProperty("StatusCode", 200);
        out.addProperty("AccessKeyId", id);
        out.addProperty("AccessKeySecret", stsKeys.get(id));
        out.addProperty("SecurityToken", "token-" + id);
        // Only reported: stsKeys never drops a key, so requests using it are still accepted after
        // this time, unlike OSS, which refuses an expired STS token.
        out.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        return SdkRoutes.ok(out);
    }

    /** The objects kept, by "bucket/key". */
    synchronized Map<String, byte[]> objects() {
        Map<String, byte[]> out = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> e : objects.entrySet()) {
            out.put(BUCKET + "/" + e.getKey(), e.getValue());
        }
        return out;
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(body);
    }

    private static MockResponse xmlError(int code, String error) {
        return xml("<Error><Code>" + error + "</Code><Message>" + error + "</Message></Error>").setResponseCode(code);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
