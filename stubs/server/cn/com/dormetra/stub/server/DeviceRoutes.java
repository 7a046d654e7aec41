/*
 * Stand-in for the app's backend (stubs/server): devices (boxes) among the contacts - their
 * administrator and users, sharing a device (addbinders, then acceptbind), becoming a user by
 * scanning (scanbind), removing users (unbind), handing the administration over (transfer), and
 * box orders (fetch/order shows one, fetch/devices makes the caller its boxes' administrator), with the mx.contact.* pushes (bind_todevice, newbinder, quitbinder,
 * device_transfer) these changes cause.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class DeviceRoutes extends SdkRoutes.Part {

    DeviceRoutes(StubState state, PushHub push) {
        super(state, push);
    }

    @Override
    MockResponse route(RecordedRequest request, HttpUrl url, String route) throws SdkRoutes.Refused {
        switch (route) {
            case "POST /contact/device/detail":
                return details(request);
            case "POST /contact/device/addbinders":
                return share(request);
            case "POST /contact/device/acceptbind":
                return join(request, true);
            case "POST /contact/device/scanbind":
                return join(request, false);
            case "POST /contact/device/unbind":
                return unbind(request);
            case "POST /contact/transfer/device":
                return transfer(request);
            case "POST /contact/fetch/devices":
                return fetchBoxes(request);
            case "POST /contact/fetch/order":
                return SdkRoutes.ok(order(request).deepCopy());
            default:
                return null;
        }
    }

    /** The held order of body.order_seq: {order_seq, user, mobile, amount, order_time, rec_*, devices}; 404 if none. */
    private JsonObject order(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        String seq = SdkRoutes.required(SdkRoutes.jsonBody(request), "order_seq");
        synchronized (dir) {
            JsonObject order = dir.orders.get(seq);
            if (order == null) {
                throw new SdkRoutes.Refused(404, "no order " + seq);
            }
            return order;
        }
    }

    /**
     * {order_seq}: the caller becomes the administrator and a contact of the order's boxes (403 when
     * another account fetched them already) -> {}.
     */
    private MockResponse fetchBoxes(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject order = order(request);
        synchronized (dir) {
            List<Long> boxes = new ArrayList<>();
            for (com.google.gson.JsonElement e : SdkRoutes.array(order, "devices")) {
                long box = ((JsonObject) e).get("id").getAsLong();
                Long admin = dir.deviceAdmins.get(box);
                if (admin != null && admin != me.id) {
                    throw new SdkRoutes.Refused(403, "the boxes of this order were fetched by " + admin);
                }
                boxes.add(box);
            }
            for (long box : boxes) {
                dir.deviceAdmins.put(box, me.id);
                dir.link(box, me.id);
            }
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /** The device of body.deviceid: 404 unless it is a TERMINAL account. */
    private StubState.User device(JsonObject body) throws SdkRoutes.Refused {
        StubState.User d = user(SdkRoutes.requiredId(body, "deviceid"));
        if (!"TERMINAL".equals(d.type)) {
            throw new SdkRoutes.Refused(404, d.id + " is not a device");
        }
        return d;
    }

    private JsonObject idAndNick(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        StubState.User u = state.userById(id);
        synchronized (state) {
            o.addProperty("nickname", u == null ? "" : u.nickName);
        }
        return o;
    }

    /** The administrator and users of the device. Call with dir locked. */
    private List<Long> holders(long device) {
        List<Long> out = new ArrayList<>();
        Long admin = dir.deviceAdmins.get(device);
        if (admin != null) {
            out.add(admin);
        }
        out.addAll(dir.setOf(dir.deviceUsers, device));
        return out;
    }

    /** {users:[ids]} -> {users:[{id, sn, admin:{id, nickname}, users:[{id, nickname}]}]} of the devices. */
    private MockResponse details(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonArray users = new JsonArray();
        for (long id : SdkRoutes.ids(SdkRoutes.array(SdkRoutes.jsonBody(request), "users"))) {
            StubState.User u = state.userById(id);
            if (u == null || !"TERMINAL".equals(u.type)) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.addProperty("id", u.id);
            d.addProperty("sn", u.username);
            JsonArray binders = new JsonArray();
            synchronized (dir) {
                Long admin = dir.deviceAdmins.get(u.id);
                if (admin != null) {
                    d.add("admin", idAndNick(admin));
                }
                for (long b : dir.setOf(dir.deviceUsers, u.id)) {
                    binders.add(idAndNick(b));
                }
            }
            d.add("users", binders);
            users.add(d);
        }
        JsonObject out = new JsonObject();
        out.add("users", users);
        return SdkRoutes.ok(out);
    }

    private JsonObject binderNotify(StubState.User who, StubState.User device) {
        JsonObject n = new JsonObject();
        n.addProperty("userid", who.id);
        synchronized (state) {
            n.addProperty("username", who.nickName);
            n.addProperty("devicename", device.nickName);
        }
        n.addProperty("deviceid", device.id);
        return n;
    }

    /**
     * {deviceid, contacts:[ids], comment}: the administrator or a user shares the device; each
     * contact is invited and gets bind_todevice {userid: caller, username, deviceid, devicename,
     * comment}.
     */
    private MockResponse share(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User device = device(body);
        List<Long> ids = SdkRoutes.ids(SdkRoutes.array(body, "contacts"));
        for (long id : ids) {
            user(id);
        }
        invite(me, device, ids, SdkRoutes.optional(body, "comment", ""));
        return SdkRoutes.ok(new JsonObject());
    }

    /** me, administrator or user of the device, invites the users ids (see share). */
    void invite(StubState.User me, StubState.User device, List<Long> ids, String comment) throws SdkRoutes.Refused {
        synchronized (dir) {
            if (!holders(device.id).contains(me.id)) {
                throw new SdkRoutes.Refused(403, me.id + " does not use " + device.id);
            }
            dir.setOf(dir.deviceInvites, device.id).addAll(ids);
        }
        JsonObject n = binderNotify(me, device);
        n.addProperty("comment", comment);
        for (long id : ids) {
            notify(id, "mx.contact.bind_todevice", n);
        }
    }

    /**
     * /contact/device/acceptbind {deviceid} (an invited user; 403 otherwise) or
     * /contact/device/scanbind {deviceid}: the caller becomes a user of the device and its
     * contact; the administrator and users get newbinder {userid, username, deviceid, devicename}.
     */
    private MockResponse join(RecordedRequest request, boolean invited) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        StubState.User device = device(SdkRoutes.jsonBody(request));
        List<Long> told;
        synchronized (dir) {
            if (invited && !dir.setOf(dir.deviceInvites, device.id).remove(me.id)) {
                throw new SdkRoutes.Refused(403, me.id + " is not invited to " + device.id);
            }
            if (holders(device.id).contains(me.id)) {
                return SdkRoutes.ok(new JsonObject());
            }
            dir.setOf(dir.deviceUsers, device.id).add(me.id);
            if (!dir.friendsOf(me.id).containsKey(device.id)) {
                dir.friendsOf(me.id).put(device.id, new DirectoryState.Link());
                dir.friendsOf(device.id).put(me.id, new DirectoryState.Link());
            }
            told = holders(device.id);
        }
        JsonObject n = binderNotify(me, device);
        for (long id : told) {
            notify(id, "mx.contact.newbinder", n);
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {deviceid, contacts:[ids]}: the administrator removes users, or a user removes itself; the
     * administrator, the users and the removed get quitbinder {..., removeby: caller}.
     */
    private MockResponse unbind(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User device = device(body);
        List<Long> ids = SdkRoutes.ids(SdkRoutes.array(body, "contacts"));
        Set<Long> told = new LinkedHashSet<>();
        synchronized (dir) {
            Long admin = dir.deviceAdmins.get(device.id);
            boolean self = ids.size() == 1 && ids.get(0) == me.id;
            if (!self && (admin == null || admin != me.id)) {
                throw new SdkRoutes.Refused(403, me.id + " is not the administrator of " + device.id);
            }
            told.addAll(holders(device.id));
            for (long id : ids) {
                if (!dir.setOf(dir.deviceUsers, device.id).remove(id)) {
                    throw new SdkRoutes.Refused(404, id + " does not use " + device.id);
                }
            }
        }
        for (long id : ids) {
            StubState.User u = state.userById(id);
            JsonObject n = binderNotify(u, device);
            n.addProperty("removeby", me.id);
            for (long to : told) {
                notify(to, "mx.contact.quitbinder", n);
            }
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {userid: new administrator, devices:[ids]}: the caller, administrator of every device, hands
     * them over (the old administrator stays a user); the new one gets device_transfer
     * {userid: caller, devices}.
     */
    private MockResponse transfer(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        StubState.User to = user(SdkRoutes.requiredId(body, "userid"));
        List<Long> devices = SdkRoutes.ids(SdkRoutes.array(body, "devices"));
        synchronized (dir) {
            for (long d : devices) {
                Long admin = dir.deviceAdmins.get(d);
                if (admin == null || admin != me.id) {
                    throw new SdkRoutes.Refused(403, me.id + " is not the administrator of " + d);
                }
            }
            for (long d : devices) {
                dir.deviceAdmins.put(d, to.id);
                dir.setOf(dir.deviceUsers, d).remove(to.id);
                dir.setOf(dir.deviceUsers, d).add(me.id);
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("userid", me.id);
        JsonArray list = new JsonArray();
        for (long d : devices) {
            list.add(d);
        }
        n.add("devices", list);
        notify(to.id, "mx.contact.device_transfer", n);
        return SdkRoutes.ok(new JsonObject());
    }
}
