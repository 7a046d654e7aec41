/*
 * Stand-in for the app's backend (stubs/server): the HTTP API. All four logical hosts of the app
 * (SECURITY, CAS, PGM, SECURITY_AP) point at this one server, so requests are routed by method
 * and path only. Every answer is computed from the request and from what StubState holds.
 *
 * Error answers are plain text: the login chain's handlers take any JSON body as an answer to
 * read, so only the token step's refusal (whose handler reads "msg") is JSON.
 */
package cn.com.dormetra.stub.server;

import static cn.com.dormetra.stub.server.SdkRoutes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

final class HttpRoutes extends Dispatcher {
    private static final Pattern DIGEST_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final StubState state;
    private final PushHub push;
    final SdkRoutes sdkRoutes;
    final ConfRoutes confRoutes;

    HttpRoutes(StubState state, PushHub push) {
        this.state = state;
        this.push = push;
        this.sdkRoutes = new SdkRoutes(state, push);
        this.confRoutes = new ConfRoutes(state, push);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String route = request.getMethod() + " " + path;
        try {
            switch (route) {
                case "GET /push/subscribe":
                case "GET /mhconfpush/subscribe":
                    return push.subscribe(path);
                case "POST /mhauth/login":
                    return request.getHeader("Authorization") == null ? digest(request) : token(request);
                case "POST /mhauth/account":
                    return account(request);
                case "GET /mhuser/display/profile":
                    return profile(request);
                case "POST /mhuser/mod/profile":
                    return modifyProfile(request);
                case "POST /mhauth/refresh":
                    return refresh(request);
                case "POST /mhauth/logout":
                    return logout(request);
                case "POST /mhuser/fetch/verCode":
                    return verificationCode(request);
                case "POST /pclogin/kickpc":
                    return kickPc(request);
                case "POST /pclogin/acceptpcauth":
                    return acceptPc(request);
                case "POST /pclogin/rejectlogin":
                    return rejectPc(request);
                case "POST /dmconfig/parameter":
                    return dmConfig(request);
                case "GET /upgrade/cu/update":
                    return upgrade(request, url);
                default:
                    if ("GET".equals(request.getMethod()) && path.startsWith("/upgrade/file/")) {
                        return upgradeFile(url.pathSegments().get(url.pathSegments().size() - 1));
                    }
                    MockResponse conf = confRoutes.dispatch(request);
                    if (conf != null) {
                        return conf;
                    }
                    MockResponse sdk = sdkRoutes.dispatch(request, url, route);
                    if (sdk != null) {
                        return sdk;
                    }
                    return text(404, "no such endpoint: " + route);
            }
        } catch (Refused refused) {
            return refused.response;
        }
    }

    // ---- login

