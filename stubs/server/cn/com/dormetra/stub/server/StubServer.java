/*
 * Stand-in for the app's backend (stubs/server): HTTP API and WebSocket push in one in-memory
 * server on 127.0.0.1 and a free port. Point the app's settings at it (MHAppPreference
 * securityHost, casHost, pgmHost = host(); httpPort and websocketPort = port(); https off;
 * upgradeHost = upgradeHost()).
 */
package cn.com.dormetra.stub.server;

import com.alibaba.mobileim.conversation.YWAccountRegistry;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

public final class StubServer {
    private static final String HOST = "127.0.0.1";

    private final StubState state = new StubState();
    private final PushHub push = new PushHub(state);
    private final MockWebServer server = new MockWebServer();
    private final HttpRoutes routes = new HttpRoutes(state, push);
    private final OssRoutes oss = new OssRoutes(state, routes);

    public void start() throws IOException {
        server.setDispatcher(new WebRoutes(oss));
        server.start(InetAddress.getByName(HOST), 0);
        // The IM stand-in's accounts send their pictures and voice through this server.
        YWAccountRegistry.setFileStore(data -> {
            String path = "/imfile/" + java.util.UUID.randomUUID();
            state.imFiles.put(path, data);
            return "http://" + HOST + ":" + port() + path;
        });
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

    /** The log zip last uploaded for the feedback id, or null. */
    public byte[] feedbackLog(String feedbackId) {
        synchronized (state) {
            return state.feedbackLogs.get(feedbackId);
        }
    }

    /** The body-camera files uploaded to the OSS end point, by "bucket/key". */
    public java.util.Map<String, byte[]> ossObjects() {
        return oss.objects();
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
     * The account logs in on another device: its older sessions end, their push sockets close,
     * and their tokens are answered 412 from then on. Returns the new session's token.
     */
    public String loginElsewhere(String username) {
        String token = state.open(state.user(username)).token;
        push.closeSession(null);
        return token;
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

    /** A PC client shows its login QR code; returns the code's text {plat:"PC", action:"login", qrkey}. */
    public String pcLoginQrCode() {
        String key = state.randomHex(8);
        synchronized (state) {
            state.pcQrKeys.add(key);
        }
        return "{\"plat\":\"PC\",\"action\":\"login\",\"qrkey\":\"" + key + "\"}";
    }

    /** The user's PC client asks to log in (mx.login.login_req {loginkey}); returns the key. */
    public String requestPcLogin(long userId) {
        String key = state.randomHex(8);
        routes.askPcLogin(state.userById(userId), key);
        return key;
    }

    /** The feedback received, oldest first: as sent, with feedbackId, userID and files [{name, type, size}]. */
    public List<JsonObject> feedbacks() {
        List<JsonObject> out = new java.util.ArrayList<>();
        synchronized (state) {
            for (JsonObject fb : state.feedbacks.values()) {
                out.add(fb.deepCopy());
            }
        }
        return out;
    }

    /** The location points the user reported ({loc, ct, loctype}), oldest first. */
    public List<JsonObject> locationTrack(long userId) {
        return copyOf(state.tracks, userId);
    }

    /** The correction points the user reported ({loc, ct, loctype, ...}), oldest first. */
    public List<JsonObject> correctionTrack(long userId) {
        return copyOf(state.corrections, userId);
    }

    private List<JsonObject> copyOf(java.util.Map<Long, List<JsonObject>> tracks, long userId) {
        List<JsonObject> out = new java.util.ArrayList<>();
        synchronized (state) {
            List<JsonObject> track = tracks.get(userId);
            if (track != null) {
                for (JsonObject p : track) {
                    out.add(p.deepCopy());
                }
            }
        }
        return out;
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

    // ---- people, groups and address book (DirectoryState; served by SdkRoutes)

    /**
     * The user fromUserId asks toUserId to be friends, as /contact/add/friend would for them
     * (accepting toUserId's waiting request if there is one), with the pushes it causes.
     * Returns the desc: "ok" when they are now friends, "pending" otherwise.
     */
    public String requestFriend(long fromUserId, long toUserId, String comment) {
        StubState.User from = state.userById(fromUserId);
        StubState.User to = state.userById(toUserId);
        if (from == null || to == null) {
            throw new IllegalArgumentException("unknown user");
        }
        return new ContactRoutes(state, push).befriend(from, to, comment, null);
    }

    /** The ids of the user's friends, in the order they became friends. */
    public java.util.List<Long> contactsOf(long userId) {
        synchronized (state.directory) {
            return new java.util.ArrayList<>(state.directory.friendsOf(userId).keySet());
        }
    }

    /** The ids of the group's members, or null when there is no such live group. */
    public java.util.List<Long> groupMembers(String groupId) {
        synchronized (state.directory) {
            DirectoryState.Group g = state.directory.groups.get(groupId);
            return g == null || g.dismissed ? null : new java.util.ArrayList<>(g.members.keySet());
        }
    }

    /** The group's name, or null when there is no such live group. */
    public String groupName(String groupId) {
        synchronized (state.directory) {
            DirectoryState.Group g = state.directory.groups.get(groupId);
            return g == null || g.dismissed ? null : g.name;
        }
    }

    /** Makes a group of the owner and the members, on each one's saved list; returns its id. */
    public String addGroup(long ownerId, String name, List<Long> memberIds) {
        return new GroupRoutes(state, push).seed(ownerId, name, memberIds);
    }

    /**
     * Makes a system group of the owner (e.g. a service's 公证咨询), listed under every user's
     * sysgroups, who become its members, and open to all (attached without a password); returns
     * its id.
     */
    public String addSystemGroup(long ownerId, String name) {
        return new GroupRoutes(state, push).seedSystem(ownerId, name);
    }

    /** Turns the group's share id on, as /group/id/enable/share does; returns it. */
    public String shareGroup(String groupId) {
        GroupRoutes groups = new GroupRoutes(state, push);
        synchronized (state.directory) {
            DirectoryState.Group g = state.directory.groups.get(groupId);
            g.shareId = groups.newShareId();
            return g.shareId;
        }
    }

    /**
     * Registers a device (box) account with the sn as user name and its model, administered by
     * adminUserId (0: none yet) and used by userIds, each of them its contact. Returns its user id.
     */
    public long addDevice(String sn, String name, String model, long adminUserId, long... userIds) {
        StubState.User device = state.registerOrGet(sn, "box");
        synchronized (state) {
            device.name = name;
            device.nickName = name;
            device.model = model;
        }
        DirectoryState dir = state.directory;
        synchronized (dir) {
            if (adminUserId > 0) {
                dir.deviceAdmins.put(device.id, adminUserId);
                dir.link(device.id, adminUserId);
            }
            for (long id : userIds) {
                dir.setOf(dir.deviceUsers, device.id).add(id);
                dir.link(device.id, id);
            }
        }
        return device.id;
    }

    /**
     * The administrator or a user of the device invites inviteeId to use it, as
     * /contact/device/addbinders would for them, with the bind_todevice push.
     */
    public void inviteDeviceUser(long inviterId, long deviceId, long inviteeId, String comment) {
        try {
            DeviceRoutes devices = new DeviceRoutes(state, push);
            devices.invite(devices.user(inviterId), devices.user(deviceId),
                    java.util.Collections.singletonList(inviteeId), comment);
        } catch (SdkRoutes.Refused e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Holds a box order {order_seq, user, mobile, amount, order_time (ms), rec_address, rec_name,
     * rec_phone, express_name?, express_id?, devices:[{sn, model, name?, express_name?, ...}]},
     * served by /contact/fetch/order; each box is registered with no administrator (addDevice)
     * and its id added to its entry. /contact/fetch/devices hands the boxes to the caller.
     */
    public void addOrder(JsonObject order) {
        JsonObject o = order.deepCopy();
        for (com.google.gson.JsonElement e : o.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            String sn = SdkRoutes.optional(d, "sn", "");
            d.addProperty("id", addDevice(sn, SdkRoutes.optional(d, "name", sn), SdkRoutes.optional(d, "model", ""), 0));
        }
        synchronized (state.directory) {
            state.directory.orders.put(o.get("order_seq").getAsString(), o);
        }
    }

    /** Adds an address-book department ou under parentDn (null: a top department). */
    public void addDepartment(String dn, String ou, String parentDn) {
        addDepartment(dn, ou, parentDn, "");
    }

    /** Adds a department whose members /address2/query/detail gives the type ("CC": correction people). */
    public void addDepartment(String dn, String ou, String parentDn, String type) {
        state.directory.addDepartment(dn, ou, parentDn).type = type;
    }

    /** Puts a registered user into a department of the address book. */
    public void addDepartmentMember(String dn, long userId) {
        state.directory.addDepartmentMember(dn, userId);
    }

    /**
     * Adds an entry under parentDn to the area-server tree served by /industry2/query: an area
     * (objectClass "ORGANIZATIONALUNIT", with name and code; its dn is "ou=code,parentDn") or a
     * district's app ("APP": appName, appKey, serverInfo, type, ...). Returns the entry's dn.
     */
    public String addAreaEntry(String parentDn, String objectClass, JsonObject fields) {
        JsonObject e = fields.deepCopy();
        e.addProperty("objectClass", objectClass);
        if (!e.has("dn")) {
            e.addProperty("dn", "ou=" + (e.has("code") ? e.get("code") : e.get("appName")).getAsString() + "," + parentDn);
        }
        synchronized (state.directory) {
            java.util.List<JsonObject> list = state.directory.areaServers.get(parentDn);
            if (list == null) {
                list = new java.util.ArrayList<>();
                state.directory.areaServers.put(parentDn, list);
            }
            list.add(e);
        }
        return e.get("dn").getAsString();
    }

    /** Adds a law firm of the legal services (a department under o=legalservices); returns its dn. */
    public String addLawFirm(String name, String phone, String address) {
        DirectoryState dir = state.directory;
        String dn = "ou=" + name + "," + DirectoryState.LEGAL_SERVICES;
        synchronized (dir) {
            if (!dir.departments.containsKey(DirectoryState.LEGAL_SERVICES)) {
                dir.addDepartment(DirectoryState.LEGAL_SERVICES, "legalservices", null);
            }
            dir.addDepartment(dn, name, DirectoryState.LEGAL_SERVICES);
            JsonObject firm = new JsonObject();
            firm.addProperty("mobile", phone);
            firm.addProperty("address", address);
            dir.lawFirms.put(dn, firm);
        }
        return dn;
    }

    /** Registers a lawyer (sex 1 male, 0 female) as a member of the law firm; returns the user id. */
    public long addLawyer(String firmDn, String username, String name, int sex, String skill) {
        long id = addUser(username, name);
        StubState.User user = state.userById(id);
        synchronized (state) {
            user.sex = sex;
            user.profession = skill;
        }
        state.directory.addDepartmentMember(firmDn, id);
        return id;
    }

    /** Adds a history record of a kind ("mhistoryconf", "mhlawaid", ...) for the user. */
    public void addRecord(String kind, long userId, JsonObject record) {
        JsonObject r = record.deepCopy();
        r.addProperty("userID", String.valueOf(userId));
        synchronized (state.directory) {
            java.util.List<JsonObject> list = state.directory.records.get(kind);
            if (list == null) {
                list = new java.util.ArrayList<>();
                state.directory.records.put(kind, list);
            }
            list.add(r);
        }
    }

    /** The alarm or event reports accepted at path ("/dm/alarm", "/dm/event"), oldest first. */
    public List<JsonObject> dmReports(String path) {
        return routes.sdkRoutes.dmRoutes.reports(path);
    }

    // ---- conferences (ConfRoutes); the SIP far end is played by the caller of these

    /** The group's running conference id, or null. */
    public String conferenceOfGroup(String groupId) {
        return routes.confRoutes.conferenceOfGroup(groupId);
    }

    /** User ids of the members in the conference (their SIP leg is up), or null if it is not running. */
    public List<Long> membersInConference(String confId) {
        return routes.confRoutes.membersIn(confId);
    }

    /** The member's SIP leg into the conference is up (the far end answered / was answered). */
    public void memberConnected(String confId, long userId) {
        routes.confRoutes.memberConnected(confId, userId);
    }

    /** The member's SIP leg has ended; the conference ends when nobody is left in it. */
    public void memberHungUp(String confId, long userId) {
        routes.confRoutes.memberHungUp(confId, userId);
    }

    /**
     * The next call the backend places to the user after a call-me, as the SIP "from" address
     * ("\"confId\" <sip:confId@host>"), or null; each is taken once.
     */
    public String takeDial(long userId) {
        return routes.confRoutes.takeDial(userId);
    }

    /** Another member's client starts a conference for the group; returns its id, or null if refused. */
    public String startGroupConference(long creatorId, String groupId) {
        return routes.confRoutes.startGroupConference(creatorId, groupId);
    }

    /**
     * Reserves a meeting for the group at the time (ms), changeable by /mhschedule/mod/schedule and
     * listed by /mhschedule/latest/schedule; when it is due, its members get mx.schedule.conf.
     * Returns its schid.
     */
    public String addSchedule(String groupId, long meetingTime) {
        return routes.confRoutes.addSchedule(groupId, meetingTime);
    }

    /** The reserved meeting's time (ms), or null. */
    public Long scheduleTime(String schid) {
        return routes.confRoutes.scheduleTime(schid);
    }

    /** The reserved time of the conference is over: mx.schedule.stop goes to its members. */
    public void stopSchedule(String confId) {
        routes.confRoutes.stopSchedule(confId);
    }
}
