/*
 * Stand-in for the app's backend (stubs/server): contacts. Friend requests and friendships
 * (/contact/add/friend both asks and accepts), removal, remarks and stars, contact details and
 * names, devices among the contacts, the user search, the IM account (tp_info) and the push
 * permission check, with the mx.contact.* pushes these changes cause.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class ContactRoutes extends SdkRoutes.Part {
    /*
     * Key salt and IV of the IM password, as OpenIMAdapter.decryptAccount gives them (local
     * literals there, so they cannot be read at run time): key = tp_userid + IM_KEY_SALT.
     */
    static final String IM_KEY_SALT = "KEY_SALT_PLACEHOLDER";
    static final String IM_IV = "AES_IV_PLACEHOLDER";

    ContactRoutes(StubState state, PushHub push) {
        super(state, push);
    }

    @Override
    MockResponse route(RecordedRequest request, HttpUrl url, String route) throws SdkRoutes.Refused {
        switch (route) {
            case "POST /contact/v2/list/contacts":
                return listContacts(request);
            case "POST /contact/v2/display/detail":
                return details(request);
            case "POST /contact/user/queryname":
                return names(request);
            case "POST /contact/add/friend":
                return addFriend(request);
            case "POST /contact/remove/friend":
                return removeFriend(request);
            case "POST /contact/mod/remark":
                return modifyLink(request, true);
            case "POST /contact/mod/star":
                return modifyLink(request, false);
            case "POST /contact/user/mod":
                return modifyUser(request);
            case "POST /contact/user/display":
                return imAccount(request);
            case "POST /contact/list/devices":
                return listDevices(request);
            case "POST /contact/control/device":
                return controlDevices(request);
            case "POST /mhuser/search/user":
                return search(request);
            case "POST /mhoper/authpub":
                return authPub(request);
            default:
                return null;
        }
    }

    /** The caller must be the "id" of the body (the client sends its own id). */
    private StubState.User self(RecordedRequest request, JsonObject body) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        if (requiredIdOf(body) != me.id) {
            throw new SdkRoutes.Refused(403, "id is not the caller");
        }
        return me;
    }

    private static long requiredIdOf(JsonObject body) throws SdkRoutes.Refused {
        return SdkRoutes.requiredId(body, "id");
    }

    /**
     * {id, flag} -> {contacts:[{id, remark, star:"true"/"false"}], appendings:[{id, action}],
     * flag}: the friends, then the requests waiting for the caller (action "add") and the peers
     * that removed the caller (action "break").
     */
    private MockResponse listContacts(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = self(request, SdkRoutes.jsonBody(request));
        JsonArray contacts = new JsonArray();
        JsonArray appendings = new JsonArray();
        synchronized (dir) {
            for (Map.Entry<Long, DirectoryState.Link> e : dir.friendsOf(me.id).entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", e.getKey());
                c.addProperty("remark", e.getValue().remark);
                c.addProperty("star", e.getValue().star ? "true" : "false");
                contacts.add(c);
            }
            for (long from : dir.setOf(dir.requestsTo, me.id)) {
                appendings.add(appending(from, "add"));
            }
            for (long from : dir.setOf(dir.removedBy, me.id)) {
                appendings.add(appending(from, "break"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("contacts", contacts);
        out.add("appendings", appendings);
        out.addProperty("flag", "n" + (contacts.size() * 1000 + appendings.size()));
        return SdkRoutes.ok(out);
    }

    private static JsonObject appending(long id, String action) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("action", action);
        return a;
    }

    /** {users:[{id, flag}]} -> {users:[detail]} for the ids that exist. */
    private MockResponse details(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonArray users = new JsonArray();
        for (long id : SdkRoutes.ids(SdkRoutes.array(SdkRoutes.jsonBody(request), "users"))) {
            StubState.User u = state.userById(id);
            if (u != null) {
                users.add(detail(u));
            }
        }
        JsonObject out = new JsonObject();
        out.add("users", users);
        return SdkRoutes.ok(out);
    }

    private JsonObject detail(StubState.User u) {
        JsonObject d = new JsonObject();
        synchronized (state) {
            d.addProperty("id", String.valueOf(u.id));
            d.addProperty("type", u.type);
            d.addProperty("name", u.name);
            d.addProperty("nickname", u.nickName);
            d.addProperty("tp_userid", imUserId(u.id));
            d.addProperty("sign", u.sign);
            d.addProperty("mobile", u.username);
            d.addProperty("phoneNumber", u.username);
            d.addProperty("mail", u.mail);
            d.addProperty("sex", u.sex);
            d.addProperty("organization", u.organization);
            d.addProperty("orgUnit", u.orgUnit);
            d.addProperty("profession", u.profession);
            d.addProperty("stateOrProvince", u.stateOrProvince);
            d.addProperty("flag", Integer.toHexString((u.name + "\n" + u.nickName + "\n" + u.sign).hashCode()));
        }
        return d;
    }

    /** {users:[ids]} -> {users:[{id, nickname}]}. */
    private MockResponse names(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonArray users = new JsonArray();
        for (long id : SdkRoutes.ids(SdkRoutes.array(SdkRoutes.jsonBody(request), "users"))) {
            StubState.User u = state.userById(id);
            if (u != null) {
                JsonObject n = new JsonObject();
                n.addProperty("id", u.id);
                synchronized (state) {
                    n.addProperty("nickname", u.nickName);
                }
                users.add(n);
            }
        }
        JsonObject out = new JsonObject();
        out.add("users", users);
        return SdkRoutes.ok(out);
    }

    /**
     * {id, contactid, usertype, type, nickname, contactnick, comment, addtype} -> {desc}. When the
     * contact already asked the caller (or they are friends) the two become friends: desc "ok",
     * the contact gets add_contact and the caller self_add_contact, both with desc "ok".
     * Otherwise the request waits for the contact: desc "pending", and the contact gets
     * add_contact with the comment.
     */
    private MockResponse addFriend(RecordedRequest request) throws SdkRoutes.Refused {
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User me = self(request, body);
        StubState.User peer = user(SdkRoutes.requiredId(body, "contactid"));
        if (peer.id == me.id) {
            throw new SdkRoutes.Refused(400, "cannot add oneself");
        }
        JsonObject out = new JsonObject();
        out.addProperty("desc", befriend(me, peer, SdkRoutes.optional(body, "comment", ""),
                SdkRoutes.optional(body, "addtype", null)));
        return SdkRoutes.ok(out);
    }

    /** The friend request of me to peer (accepting peer's if there is one); returns the desc. */
    String befriend(StubState.User me, StubState.User peer, String comment, String addtype) {
        String desc;
        synchronized (dir) {
            boolean accepting = dir.setOf(dir.requestsTo, me.id).remove(peer.id)
                    || dir.friendsOf(me.id).containsKey(peer.id) && dir.friendsOf(peer.id).containsKey(me.id);
            if (accepting) {
                if (!dir.friendsOf(me.id).containsKey(peer.id)) {
                    dir.friendsOf(me.id).put(peer.id, new DirectoryState.Link());
                }
                if (!dir.friendsOf(peer.id).containsKey(me.id)) {
                    dir.friendsOf(peer.id).put(me.id, new DirectoryState.Link());
                }
                dir.setOf(dir.requestsTo, peer.id).remove(me.id);
                dir.setOf(dir.removedBy, me.id).remove(peer.id);
                dir.setOf(dir.removedBy, peer.id).remove(me.id);
                desc = "ok";
            } else {
                dir.setOf(dir.requestsTo, peer.id).add(me.id);
                desc = "pending";
            }
        }
        notify(peer.id, "mx.contact.add_contact", addContactNotify(me, desc, comment, addtype));
        JsonObject self = addContactNotify(peer, desc, comment, null);
        self.remove("addtype");
        notify(me.id, "mx.contact.self_add_contact", self);
        return desc;
    }

    private JsonObject addContactNotify(StubState.User about, String desc, String comment, String addtype) {
        JsonObject n = new JsonObject();
        n.addProperty("userid", about.id);
        synchronized (state) {
            n.addProperty("nickname", about.nickName);
        }
        n.addProperty("usertype", about.type);
        n.addProperty("desc", desc);
        n.addProperty("comment", comment);
        n.addProperty("addtype", addtype);
        return n;
    }

    /**
     * {id, contactid}: ends the friendship (or the caller's waiting request to the contact). The
     * caller gets self_rmv_contact, the peer rmv_contact and sees the caller as a "break"
     * appending. 404 when there is neither.
     */
    private MockResponse removeFriend(RecordedRequest request) throws SdkRoutes.Refused {
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User me = self(request, body);
        long peer = SdkRoutes.requiredId(body, "contactid");
        boolean wasFriend;
        synchronized (dir) {
            wasFriend = dir.friendsOf(me.id).remove(peer) != null;
            boolean wasRequest = dir.setOf(dir.requestsTo, peer).remove(me.id);
            if (!wasFriend && !wasRequest) {
                throw new SdkRoutes.Refused(404, "no friendship with " + peer);
            }
            if (wasFriend) {
                dir.friendsOf(peer).remove(me.id);
                dir.setOf(dir.removedBy, peer).add(me.id);
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("userid", peer);
        notify(me.id, wasFriend ? "mx.contact.self_rmv_contact" : "mx.contact.self_rmv_appendings", n);
        if (wasFriend) {
            JsonObject p = new JsonObject();
            p.addProperty("userid", me.id);
            notify(peer, "mx.contact.rmv_contact", p);
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * /contact/mod/remark {id, contactid, remark} or /contact/mod/star {id, contactid,
     * star:"true"/"false"} on a friend of the caller (404 otherwise); the caller gets
     * self_mark_contact {userid, remark} or self_star_contact {userid, stared}.
     */
    private MockResponse modifyLink(RecordedRequest request, boolean remark) throws SdkRoutes.Refused {
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User me = self(request, body);
        long peer = SdkRoutes.requiredId(body, "contactid");
        JsonObject n = new JsonObject();
        n.addProperty("userid", peer);
        synchronized (dir) {
            DirectoryState.Link link = dir.friendsOf(me.id).get(peer);
            if (link == null) {
                throw new SdkRoutes.Refused(404, peer + " is not a contact");
            }
            if (remark) {
                link.remark = SdkRoutes.optional(body, "remark", "");
                n.addProperty("remark", link.remark);
            } else {
                link.star = "true".equalsIgnoreCase(SdkRoutes.required(body, "star"));
                n.addProperty("stared", link.star);
            }
        }
        notify(me.id, remark ? "mx.contact.self_mark_contact" : "mx.contact.self_star_contact", n);
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {id, user:{name, nickname}}: renames the caller or a device the caller has among its
     * contacts (403 otherwise); the user and its contacts get user_updated {userid, modby}.
     */
    private MockResponse modifyUser(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User target = user(requiredIdOf(body));
        List<Long> told = new ArrayList<>();
        synchronized (dir) {
            if (target.id != me.id && !("TERMINAL".equals(target.type)
                    && dir.friendsOf(me.id).containsKey(target.id))) {
                throw new SdkRoutes.Refused(403, "cannot modify " + target.id);
            }
            told.add(target.id);
            told.addAll(dir.friendsOf(target.id).keySet());
        }
        JsonObject in = SdkRoutes.object(body, "user");
        synchronized (state) {
            target.name = SdkRoutes.optional(in, "name", target.name);
            target.nickName = SdkRoutes.optional(in, "nickname", target.nickName);
        }
        for (long id : told) {
            JsonObject n = new JsonObject();
            n.addProperty("userid", target.id);
            n.addProperty("modby", me.id);
            notify(id, "mx.contact.user_updated", n);
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {id} (the caller) -> {tp_info:{tp_userid, tp_pass}}: the caller's IM account; tp_pass is
     * the password AES-encrypted as OpenIMAdapter decrypts it.
     */
    private MockResponse imAccount(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = self(request, SdkRoutes.jsonBody(request));
        String password;
        synchronized (dir) {
            password = dir.imPasswords.get(me.id);
            if (password == null) {
                password = Long.toHexString(Double.doubleToLongBits(Math.random()));
                dir.imPasswords.put(me.id, password);
            }
        }
        String userId = imUserId(me.id);
        JsonObject info = new JsonObject();
        info.addProperty("tp_userid", userId);
        info.addProperty("tp_pass", encryptImPassword(userId, password));
        JsonObject out = new JsonObject();
        out.add("tp_info", info);
        return SdkRoutes.ok(out);
    }

    static String imUserId(long userId) {
        return "im" + userId;
    }

    /** AES/CBC/PKCS5Padding, key and IV as cn.com.dormetra.util.AESUtil pads them; Base64. */
    static String encryptImPassword(String imUserId, String password) {
        try {
            byte[] key = (imUserId + IM_KEY_SALT).getBytes(StandardCharsets.UTF_8);
            key = Arrays.copyOf(key, key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32);
            byte[] iv = Arrays.copyOf(IM_IV.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * {id} -> {devices:[...], usedevices:[...]}: the boxes the caller administers, and those it is a
     * user of, each {id, name, nickname, sn, model, last_register (s, "" before its first login),
     * dcstatus} and, for a box of a held order, oid, rec_address, rec_name, rec_phone and
     * express_name, express_id.
     */
    private MockResponse listDevices(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = self(request, SdkRoutes.jsonBody(request));
        JsonArray devices = new JsonArray();
        JsonArray used = new JsonArray();
        synchronized (dir) {
            for (Map.Entry<Long, Long> e : dir.deviceAdmins.entrySet()) {
                if (e.getValue() == me.id) {
                    devices.add(device(e.getKey()));
                }
            }
            for (Map.Entry<Long, java.util.Set<Long>> e : dir.deviceUsers.entrySet()) {
                if (e.getValue().contains(me.id)) {
                    used.add(device(e.getKey()));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("devices", devices);
        out.add("usedevices", used);
        return SdkRoutes.ok(out);
    }

    /** One box of the device list. Call with dir locked. */
    private JsonObject device(long id) {
        StubState.User u = state.userById(id);
        JsonObject d = new JsonObject();
        for (JsonObject order : dir.orders.values()) {
            for (JsonElement e : SdkRoutes.array(order, "devices")) {
                if (((JsonObject) e).get("id").getAsLong() == id) {
                    d.addProperty("oid", SdkRoutes.optional(order, "order_seq", ""));
                    for (String key : new String[]{"rec_address", "rec_name", "rec_phone", "express_name", "express_id"}) {
                        d.addProperty(key, SdkRoutes.optional((JsonObject) e, key, SdkRoutes.optional(order, key, "")));
                    }
                }
            }
        }
        synchronized (state) {
            d.addProperty("id", u.id);
            d.addProperty("name", u.name);
            d.addProperty("nickname", u.nickName);
            d.addProperty("sn", u.username);
            d.addProperty("model", u.model);
            d.addProperty("last_register", u.lastLogin == 0 ? "" : String.valueOf(u.lastLogin / 1000));
            d.addProperty("dcstatus", u.dcstatus);
        }
        return d;
    }

    /**
     * [{deviceid, dcstatus}] -> {success:[{deviceid}], fail:[{deviceid, failcode}]}: the boxes the
     * caller administers keep the dcstatus sent ("UC" under control, "NC" not); others fail with
     * 1001 (not their administrator).
     */
    private MockResponse controlDevices(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonElement body = SdkRoutes.anyBody(request);
        JsonArray items = body instanceof JsonArray ? (JsonArray) body
                : SdkRoutes.array((JsonObject) body, "devices");
        JsonArray success = new JsonArray();
        JsonArray fail = new JsonArray();
        for (JsonElement e : items) {
            String id = e instanceof JsonObject ? SdkRoutes.optional((JsonObject) e, "deviceid", "") : "";
            Long admin;
            synchronized (dir) {
                admin = id.matches("\\d{1,18}") ? dir.deviceAdmins.get(Long.parseLong(id)) : null;
            }
            JsonObject r = new JsonObject();
            r.addProperty("deviceid", id);
            if (admin != null && admin == me.id) {
                StubState.User box = state.userById(Long.parseLong(id));
                synchronized (state) {
                    box.dcstatus = SdkRoutes.optional((JsonObject) e, "dcstatus", box.dcstatus);
                }
                success.add(r);
            } else {
                r.addProperty("failcode", "1001");
                fail.add(r);
            }
        }
        JsonObject out = new JsonObject();
        out.add("success", success);
        out.add("fail", fail);
        return SdkRoutes.ok(out);
    }

    /** {phoneNumber} -> {users:[{userid, nickName, type, sex, sign}]}; 404 when nobody has it. */
    private MockResponse search(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        String phone = SdkRoutes.required(SdkRoutes.jsonBody(request), "phoneNumber");
        StubState.User u = state.user(phone);
        if (u == null) {
            throw new SdkRoutes.Refused(404, "no user " + phone);
        }
        JsonObject found = new JsonObject();
        synchronized (state) {
            found.addProperty("userid", u.id);
            found.addProperty("nickName", u.nickName);
            found.addProperty("type", u.type);
            found.addProperty("sex", u.sex);
            found.addProperty("sign", u.sign);
        }
        JsonArray users = new JsonArray();
        users.add(found);
        JsonObject out = new JsonObject();
        out.add("users", users);
        return SdkRoutes.ok(out);
    }

    /**
     * {receivers:[ids], notify} -> {ret, msg, data:{legal_receivers:[ids]}}: the receivers the
     * caller may push to - its contacts and the members of its groups.
     */
    private MockResponse authPub(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonArray legal = new JsonArray();
        for (long id : SdkRoutes.ids(SdkRoutes.array(SdkRoutes.jsonBody(request), "receivers"))) {
            boolean ok;
            synchronized (dir) {
                ok = dir.friendsOf(me.id).containsKey(id);
                for (DirectoryState.Group g : dir.groups.values()) {
                    ok |= !g.dismissed && g.members.containsKey(me.id) && g.members.containsKey(id);
                }
            }
            if (ok) {
                legal.add(String.valueOf(id));
            }
        }
        JsonObject data = new JsonObject();
        data.add("legal_receivers", legal);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return SdkRoutes.ok(out);
    }
}