    /**
     * POST /mhauth/login {username, type, appkey}, no Authorization: opens a digest challenge
     * (401 + Www-Authenticate). For type "phone" a verification code is issued to the number.
     * Unknown numbers are registered.
     */
    private MockResponse digest(RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        String username = required(body, "username");
        String type = required(body, "type");
        String nonce = state.challenge(username, type);
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "digest required");
        return json(401, msg).setHeader("Www-Authenticate",
                "Digest realm=\"" + StubState.REALM + "\", nonce=\"" + nonce + "\"");
    }

    /**
     * POST /mhauth/login with "Authorization: Digest username, realm, nonce, response": checks the
     * answer against the open challenge and opens a session -> {token, refresh_token}. The
     * account's older sessions end: their push sockets close, and their tokens get 412.
     */
    private MockResponse token(RecordedRequest request) throws Refused {
        String header = request.getHeader("Authorization");
        if (!header.startsWith("Digest ")) {
            throw new Refused(401, "digest authorization required");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = DIGEST_FIELD.matcher(header);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        String username = fields.get("username");
        StubState.Session session = username == null ? null
                : state.login(username, fields.get("realm"), fields.get("nonce"), fields.get("response"));
        if (session == null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", "wrong verification code or password");
            return json(401, msg);
        }
        push.closeSession(null);
        JsonObject out = new JsonObject();
        out.addProperty("token", session.token);
        out.addProperty("refresh_token", session.refreshToken);
        return json(200, out);
    }

    /**
     * POST /mhauth/account {version}, Basic auth -> {account, url, code, servers:[{ip}],
     * register_fs_port, register_tls_fs_port}. url and the SIP server are the host the request was
     * sent to.
     */
    private MockResponse account(RecordedRequest request) throws Refused {
        StubState.Session session = auth(request);
        required(jsonBody(request), "version");
        String host = requestHost(request);
        JsonObject out = new JsonObject();
        out.addProperty("account", String.valueOf(session.user.id));
        out.addProperty("url", host);
        out.addProperty("code", session.user.sipCode);
        JsonObject server = new JsonObject();
        server.addProperty("ip", host);
        JsonArray servers = new JsonArray();
        servers.add(server);
        out.add("servers", servers);
        out.addProperty("register_fs_port", StubState.SIP_PORT);
        out.addProperty("register_tls_fs_port", StubState.SIP_TLS_PORT);
        return json(200, out);
    }

    /** GET /mhuser/display/profile, Basic auth -> {user:{userid, name, nickName, ...}}. */
    private MockResponse profile(RecordedRequest request) throws Refused {
        StubState.User u = auth(request).user;
        JsonObject user = new JsonObject();
        synchronized (state) {
            user.addProperty("userid", u.id);
            user.addProperty("name", u.name);
            user.addProperty("nickName", u.nickName);
            user.addProperty("type", u.type);
            user.addProperty("photoPath", "");
            user.addProperty("mobile", u.username);
            user.addProperty("mail", u.mail);
            user.addProperty("sex", u.sex);
            user.addProperty("sign", u.sign);
            user.addProperty("stateOrProvince", u.stateOrProvince);
            user.addProperty("organization", u.organization);
            user.addProperty("orgUnit", u.orgUnit);
            user.addProperty("domain", 0);
            user.addProperty("owner", "");
            user.add("privileges", new JsonArray());
            user.addProperty("role", "");
            user.addProperty("profession", u.profession);
        }
        JsonObject out = new JsonObject();
        out.add("user", user);
        return json(200, out);
    }

    /**
     * POST /mhuser/mod/profile {dn, user:{name, nickName, sex, organization, profession, mail,
     * sign, stateOrProvince}}, Basic auth: sets the fields present on the caller's account -> {}.
     */
    private MockResponse modifyProfile(RecordedRequest request) throws Refused {
        StubState.User u = auth(request).user;
        JsonElement e = jsonBody(request).get("user");
        if (!(e instanceof JsonObject)) {
            throw new Refused(400, "user required");
        }
        JsonObject in = (JsonObject) e;
        synchronized (state) {
            u.name = optional(in, "name", u.name);
            u.nickName = optional(in, "nickName", u.nickName);
            u.sex = in.has("sex") && !in.get("sex").isJsonNull() ? in.get("sex").getAsInt() : u.sex;
            u.organization = optional(in, "organization", u.organization);
            u.profession = optional(in, "profession", u.profession);
            u.mail = optional(in, "mail", u.mail);
            u.sign = optional(in, "sign", u.sign);
            u.stateOrProvince = optional(in, "stateOrProvince", u.stateOrProvince);
        }
        return json(200, new JsonObject());
    }

    /** POST /mhauth/refresh {refresh_token}, no auth -> {token, refresh_token}; 498 if unknown. */
    private MockResponse refresh(RecordedRequest request) throws Refused {
        StubState.Session session = state.refresh(required(jsonBody(request), "refresh_token"));
        if (session == null) {
            throw new Refused(498, "refresh token expired");
        }
        JsonObject out = new JsonObject();
        out.addProperty("token", session.token);
        out.addProperty("refresh_token", session.refreshToken);
        return json(200, out);
    }

    /** POST /mhauth/logout {refresh_token}, no auth: ends the session and its push sockets -> {}. */
    private MockResponse logout(RecordedRequest request) throws Refused {
        StubState.Session session = state.logout(required(jsonBody(request), "refresh_token"));
        if (session == null) {
            throw new Refused(404, "unknown refresh token");
        }
        push.closeSession(session);
        return json(200, new JsonObject());
    }

    /** POST /mhuser/fetch/verCode {phoneNumber, appkey}, Basic auth: issues a code -> {}. */
    private MockResponse verificationCode(RecordedRequest request) throws Refused {
        auth(request);
        state.issueCode(required(jsonBody(request), "phoneNumber"));
        return json(200, new JsonObject());
    }

    /** POST /pclogin/kickpc {}, Basic auth: logs the caller's PC client out -> {}. */
    private MockResponse kickPc(RecordedRequest request) throws Refused {
        StubState.User u = auth(request).user;
        synchronized (state) {
            u.pcLoggedIn = false;
        }
        return json(200, new JsonObject());
    }

    /**
     * POST /pclogin/acceptpcauth {loginkey}, Basic auth -> {}. The key of the login request the
     * caller's PC client sent logs that PC in; the key of a QR code a PC shows (scanned) makes
     * that PC ask the caller to log in (askPcLogin). 404 for any other key.
     */
    private MockResponse acceptPc(RecordedRequest request) throws Refused {
        StubState.User u = auth(request).user;
        String key = required(jsonBody(request), "loginkey");
        synchronized (state) {
            if (key.equals(u.pcKey)) {
                u.pcKey = null;
                u.pcLoggedIn = true;
                return json(200, new JsonObject());
            }
            if (!state.pcQrKeys.remove(key)) {
                throw new Refused(404, "no PC login " + key);
            }
        }
        askPcLogin(u, key);
        return json(200, new JsonObject());
    }

    /** POST /pclogin/rejectlogin {loginkey}, Basic auth: refuses the PC's login request -> {}; 404 if none. */
    private MockResponse rejectPc(RecordedRequest request) throws Refused {
        StubState.User u = auth(request).user;
        String key = required(jsonBody(request), "loginkey");
        synchronized (state) {
            if (!key.equals(u.pcKey)) {
                throw new Refused(404, "no PC login " + key);
            }
            u.pcKey = null;
        }
        return json(200, new JsonObject());
    }

    /** The user's PC client asks to log in with this key: mx.login.login_req {loginkey}. */
    void askPcLogin(StubState.User u, String key) {
        synchronized (state) {
            u.pcKey = key;
        }
        JsonObject req = new JsonObject();
        req.addProperty("loginkey", key);
        push.notifyUser(u.id, "mx.login.login_req", req, null);
    }

    // ---- device management and upgrade

    /**
     * POST /dmconfig/parameter {sn, Version, deviceType, osVersion, deviceModel, sdkVersion,
     * hardwareVersion}, no auth -> {"key":{"value","override"}} held for every device and for sn.
     * Before login the app sends an empty sn and gets the items for every device.
     */
    private MockResponse dmConfig(RecordedRequest request) throws Refused {
        String sn = optional(jsonBody(request), "sn", "");
        return json(200, state.deviceConfigFor(sn));
    }

    /**
     * GET /upgrade/cu/update?from&customer&other&sn&apkName&version&osVersion -> the release held
     * for apkName {result:"success", version, forceUpdate, tips, url, fileName, totalSize}, or
     * {result:"fail", msg} when there is none.
     */
    private MockResponse upgrade(RecordedRequest request, HttpUrl url) throws Refused {
        String apkName = url.queryParameter("apkName");
        if (apkName == null || apkName.isEmpty()) {
            throw new Refused(400, "apkName required");
        }
        StubState.Release release = state.release(apkName);
        JsonObject out = new JsonObject();
        if (release == null) {
            out.addProperty("result", "fail");
            out.addProperty("msg", "no release of " + apkName);
        } else {
            out.addProperty("result", "success");
            out.addProperty("version", release.version);
            out.addProperty("forceUpdate", release.forceUpdate);
            out.addProperty("tips", release.tips);
            out.addProperty("url", "http://" + request.getHeader("Host") + "/upgrade/file/" + release.fileName);
            out.addProperty("fileName", release.fileName);
            out.addProperty("totalSize", release.data.length);
        }
        return json(200, out);
    }

    /** GET /upgrade/file/{fileName} -> the APK bytes of the release. */
    private MockResponse upgradeFile(String fileName) throws Refused {
        StubState.Release release = state.releaseFile(fileName);
        if (release == null) {
            throw new Refused(404, "no file " + fileName);
        }
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(release.data));
    }

    // ---- helpers (the rest are SdkRoutes')

    private StubState.Session auth(RecordedRequest request) throws Refused {
        return session(state, request);
    }

    /** Host name the client used (Host header without the port). */
    private static String requestHost(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }
}
