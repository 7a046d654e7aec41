/*
 * Stand-in for the app's backend (stubs/server): what the backend holds in memory - accounts,
 * issued digest challenges and verification codes, login sessions with their tokens, device
 * (dm) configuration and upgrade releases.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubState {
    /** Realm of the digest challenge; the client cuts it out between the first space and comma. */
    static final String REALM = "stand-in";
    /** SIP registrar ports handed out with the account (the app's own SIP defaults). */
    static final int SIP_PORT = 6650;
    static final int SIP_TLS_PORT = 443;

    static final class User {
        final long id;
        final String username;
        final String type;
        /** SIP password handed out as "code" by /mhauth/account. */
        final String sipCode;
        String name = "";
        String nickName = "";
        int sex;
        String mail = "";
        String sign = "";
        String stateOrProvince = "";
        String organization = "";
        String orgUnit = "";
        String profession = "";
        /** Nonce of the last digest challenge, null once used. */
        String nonce;
        /** Login type sent with the last challenge ("phone", "box", ...). */
        String challengeType;
        /** Verification code waiting to be used, null once used. */
        String pendingCode;
        /** Last verification code issued, kept for tests and the launcher. */
        String lastCode;
        /** When the account last logged in (ms), 0 before that. */
        long lastLogin;
        /** A box's model and its control mode ("UC" under control, "NC" not). */
        String model = "";
        String dcstatus = "NC";
        /** The key of the PC login the account's PC client asked for, and whether a PC is logged in. */
        String pcKey;
        boolean pcLoggedIn;

        User(long id, String username, String type, String sipCode) {
            this.id = id;
            this.username = username;
            this.type = type;
            this.sipCode = sipCode;
        }
    }

    static final class Session {
        final User user;
        final String refreshToken;
        String token;
        boolean tokenExpired;
        /** Ended by a later login of the same account: its token is answered 412. */
        boolean replaced;

        Session(User user, String token, String refreshToken) {
            this.user = user;
            this.token = token;
            this.refreshToken = refreshToken;
        }
    }

    static final class Release {
        final String apkName;
        final String version;
        final int forceUpdate;
        final String tips;
        final String fileName;
        final byte[] data;

        Release(String apkName, String version, int forceUpdate, String tips, String fileName, byte[] data) {
            this.apkName = apkName;
            this.version = version;
            this.forceUpdate = forceUpdate;
            this.tips = tips;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 100001;
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, Session> sessionsByToken = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    /** dm items per device sn; the key null holds the items for every device. */
    private final Map<String, Map<String, JsonObject>> deviceConfig = new HashMap<>();
    private final Map<String, Release> releasesByApk = new HashMap<>();
    /** Feedback by its id, as sent, with userID and the files uploaded for it (CommonRoutes). */
    final Map<String, JsonObject> feedbacks = new LinkedHashMap<>();
    /** Feedback id -> the log zip last uploaded for it. */
    final Map<String, byte[]> feedbackLogs = new HashMap<>();
    /** Keys of the login QR codes that PC clients show, until a phone accepts one. */
    final java.util.Set<String> pcQrKeys = new java.util.HashSet<>();
    /** Friendships, groups, address book and records (served by SdkRoutes). */
    final DirectoryState directory = new DirectoryState();
    /** Users' photos by name: "{id}" full size, "{id}_S" the thumbnail (CommonRoutes). */
    final Map<String, byte[]> photos = new HashMap<>();
    /** user -> the location points reported (/mhlocation/update/track), oldest first. */
    final Map<Long, List<JsonObject>> tracks = new HashMap<>();
    /** user -> the correction points reported (/cooper/ccperson/loc/update), oldest first. */
    final Map<Long, List<JsonObject>> corrections = new HashMap<>();
    /** Files the IM accounts sent (pictures, voice) by URL path, served by CommonRoutes. */
    final Map<String, byte[]> imFiles = new java.util.concurrent.ConcurrentHashMap<>();

    // ---- accounts and codes

    synchronized User user(String username) {
        return usersByName.get(username);
    }

    /** The account with this user id, or null. */
    synchronized User userById(long id) {
        for (User u : usersByName.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** Returns the account of this user name, registering it first when it is new. */
    synchronized User registerOrGet(String username, String loginType) {
        User user = usersByName.get(username);
        if (user == null) {
            String type = "box".equals(loginType) ? "TERMINAL" : "PERSON";
            user = new User(nextUserId++, username, type, randomHex(8));
            usersByName.put(username, user);
        }
        return user;
    }

    /**
     * Opens a digest challenge for the user name and returns its nonce. A phone login also gets a
     * new verification code (the "SMS"), which the token step then expects as the password.
     */
    synchronized String challenge(String username, String loginType) {
        User user = registerOrGet(username, loginType);
        user.nonce = randomHex(16);
        user.challengeType = loginType;
        if ("phone".equals(loginType)) {
            issueCode(user);
        }
        return user.nonce;
    }

    synchronized String issueCode(String username) {
        return issueCode(registerOrGet(username, "phone"));
    }

    private String issueCode(User user) {
        user.pendingCode = String.format("%06d", random.nextInt(1000000));
        user.lastCode = user.pendingCode;
        return user.pendingCode;
    }

    /**
     * Checks the Digest answer against the open challenge: the password is the pending
     * verification code, or for a box login the digits of the account's last 8 characters used as
     * indexes into the nonce. On success the challenge and code are used up and a session opens.
     */
    synchronized Session login(String username, String realm, String nonce, String response) {
        User user = usersByName.get(username);
        if (user == null || user.nonce == null || !user.nonce.equals(nonce) || !REALM.equals(realm)
                || response == null) {
            return null;
        }
        List<String> passwords = new ArrayList<>();
        if (user.pendingCode != null) {
            passwords.add(user.pendingCode);
        }
        if ("box".equals(user.challengeType) && username.length() >= 8
                && username.substring(username.length() - 8).matches("[0-9]{8}")) {
            StringBuilder sb = new StringBuilder();
            for (char c : username.substring(username.length() - 8).toCharArray()) {
                sb.append(nonce.charAt(c - '0'));
            }
            passwords.add(sb.toString());
        }
        for (String pwd : passwords) {
            String expected = md5Hex(md5Hex(username + ":" + realm + ":" + pwd) + nonce);
            if (expected.equalsIgnoreCase(response)) {
                user.nonce = null;
                user.pendingCode = null;
                return open(user);
            }
        }
        return null;
    }

    /** Opens a session for the user, ending the user's older ones. */
    synchronized Session open(User user) {
        for (Session old : sessionsByRefresh.values()) {
            old.replaced |= old.user == user;
        }
        user.lastLogin = System.currentTimeMillis();
        Session session = new Session(user, randomHex(16), randomHex(16));
        sessionsByToken.put(session.token, session);
        sessionsByRefresh.put(session.refreshToken, session);
        return session;
    }

    // ---- sessions

    /** The session whose current, unexpired token this is; null otherwise. */
    synchronized Session session(String token) {
        Session session = token == null ? null : sessionsByToken.get(token);
        return session == null || session.tokenExpired || session.replaced ? null : session;
    }

    /** Whether this token's session was ended by a later login of the same account. */
    synchronized boolean isReplaced(String token) {
        Session session = token == null ? null : sessionsByToken.get(token);
        return session != null && session.replaced;
    }

    /** Replaces the session's token by a new one; the refresh token stays. Null if unknown. */
    synchronized Session refresh(String refreshToken) {
        Session session = refreshToken == null ? null : sessionsByRefresh.get(refreshToken);
        if (session == null || session.replaced) {
            return null;
        }
        sessionsByToken.remove(session.token);
        session.token = randomHex(16);
        session.tokenExpired = false;
        sessionsByToken.put(session.token, session);
        return session;
    }

    /** Ends the session of this refresh token; returns it, or null if unknown. */
    synchronized Session logout(String refreshToken) {
        Session session = refreshToken == null ? null : sessionsByRefresh.remove(refreshToken);
        if (session != null) {
            sessionsByToken.remove(session.token);
        }
        return session;
    }

    synchronized boolean expireToken(String token) {
        Session session = token == null ? null : sessionsByToken.get(token);
        if (session == null) {
            return false;
        }
        session.tokenExpired = true;
        return true;
    }

    /** The current token of the user's latest session, or null. */
    synchronized String tokenOf(String username) {
        String token = null;
        for (Session session : sessionsByRefresh.values()) {
            if (session.user.username.equals(username) && !session.tokenExpired && !session.replaced) {
                token = session.token;
            }
        }
        return token;
    }

    /**
     * The token inside "Basic base64(token:timestamp:v1)", or null when the value is missing or
     * malformed.
     */
    static String tokenOfBasic(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int colon = plain.indexOf(':');
            return colon > 0 ? plain.substring(0, colon) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- device management

    synchronized void setDeviceConfig(String sn, String key, String value, boolean override) {
        Map<String, JsonObject> items = deviceConfig.get(sn);
        if (items == null) {
            items = new LinkedHashMap<>();
            deviceConfig.put(sn, items);
        }
        JsonObject item = new JsonObject();
        item.addProperty("value", value);
        item.addProperty("override", override);
        items.put(key, item);
    }

    /** The items for every device, overlaid by the items set for this sn. */
    synchronized JsonObject deviceConfigFor(String sn) {
        JsonObject dm = new JsonObject();
        for (String owner : new String[]{null, sn}) {
            Map<String, JsonObject> items = deviceConfig.get(owner);
            if (items != null) {
                for (Map.Entry<String, JsonObject> e : items.entrySet()) {
                    dm.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        return dm;
    }

    // ---- upgrade

    synchronized void publish(Release release) {
        releasesByApk.put(release.apkName, release);
    }

    synchronized Release release(String apkName) {
        return releasesByApk.get(apkName);
    }

    synchronized Release releaseFile(String fileName) {
        for (Release release : releasesByApk.values()) {
            if (release.fileName.equals(fileName)) {
                return release;
            }
        }
        return null;
    }

    // ---- helpers

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
