/*
 * Stand-in for the app's backend (stubs/server): the conference API (/conf/..., /mhschedule/...)
 * and the mx.conf3.* / mx.schedule.* pushes its changes cause. Conferences are held here in
 * memory. The backend's SIP side is not here: a member's SIP leg is reported by whoever plays the
 * SIP far end (StubServer.memberConnected / memberHungUp), and a call-me is left as a dial for it
 * to pick up (StubServer.takeDial).
 */
package cn.com.dormetra.stub.server;

import static cn.com.dormetra.stub.server.SdkRoutes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class ConfRoutes {
    private final StubState state;
    private final PushHub push;

    /** Live conferences by id. */
    private final Map<String, Conf> confs = new LinkedHashMap<>();
    /** Schedules (reserved meetings) by schid. */
    private final Map<String, Schedule> schedules = new HashMap<>();
    /** Sends mx.schedule.conf when a schedule is due, and the pushes that follow a create's answer. */
    private final java.util.Timer timer = new java.util.Timer("schedules", true);
    /** How long after a create's answer its pushes go out. */
    private static final long ANSWER_FIRST_MS = 500;
    /** Per user: the SIP address the backend is dialling the user from (after a call-me). */
    private final Map<Long, List<String>> dials = new HashMap<>();
    private int nextConf = 1;
    private final String sipHost = "127.0.0.1";

    ConfRoutes(StubState state, PushHub push) {
        this.state = state;
        this.push = push;
    }

    static final class Member {
        final int mid;
        final long uid;
        String name;
        int role;
        String mbrType = "NORMAL";
        boolean mute;
        long tft;
        boolean online;
        int vs = 2;
        int v;
        String cause = "";
        long applyTs;

        Member(int mid, long uid, String name) {
            this.mid = mid;
            this.uid = uid;
            this.name = name;
        }
    }

    static final class Conf {
        final String id;
        final String gid;
        final long creator;
        int v = 1;
        boolean started = true;
        String mode = "FREE";
        Integer chair;
        Integer ppt;
        String videoSource;
        String opNumber;
        Integer takeAttendance;
        Long rollCalledTime;
        JsonObject controlInfo;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        int nextMid = 1;

        Conf(String id, String gid, long creator) {
            this.id = id;
            this.gid = gid;
            this.creator = creator;
        }
    }

    static final class Schedule {
        final String schid;
        final String gid;
        long meetingTime;
        String confId;

        Schedule(String schid, String gid, long meetingTime) {
            this.schid = schid;
            this.gid = gid;
            this.meetingTime = meetingTime;
        }
    }

    /** The answer to a conference request, or null when the path is not one of these routes. */
    MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> seg = url.pathSegments();
        String method = request.getMethod();
        try {
            if ("POST".equals(method) && "/mhschedule/mod/schedule".equals(url.encodedPath())) {
                return modifySchedule(auth(request), request);
            }
            if ("POST".equals(method) && "/mhschedule/latest/schedule".equals(url.encodedPath())) {
                auth(request);
                return latestSchedules(strings(jsonBody(request).get("field_values")));
            }
            if (seg.isEmpty() || !"conf".equals(seg.get(0)) || seg.size() < 2) {
                return null;
            }
            String head = seg.get(1);
            String tail = seg.size() > 2 ? String.join("/", seg.subList(2, seg.size())) : "";
            if ("POST".equals(method) && "createconf".equals(head) && "group".equals(tail)) {
                return createGroup(auth(request), request);
            }
            if ("POST".equals(method) && "createconf".equals(head) && "multi".equals(tail)) {
                return createMulti(auth(request), request);
            }
            if ("POST".equals(method) && "queryconf".equals(head) && tail.isEmpty()) {
                return queryConf(auth(request), request);
            }
            StubState.User user = auth(request).user;
            String route = method + " " + tail;
            if (tail.startsWith("members/mss/") && "POST".equals(method)) {
                return selectStreams(conf(head), request);
            }
            switch (route) {
                case "GET ":
                    return info(conf(head), url.queryParameterValues("param"));
                case "DELETE ":
                    return end(conf(head), user);
                case "POST members/join":
                    return join(conf(head), user, request);
                case "POST callme":
                    return callMe(conf(head), user);
                case "POST members/add":
                    return addMembers(conf(head), user, request);
                case "POST members/status":
                    return memberStatus(conf(head), user, request);
                case "POST callall":
                    return callAll(conf(head), user);
                case "POST members/kick":
                    return kick(conf(head), request);
                case "POST members/mute":
                    return mute(conf(head), request);
                case "POST members":
                    return membersById(conf(head), request);
                case "POST members/page":
                    return page(conf(head), request, false);
                case "POST rotation":
                    return page(conf(head), request, true);
                case "POST filters/online":
                    return onlineCount(conf(head), request);
                case "POST selfinfo":
                    return selfInfo(conf(head), user);
                case "POST member/quit":
                    return quit(conf(head), user);
                case "POST mbrstatus/subscription":
                    conf(head);
                    return json(200, new JsonObject());
                case "PUT aff":
                    return applyFloor(conf(head), user, request, "mx.conf3.afs");
                case "PUT aff/edu":
                    return applyFloor(conf(head), user, request, "mx.conf3.eduAfs");
                case "POST rollcall":
                    return rollCall(conf(head), request);
                case "POST ginfo":
                    return ginfo(conf(head), request);
                default:
                    return null;
            }
        } catch (Refused refused) {
            return refused.asMsg();
        }
    }

    // ---- create, query, join, end

    /**
     * POST /conf/createconf/group {gid, members?:[{uid,name}], opNumber?, ...}: a conference for the
     * group's members and the caller, or the running one's refusal (409). The caller's member is
     * added (not yet online: that is its SIP leg); after the answer the others get
     * mx.conf3.invite, all get mx.conf3.startconf.
     */
    private MockResponse createGroup(StubState.Session session, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        String gid = required(body, "gid");
        Conf conf;
        synchronized (this) {
            List<Long> uids = groupMembers(gid);
            if (uids == null) {
                throw new Refused(404, "no such group: " + gid);
            }
            if (!uids.contains(session.user.id)) {
                throw new Refused(403, "not a member of group " + gid);
            }
            if (!mayStart(gid, session.user.id)) {
                throw new Refused(403, "only the owner of group " + gid + " starts its conferences");
            }
            if (confOfGroup(gid) != null) {
                throw new Refused(409, "group " + gid + " is already in a conference");
            }
            conf = newConf(gid, session.user, string(body, "opNumber"));
            for (long uid : uids) {
                memberOf(conf, uid, null);
            }
            addListed(conf, body.get("members"));
        }
        return started(conf, session.user);
    }

    /** POST /conf/createconf/multi {vs, onlyself, members:[{uid,name}]}: a conference of the listed users. */
    private MockResponse createMulti(StubState.Session session, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        if (!(body.get("members") instanceof JsonArray)) {
            throw new Refused(400, "members required");
        }
        Conf conf;
        synchronized (this) {
            conf = newConf("", session.user, null);
            addListed(conf, body.get("members"));
        }
        return started(conf, session.user);
    }

    private Conf newConf(String gid, StubState.User creator, String opNumber) {
        Conf conf = new Conf("conf" + nextConf++, gid, creator.id);
        conf.opNumber = opNumber;
        Member me = memberOf(conf, creator.id, creator.name);
        me.role = 1;
        conf.chair = me.mid;
        confs.put(conf.id, conf);
        return conf;
    }

    private void addListed(Conf conf, JsonElement members) {
        if (members instanceof JsonArray) {
            for (JsonElement e : (JsonArray) members) {
                if (e.isJsonObject()) {
                    Long uid = longOf(e.getAsJsonObject(), "uid");
                    if (uid != null) {
                        memberOf(conf, uid, string(e.getAsJsonObject(), "name"));
                    }
                }
            }
        }
    }

    /**
     * Answers the creator; the pushes of the start (announce) follow the answer, which MockWebServer
     * writes once this returns: the creator's client knows the conference only from the answer
     * and drops a start push of a conference it does not know yet.
     */
    private MockResponse started(final Conf conf, final StubState.User creator) {
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                announce(conf, creator);
            }
        }, ANSWER_FIRST_MS);
        return json(200, answerOf(conf));
    }

    /** Pushes the start to all members and invites the others, unless it has ended meanwhile. */
    private void announce(Conf conf, StubState.User creator) {
        List<Long> others = new ArrayList<>();
        JsonObject ginfo;
        synchronized (this) {
            if (confs.get(conf.id) != conf) {
                return;
            }
            ginfo = ginfoOf(conf);
            for (Member m : conf.members.values()) {
                if (m.uid != creator.id) {
                    others.add(m.uid);
                }
            }
        }
        toMembers(conf, "mx.conf3.startconf", ginfo);
        for (long uid : others) {
            invite(conf, uid, creator.id, false);
        }
    }

    /** POST /conf/queryconf [gid...] -> {gid: confId} for each group with a running conference. */
    private MockResponse queryConf(StubState.Session session, RecordedRequest request) throws Refused {
        JsonElement body = anyBody(request);
        if (!(body instanceof JsonArray)) {
            throw new Refused(400, "array of group ids required");
        }
        JsonObject out = new JsonObject();
        synchronized (this) {
            for (JsonElement e : (JsonArray) body) {
                Conf conf = e.isJsonPrimitive() ? confOfGroup(e.getAsString()) : null;
                if (conf != null) {
                    out.addProperty(e.getAsString(), conf.id);
                }
            }
        }
        return json(200, out);
    }

    /** POST /conf/{id}/members/join {uid, name, mbrType, vs}: the caller becomes (or stays) a member. */
    private MockResponse join(Conf conf, StubState.User user, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        Long uid = longOf(body, "uid");
        if (uid == null || uid != user.id) {
            throw new Refused(403, "uid must be the caller");
        }
        Member m;
        synchronized (this) {
            List<Long> uids = conf.gid.isEmpty() ? null : groupMembers(conf.gid);
            if (uids != null && !uids.contains(user.id) && memberByUid(conf, user.id) == null) {
                throw new Refused(403, "not a member of group " + conf.gid);
            }
            m = memberOf(conf, user.id, string(body, "name"));
            String mbrType = string(body, "mbrType");
            if (mbrType != null && !mbrType.isEmpty()) {
                m.mbrType = mbrType;
            }
            Integer vs = intOf(body, "vs");
            if (vs != null) {
                m.vs = vs;
            }
            m.v = ++conf.v;
        }
        memberChanged(conf, m);
        return json(200, answerOf(conf));
    }

    /** DELETE /conf/{id}: ends the conference for everyone (chair or creator only). */
    private MockResponse end(Conf conf, StubState.User user) throws Refused {
        synchronized (this) {
            Member m = memberByUid(conf, user.id);
            if (user.id != conf.creator && (m == null || conf.chair == null || conf.chair != m.mid)) {
                throw new Refused(403, "only the chair ends a conference");
            }
        }
        endConf(conf);
        return json(200, new JsonObject());
    }

    /** Marks the conference ended, removes it and pushes mx.conf3.endconf to its members. */
    private void endConf(Conf conf) {
        JsonObject ginfo;
        synchronized (this) {
            if (confs.remove(conf.id) == null) {
                return;
            }
            conf.started = false;
            conf.v++;
            for (Member m : conf.members.values()) {
                m.online = false;
            }
            for (Schedule s : schedules.values()) {
                if (conf.id.equals(s.confId)) {
                    s.confId = null;
                }
            }
            ginfo = ginfoOf(conf);
        }
        toMembers(conf, "mx.conf3.endconf", ginfo);
    }

    /** GET /conf/{id}?param=GENERAL|MEMBERS|SPS|AFS (none: all) -> {ginfo, members{id,v,set}, sps, afs}. */
    private MockResponse info(Conf conf, List<String> params) {
        boolean all = params.isEmpty();
        JsonObject out = new JsonObject();
        synchronized (this) {
            if (all || params.contains("GENERAL")) {
                out.add("ginfo", ginfoOf(conf));
            }
            if (all || params.contains("MEMBERS")) {
                JsonObject members = new JsonObject();
                members.addProperty("id", conf.id);
                members.addProperty("v", conf.v);
                JsonArray set = new JsonArray();
                for (Member m : conf.members.values()) {
                    set.add(m.mid);
                }
                members.add("set", set);
                out.add("members", members);
            }
            if (all || params.contains("SPS")) {
                JsonObject sps = new JsonObject();
                sps.addProperty("id", conf.id);
                sps.add("speakers", new JsonArray());
                out.add("sps", sps);
            }
            if (all || params.contains("AFS")) {
                out.add("afs", afsOf(conf));
            }
        }
        return json(200, out);
    }

    // ---- calling members

    /**
     * POST /conf/{id}/callme {device, mbrType}: the backend dials the caller into the conference;
     * the dial is left for the SIP far end (StubServer.takeDial).
     */
    private MockResponse callMe(Conf conf, StubState.User user) throws Refused {
        synchronized (this) {
            if (memberByUid(conf, user.id) == null) {
                throw new Refused(403, "not invited to " + conf.id);
            }
            List<String> list = dials.get(user.id);
            if (list == null) {
                list = new ArrayList<>();
                dials.put(user.id, list);
            }
            list.add("\"" + conf.id + "\" <sip:" + conf.id + "@" + sipHost + ">");
        }
        return json(200, new JsonObject());
    }

    /** POST /conf/{id}/members/add [{uid, name, required}]: adds the users and invites them. */
    private MockResponse addMembers(Conf conf, StubState.User user, RecordedRequest request) throws Refused {
        JsonElement body = anyBody(request);
        if (!(body instanceof JsonArray)) {
            throw new Refused(400, "array of members required");
        }
        List<Member> added = new ArrayList<>();
        List<Boolean> required = new ArrayList<>();
        synchronized (this) {
            for (JsonElement e : (JsonArray) body) {
                Long uid = e.isJsonObject() ? longOf(e.getAsJsonObject(), "uid") : null;
                if (uid != null) {
                    Member m = memberOf(conf, uid, string(e.getAsJsonObject(), "name"));
                    m.v = ++conf.v;
                    added.add(m);
                    Boolean req = boolOf(e.getAsJsonObject(), "required");
                    required.add(req != null && req);
                }
            }
        }
        // The new total goes out before the members, whose push has the page redraw its count.
        countsChanged(conf);
        for (int i = 0; i < added.size(); i++) {
            memberChanged(conf, added.get(i));
            invite(conf, added.get(i).uid, user.id, required.get(i));
        }
        return json(200, new JsonObject());
    }

    /**
     * POST /conf/{id}/members/status [{mid, ol?, vs?, role?, mbrType?}]: ol true calls an offline
     * member (invite), ol false hangs it up; the other fields are set. Each change is pushed.
     */
    private MockResponse memberStatus(Conf conf, StubState.User user, RecordedRequest request) throws Refused {
        List<Member> changed = new ArrayList<>();
        List<Long> call = new ArrayList<>();
        synchronized (this) {
            for (JsonObject o : objects(anyBody(request))) {
                Member m = memberById(conf, o);
                Boolean ol = boolOf(o, "ol");
                if (ol != null) {
                    if (ol && !m.online) {
                        call.add(m.uid);
                    } else if (!ol && m.online) {
                        m.online = false;
                        m.cause = "KICKED";
                    }
                }
                Integer vs = intOf(o, "vs");
                if (vs != null) {
                    m.vs = vs;
                }
                Integer role = intOf(o, "role");
                if (role != null) {
                    m.role = role;
                }
                String mbrType = string(o, "mbrType");
                if (mbrType != null) {
                    m.mbrType = mbrType;
                }
                m.v = ++conf.v;
                changed.add(m);
            }
        }
        for (Member m : changed) {
            memberChanged(conf, m);
        }
        for (long uid : call) {
            invite(conf, uid, user.id, false);
        }
        return json(200, new JsonObject());
    }

    /** POST /conf/{id}/callall {required}: invites every member that is not in the conference. */
    private MockResponse callAll(Conf conf, StubState.User user) {
        List<Long> call = new ArrayList<>();
        synchronized (this) {
            for (Member m : conf.members.values()) {
                if (!m.online && m.uid != user.id) {
                    call.add(m.uid);
                }
            }
        }
        for (long uid : call) {
            invite(conf, uid, user.id, false);
        }
        return json(200, new JsonObject());
    }

    /** POST /conf/{id}/members/kick [mid]: the members leave the conference (cause KICKED). */
    private MockResponse kick(Conf conf, RecordedRequest request) throws Refused {
        JsonElement body = anyBody(request);
        if (!(body instanceof JsonArray)) {
            throw new Refused(400, "array of member ids required");
        }
        List<Member> changed = new ArrayList<>();
        synchronized (this) {
            for (JsonElement e : (JsonArray) body) {
                Member m = e.isJsonPrimitive() ? conf.members.get(e.getAsInt()) : null;
                if (m == null) {
                    throw new Refused(404, "no member " + e);
                }
                m.online = false;
                m.cause = "KICKED";
                m.v = ++conf.v;
                changed.add(m);
            }
        }
        for (Member m : changed) {
            memberChanged(conf, m);
        }
        return json(200, new JsonObject());
    }

    /** POST /conf/{id}/members/mute [{mid, mute}]. */
    private MockResponse mute(Conf conf, RecordedRequest request) throws Refused {
        List<Member> changed = new ArrayList<>();
        synchronized (this) {
            for (JsonObject o : objects(anyBody(request))) {
                Member m = memberById(conf, o);
                Boolean mute = boolOf(o, "mute");
                if (mute != null) {
                    m.mute = mute;
                    m.tft = mute ? 0 : System.currentTimeMillis();
                }
                m.v = ++conf.v;
                changed.add(m);
            }
        }
        for (Member m : changed) {
            memberChanged(conf, m);
        }
        return json(200, new JsonObject());
    }

    /** POST /conf/{id}/member/quit {mid}: the caller leaves. */
    private MockResponse quit(Conf conf, StubState.User user) throws Refused {
        Member m;
        synchronized (this) {
            m = memberByUid(conf, user.id);
            if (m == null) {
                throw new Refused(404, "not a member");
            }
            m.online = false;
            m.cause = "NORMAL_CLEARING";
            m.v = ++conf.v;
        }
        memberChanged(conf, m);
        return json(200, new JsonObject());
    }

    // ---- member queries

    /** POST /conf/{id}/members {mids, uids} -> {members:[...]} of those ids. */
    private MockResponse membersById(Conf conf, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        Set<String> mids = strings(body.get("mids"));
        Set<String> uids = strings(body.get("uids"));
        JsonArray members = new JsonArray();
        synchronized (this) {
            for (Member m : conf.members.values()) {
                if (mids.contains(String.valueOf(m.mid)) || uids.contains(String.valueOf(m.uid))) {
                    members.add(memberJson(conf, m));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("members", members);
        return json(200, out);
    }

    /**
     * POST /conf/{id}/members/page {mid, v, page, cnt, pagecnt, filters, locks}: pagecnt members
     * from index page (0-based), those in the conference first, then the others, each by member id;
     * -> {v, total, members}. The rotation (poll) takes cnt members from seq on and adds nextseq.
     */
    private MockResponse page(Conf conf, RecordedRequest request, boolean rotation) throws Refused {
        JsonObject body = jsonBody(request);
        JsonArray members = new JsonArray();
        JsonObject out = new JsonObject();
        synchronized (this) {
            List<Member> ordered = new ArrayList<>();
            for (Member m : conf.members.values()) {
                if (m.online) {
                    ordered.add(m);
                }
            }
            for (Member m : conf.members.values()) {
                if (!m.online) {
                    ordered.add(m);
                }
            }
            int from = Math.max(0, optInt(body, rotation ? "seq" : "page", 0));
            int count = Math.max(0, optInt(body, rotation ? "cnt" : "pagecnt", ordered.size()));
            int to = Math.min(ordered.size(), from + count);
            for (int i = from; i < to; i++) {
                members.add(memberJson(conf, ordered.get(i)));
            }
            out.addProperty("v", conf.v);
            out.addProperty("total", ordered.size());
            if (rotation) {
                out.addProperty("nextseq", to >= ordered.size() ? 0 : to);
            }
        }
        out.add("members", members);
        return json(200, out);
    }

    /** POST /conf/{id}/filters/online {mids, uids} -> {cnt}: members in the conference among those (none given: all). */
    private MockResponse onlineCount(Conf conf, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        Set<String> mids = strings(body.get("mids"));
        Set<String> uids = strings(body.get("uids"));
        int cnt = 0;
        synchronized (this) {
            for (Member m : conf.members.values()) {
                boolean asked = mids.isEmpty() && uids.isEmpty()
                        || mids.contains(String.valueOf(m.mid)) || uids.contains(String.valueOf(m.uid));
                if (asked && m.online) {
                    cnt++;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("cnt", cnt);
        return json(200, out);
    }

    /** POST /conf/{id}/selfinfo {} -> the caller's member. */
    private MockResponse selfInfo(Conf conf, StubState.User user) throws Refused {
        synchronized (this) {
            Member m = memberByUid(conf, user.id);
            if (m == null) {
                throw new Refused(404, "not a member");
            }
            return json(200, memberJson(conf, m));
        }
    }

    // ---- control and layout

    /** POST /conf/{id}/members/mss/{mid} {mss, v}: the stream selection is taken -> {ret:0, v}. */
    private MockResponse selectStreams(Conf conf, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("v", optInt(body, "v", 0));
        return json(200, out);
    }

    /** PUT /conf/{id}/aff(/edu) {applyFloor}: raises or lowers the caller's hand; the list is pushed. */
    private MockResponse applyFloor(Conf conf, StubState.User user, RecordedRequest request, String pushName)
            throws Refused {
        JsonObject body = jsonBody(request);
        Boolean apply = boolOf(body, "applyFloor");
        if (apply == null) {
            throw new Refused(400, "applyFloor required");
        }
        JsonObject afs;
        synchronized (this) {
            Member m = memberByUid(conf, user.id);
            if (m == null) {
                throw new Refused(404, "not a member");
            }
            m.applyTs = apply ? System.currentTimeMillis() : 0;
            conf.v++;
            afs = afsOf(conf);
        }
        toMembers(conf, pushName, afs);
        return json(200, new JsonObject());
    }

    /** POST /conf/{id}/rollcall {mids}: the first listed member is called on (ginfo takeAttendance). */
    private MockResponse rollCall(Conf conf, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        JsonObject ginfo;
        synchronized (this) {
            Set<String> mids = strings(body.get("mids"));
            conf.takeAttendance = mids.isEmpty() ? null : Integer.valueOf(mids.iterator().next());
            conf.rollCalledTime = System.currentTimeMillis();
            conf.v++;
            ginfo = ginfoOf(conf);
        }
        toMembers(conf, "mx.conf3.ginfo", ginfo);
        return json(200, new JsonObject());
    }

    /**
     * POST /conf/{id}/ginfo {mode | ppt | videoSource | timeout | controlInfo}: sets the
     * conference's settings and pushes mx.conf3.ginfo; a controlInfo (layout command) is pushed as
     * mx.conf3.layout {confid, controlInfo}.
     */
    private MockResponse ginfo(Conf conf, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        JsonObject ginfo;
        JsonObject layout = null;
        synchronized (this) {
            String mode = string(body, "mode");
            if (mode != null) {
                conf.mode = mode;
            }
            Boolean ppt = boolOf(body, "ppt");
            if (ppt != null) {
                conf.ppt = ppt ? conf.chair : null;
            }
            String videoSource = string(body, "videoSource");
            if (videoSource != null) {
                conf.videoSource = videoSource;
            }
            if (body.get("controlInfo") instanceof JsonObject) {
                conf.controlInfo = body.getAsJsonObject("controlInfo");
                layout = new JsonObject();
                layout.addProperty("confid", conf.id);
                layout.add("controlInfo", conf.controlInfo.deepCopy());
            }
            conf.v++;
            ginfo = ginfoOf(conf);
        }
        toMembers(conf, "mx.conf3.ginfo", ginfo);
        if (layout != null) {
            toMembers(conf, "mx.conf3.layout", layout);
        }
        return json(200, new JsonObject());
    }

    // ---- schedules

    /** POST /mhschedule/mod/schedule {schid, meetingtime}: moves a reserved meeting. */
    private MockResponse modifySchedule(StubState.Session session, RecordedRequest request) throws Refused {
        JsonObject body = jsonBody(request);
        String schid = required(body, "schid");
        Long time = longOf(body, "meetingtime");
        if (time == null) {
            throw new Refused(400, "meetingtime required");
        }
        synchronized (this) {
            Schedule s = schedules.get(schid);
            if (s == null) {
                throw new Refused(404, "no schedule " + schid);
            }
            s.meetingTime = time;
            dueAt(s);
        }
        return json(200, new JsonObject());
    }

    /**
     * {field_name:"groupid", field_values:[gid]} -> {data:[{groupid, schid, title, meetingtime
     * (seconds)}]}: the reserved meetings of those groups, the soonest first.
     */
    private synchronized MockResponse latestSchedules(Set<String> gids) {
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : schedules.values()) {
            if (gids.contains(s.gid)) {
                list.add(s);
            }
        }
        list.sort((a, b) -> Long.compare(a.meetingTime, b.meetingTime));
        JsonArray data = new JsonArray();
        for (Schedule s : list) {
            data.add(scheduleJson(s));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return json(200, out);
    }

    private JsonObject scheduleJson(Schedule s) {
        JsonObject o = new JsonObject();
        o.addProperty("groupid", s.gid);
        o.addProperty("schid", s.schid);
        DirectoryState d = state.directory;
        synchronized (d) {
            DirectoryState.Group g = d.groups.get(s.gid);
            o.addProperty("title", g == null ? "" : g.name);
        }
        o.addProperty("meetingtime", s.meetingTime / 1000);
        return o;
    }

    /** When the meeting's time comes (unless it was moved), mx.schedule.conf goes to the group's members. */
    private void dueAt(final Schedule s) {
        final long time = s.meetingTime;
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                List<Long> uids;
                JsonObject conf;
                synchronized (ConfRoutes.this) {
                    uids = s.meetingTime == time && schedules.get(s.schid) == s ? groupMembers(s.gid) : null;
                    conf = scheduleJson(s);
                }
                for (long uid : uids == null ? new ArrayList<Long>() : uids) {
                    push.notifyUser(uid, "mx.schedule.conf", conf, null);
                }
            }
        }, new java.util.Date(time));
    }

    // ---- what StubServer offers the SIP far end and tests

    /** The next dial the backend owes this user (SIP "from" address, display name = conference id), or null. */
    synchronized String takeDial(long uid) {
        List<String> list = dials.get(uid);
        return list == null || list.isEmpty() ? null : list.remove(0);
    }

    /** The user's SIP leg into the conference is up: the member is in the conference. */
    void memberConnected(String confId, long uid) {
        Member m;
        Conf conf;
        synchronized (this) {
            conf = confs.get(confId);
            m = conf == null ? null : memberByUid(conf, uid);
            if (m == null) {
                return;
            }
            m.online = true;
            m.cause = "";
            m.v = ++conf.v;
        }
        memberChanged(conf, m);
        countsChanged(conf);
    }

    /** The user's SIP leg has ended: the member leaves; the conference ends when nobody is left in it. */
    void memberHungUp(String confId, long uid) {
        Member m;
        Conf conf;
        boolean empty = true;
        synchronized (this) {
            conf = confs.get(confId);
            m = conf == null ? null : memberByUid(conf, uid);
            if (m == null) {
                return;
            }
            m.online = false;
            m.cause = "NORMAL_CLEARING";
            m.v = ++conf.v;
            for (Member o : conf.members.values()) {
                empty &= !o.online;
            }
        }
        memberChanged(conf, m);
        countsChanged(conf);
        if (empty) {
            endConf(conf);
        }
    }

    /** Another member's client starts a conference for the group (as createconf/group). */
    String startGroupConference(long creatorId, String gid) {
        StubState.User creator = state.userById(creatorId);
        Conf conf;
        synchronized (this) {
            List<Long> uids = groupMembers(gid);
            if (creator == null || uids == null || !uids.contains(creatorId) || !mayStart(gid, creatorId)
                    || confOfGroup(gid) != null) {
                return null;
            }
            conf = newConf(gid, creator, null);
            for (long uid : uids) {
                memberOf(conf, uid, null);
            }
        }
        announce(conf, creator);
        return conf.id;
    }

    synchronized String conferenceOfGroup(String gid) {
        Conf conf = confOfGroup(gid);
        return conf == null ? null : conf.id;
    }

    /** User ids of the members in the conference (online), or null if it is not running. */
    synchronized List<Long> membersIn(String confId) {
        Conf conf = confs.get(confId);
        if (conf == null) {
            return null;
        }
        List<Long> in = new ArrayList<>();
        for (Member m : conf.members.values()) {
            if (m.online) {
                in.add(m.uid);
            }
        }
        return in;
    }

    /** Reserves a meeting for the group at the time (ms); returns its schid. */
    synchronized String addSchedule(String gid, long meetingTime) {
        Schedule s = new Schedule("sch" + (schedules.size() + 1), gid, meetingTime);
        schedules.put(s.schid, s);
        dueAt(s);
        return s.schid;
    }

    synchronized Long scheduleTime(String schid) {
        Schedule s = schedules.get(schid);
        return s == null ? null : s.meetingTime;
    }

    /** The reserved meeting's time is over: mx.schedule.stop {confid} goes to the conference's members. */
    void stopSchedule(String confId) {
        Conf conf;
        synchronized (this) {
            conf = confs.get(confId);
        }
        if (conf != null) {
            JsonObject stop = new JsonObject();
            stop.addProperty("confid", confId);
            toMembers(conf, "mx.schedule.stop", stop);
        }
    }

    // ---- pushes

    private void invite(Conf conf, long uid, long inviter, boolean required) {
        JsonObject invite = new JsonObject();
        invite.addProperty("id", conf.id);
        invite.addProperty("gid", conf.gid);
        invite.addProperty("inviter", String.valueOf(inviter));
        invite.addProperty("required", required);
        push.notifyBody(uid, null, "mx.conf3.invite", invite, String.valueOf(inviter));
    }

    private void memberChanged(Conf conf, Member m) {
        JsonObject member;
        synchronized (this) {
            member = memberJson(conf, m);
        }
        toMembers(conf, "mx.conf3.member", member);
    }

    /** The conference info holds the members' counts (olTotal, total): pushed when a member is added, joins or leaves. */
    private void countsChanged(Conf conf) {
        JsonObject ginfo;
        synchronized (this) {
            ginfo = ginfoOf(conf);
        }
        toMembers(conf, "mx.conf3.ginfo", ginfo);
    }

    /** Sends the push to every member: on its push socket for this conference if it has one, else on its default one. */
    private void toMembers(Conf conf, String name, JsonObject fields) {
        List<Long> uids = new ArrayList<>();
        synchronized (this) {
            for (Member m : conf.members.values()) {
                uids.add(m.uid);
            }
        }
        for (long uid : uids) {
            push.notifyBody(uid, conf.id, name, fields, null);
        }
    }

    // ---- state helpers (callers hold the lock)

    /** The group's member ids (DirectoryState), or null when there is no such group. */
    private List<Long> groupMembers(String gid) {
        DirectoryState d = state.directory;
        synchronized (d) {
            DirectoryState.Group g = d.groups.get(gid);
            return g == null || g.dismissed ? null : new ArrayList<>(g.members.keySet());
        }
    }

    /** Conference authority "UC": only the group's owner starts a conference; otherwise any member. */
    private boolean mayStart(String gid, long uid) {
        DirectoryState d = state.directory;
        synchronized (d) {
            DirectoryState.Group g = d.groups.get(gid);
            return g != null && (!"UC".equals(g.confauth) || g.owner == uid);
        }
    }

    private Conf confOfGroup(String gid) {
        for (Conf conf : confs.values()) {
            if (conf.gid.equals(gid) && conf.started) {
                return conf;
            }
        }
        return null;
    }

    private synchronized Conf conf(String id) throws Refused {
        Conf conf = confs.get(id);
        if (conf == null) {
            throw new Refused(404, "no conference " + id);
        }
        return conf;
    }

    private Member memberOf(Conf conf, long uid, String name) {
        Member m = memberByUid(conf, uid);
        if (m == null) {
            StubState.User user = state.userById(uid);
            m = new Member(conf.nextMid++, uid, name != null ? name : user != null ? user.name : "");
            conf.members.put(m.mid, m);
        } else if (name != null && !name.isEmpty()) {
            m.name = name;
        }
        return m;
    }

    private static Member memberByUid(Conf conf, long uid) {
        for (Member m : conf.members.values()) {
            if (m.uid == uid) {
                return m;
            }
        }
        return null;
    }

    private static Member memberById(Conf conf, JsonObject o) throws Refused {
        Integer mid = intOf(o, "mid");
        Member m = mid == null ? null : conf.members.get(mid);
        if (m == null) {
            throw new Refused(404, "no member " + mid);
        }
        return m;
    }

    private JsonObject answerOf(Conf conf) {
        JsonObject out = new JsonObject();
        synchronized (this) {
            out.addProperty("id", conf.id);
            out.addProperty("mode", conf.mode);
            out.addProperty("mbrmode", "NORMAL");
            out.addProperty("rtmpuri", "");
            out.addProperty("uri", "sip:" + conf.id + "@" + sipHost);
            out.addProperty("asstcode", "");
            out.addProperty("hicap", true);
        }
        return out;
    }

    private JsonObject ginfoOf(Conf conf) {
        JsonObject g = new JsonObject();
        g.addProperty("id", conf.id);
        g.addProperty("v", conf.v);
        g.addProperty("gid", conf.gid);
        g.addProperty("start", conf.started);
        g.addProperty("mode", conf.mode);
        g.addProperty("hicap", true);
        g.addProperty("uri", "sip:" + conf.id + "@" + sipHost);
        g.addProperty("inviter", conf.creator);
        if (conf.chair != null) {
            g.addProperty("chair", conf.chair);
        }
        if (conf.ppt != null) {
            g.addProperty("ppt", conf.ppt);
        }
        if (conf.videoSource != null) {
            g.addProperty("videoSource", conf.videoSource);
        }
        if (conf.opNumber != null) {
            g.addProperty("opNumber", conf.opNumber);
        }
        if (conf.takeAttendance != null) {
            g.addProperty("takeAttendance", conf.takeAttendance);
            g.addProperty("rollCalledTime", conf.rollCalledTime);
        }
        if (conf.controlInfo != null) {
            g.add("controlInfo", conf.controlInfo.deepCopy());
        }
        int online = 0;
        for (Member m : conf.members.values()) {
            online += m.online ? 1 : 0;
        }
        g.addProperty("olTotal", online);
        g.addProperty("total", conf.members.size());
        return g;
    }

    private static JsonObject afsOf(Conf conf) {
        JsonObject afs = new JsonObject();
        afs.addProperty("id", conf.id);
        afs.addProperty("v", conf.v);
        JsonArray list = new JsonArray();
        for (Member m : conf.members.values()) {
            if (m.applyTs > 0) {
                JsonObject a = new JsonObject();
                a.addProperty("mid", m.mid);
                a.addProperty("applyTS", m.applyTs);
                list.add(a);
            }
        }
        afs.add("afs", list);
        return afs;
    }

    private static JsonObject memberJson(Conf conf, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", conf.id);
        o.addProperty("mid", m.mid);
        o.addProperty("uid", String.valueOf(m.uid));
        o.addProperty("name", m.name);
        o.addProperty("role", m.role);
        o.addProperty("mbrType", m.mbrType);
        o.addProperty("mute", m.mute);
        o.addProperty("tft", m.tft);
        o.addProperty("ol", m.online);
        o.addProperty("vs", m.vs);
        o.addProperty("v", m.v);
        o.addProperty("cause", m.cause);
        return o;
    }

    // ---- request helpers

    private StubState.Session auth(RecordedRequest request) throws Refused {
        return session(state, request);
    }

    private static List<JsonObject> objects(JsonElement body) throws Refused {
        JsonArray array = body instanceof JsonArray ? (JsonArray) body
                : body instanceof JsonObject && body.getAsJsonObject().get("members") instanceof JsonArray
                ? body.getAsJsonObject().getAsJsonArray("members") : null;
        if (array == null) {
            throw new Refused(400, "array of members required");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Long longOf(JsonObject o, String key) {
        try {
            String s = string(o, key);
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer intOf(JsonObject o, String key) {
        Long l = longOf(o, key);
        return l == null ? null : l.intValue();
    }

    private static int optInt(JsonObject o, String key, int def) {
        Integer i = intOf(o, key);
        return i == null ? def : i;
    }

    private static Boolean boolOf(JsonObject o, String key) {
        String s = string(o, key);
        return s == null ? null : Boolean.valueOf(s);
    }

    private static Set<String> strings(JsonElement e) {
        Set<String> out = new HashSet<>();
        if (e instanceof JsonArray) {
            for (JsonElement x : (JsonArray) e) {
                if (x.isJsonPrimitive()) {
                    out.add(x.getAsString());
                }
            }
        }
        return out;
    }
}
