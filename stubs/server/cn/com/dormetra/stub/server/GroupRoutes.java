/*
 * Stand-in for the app's backend (stubs/server): groups. Create, modify (rename, transfer, main
 * classroom/lecturer), dismiss or quit, add and remove members, member remarks, share ids and
 * joining by them, open-group attaching, conference authority, real-name applications, group
 * lists and saved lists, system groups, with the mx.group.* pushes these changes cause.
 */
package cn.com.dormetra.stub.server;

import com.alibaba.mobileim.conversation.YWAccountRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class GroupRoutes extends SdkRoutes.Part {

    GroupRoutes(StubState state, PushHub push) {
        super(state, push);
    }

    @Override
    MockResponse route(RecordedRequest request, HttpUrl url, String route) throws SdkRoutes.Refused {
        switch (route) {
            case "POST /user/v2/list/groups":
                return listGroups(request);
            case "POST /group/list/brief":
                return briefs(request);
            case "POST /group/v2/display/detail":
                return detail(request, true);
            case "POST /group/display/withoutmember":
                return detail(request, false);
            case "POST /group/create/group":
                return create(request);
            case "POST /group/mod/group":
                return modify(request);
            case "POST /group/dismiss/group":
                return dismiss(request);
            case "POST /group/add/members":
                return addMembers(request);
            case "POST /group/remove/member":
            case "POST /group/remove/members":
                return removeMembers(request);
            case "POST /group/mod/member/remark":
                return memberRemark(request);
            case "POST /user/add/group":
                return saved(request, true);
            case "POST /user/remove/group":
                return saved(request, false);
            case "POST /group/id/enable/share":
                return share(request, true);
            case "POST /group/id/disable/share":
                return share(request, false);
            case "POST /group/id/join":
                return joinByShareId(request);
            case "POST /group/mod/confauth":
                return confAuth(request);
            case "POST /group/apply/newmember":
                return apply(request);
            case "POST /group/approve/newmember":
                return approve(request);
            case "POST /group/accept/invitation":
                return accept(request);
            case "POST /group/enable/attach":
                return enableAttach(request, true);
            case "POST /group/disable/attach":
                return enableAttach(request, false);
            case "POST /group/attach/group":
                return attach(request);
            case "POST /group/attach/keepalive":
            case "POST /group/cancelattach/group":
                return attachedCall(request, route.endsWith("cancelattach/group"));
            case "POST /group/location/fetch":
            case "POST /cooper/open/cooper":
            case "POST /cooper/online/state":
                auth(request);
                return SdkRoutes.ok(new JsonObject());
            default:
                return null;
        }
    }

    // ---- lookups

    /** The live group of body[key]: 404 when unknown or dismissed. Call with dir locked. */
    private DirectoryState.Group group(JsonObject body, String key) throws SdkRoutes.Refused {
        DirectoryState.Group g = dir.groups.get(SdkRoutes.required(body, key));
        if (g == null || g.dismissed) {
            throw new SdkRoutes.Refused(404, "no group " + SdkRoutes.optional(body, key, ""));
        }
        return g;
    }

    private static void requireMember(DirectoryState.Group g, long userId) throws SdkRoutes.Refused {
        if (!g.members.containsKey(userId)) {
            throw new SdkRoutes.Refused(403, userId + " is not a member of " + g.id);
        }
    }

    private static void requireOwner(DirectoryState.Group g, long userId) throws SdkRoutes.Refused {
        if (g.owner != userId) {
            throw new SdkRoutes.Refused(403, userId + " is not the owner of " + g.id);
        }
    }

    private static JsonObject groupNotify(DirectoryState.Group g) {
        JsonObject n = new JsonObject();
        n.addProperty("groupid", g.id);
        n.addProperty("groupname", g.name);
        return n;
    }

    private static JsonArray shortIds(List<Long> ids) {
        JsonArray b = new JsonArray();
        for (long id : ids) {
            JsonObject m = new JsonObject();
            m.addProperty("a", id);
            b.add(m);
        }
        return b;
    }

    private void notifyAll(Iterable<Long> userIds, String name, JsonObject fields) {
        for (long id : userIds) {
            notify(id, name, fields);
        }
    }

    private JsonObject brief(DirectoryState.Group g) {
        JsonObject b = new JsonObject();
        b.addProperty("groupid", g.id);
        b.addProperty("name", g.name);
        b.addProperty("owner", g.owner);
        b.addProperty("grouptype", "normal");
        b.addProperty("invite", g.invite);
        b.addProperty("tp_chatid", g.tpChatId);
        b.addProperty("mainclassroom", g.mainclassroom);
        b.addProperty("mainlecturer", g.mainlecturer);
        b.addProperty("scheduleTag", 0);
        b.addProperty("members_total", g.members.size());
        b.addProperty("invitees_total", g.invitees.size());
        b.addProperty("open_id", g.attachPassword == null ? "" : g.id);
        b.addProperty("share_id", g.shareId == null ? "" : g.shareId);
        return b;
    }

    /** brief + confauth, membersflag, addservices, appendings and (withMembers) the members. */
    private JsonObject detail(DirectoryState.Group g, boolean withMembers) {
        JsonObject d = brief(g);
        d.addProperty("confauth", g.confauth);
        d.addProperty("membersflag", g.membersFlag());
        d.add("addservices", new JsonArray());
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (DirectoryState.Member m : g.members.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("remark", m.remark);
                o.addProperty("gnick", m.gnick);
                o.addProperty("is_attacher", m.attacher);
                members.add(o);
            }
            d.add("members", members);
        }
        // The users waiting to be appended: those invited, until they accept.
        JsonArray appendings = new JsonArray();
        for (long id : g.invitees) {
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            appendings.add(a);
        }
        d.add("appendings", appendings);
        return d;
    }

    // ---- lists

    /**
     * {userid} (the caller) -> {groups:[{id}], sysgroups:[{id}]}: the caller's saved groups and the
     * system groups, which take the caller in as a member.
     */
    private MockResponse listGroups(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        if (SdkRoutes.requiredId(SdkRoutes.jsonBody(request), "userid") != me.id) {
            throw new SdkRoutes.Refused(403, "userid is not the caller");
        }
        JsonArray groups = new JsonArray();
        JsonArray sysgroups = new JsonArray();
        synchronized (dir) {
            for (String id : dir.savedOf(me.id)) {
                JsonObject g = new JsonObject();
                g.addProperty("id", id);
                groups.add(g);
            }
            for (DirectoryState.Group g : dir.groups.values()) {
                if (g.system && !g.dismissed) {
                    // A user to whom a system group is listed is its member.
                    addLocked(g, java.util.Collections.singletonList(me.id), false);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    sysgroups.add(o);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("groups", groups);
        out.add("sysgroups", sysgroups);
        return SdkRoutes.ok(out);
    }

    /** {groups:[gid]} -> {groups:[brief]} of the live groups among them. */
    private MockResponse briefs(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonArray out = new JsonArray();
        synchronized (dir) {
            for (com.google.gson.JsonElement e : SdkRoutes.array(SdkRoutes.jsonBody(request), "groups")) {
                DirectoryState.Group g = dir.groups.get(e.getAsString());
                if (g != null && !g.dismissed) {
                    out.add(brief(g));
                }
            }
        }
        JsonObject res = new JsonObject();
        res.add("groups", out);
        return SdkRoutes.ok(res);
    }

    /**
     * /group/v2/display/detail {groupid | chatid | shareid, membersflag} -> the detail, with the
     * members when membersflag is missing or differs from the group's; /group/display/withoutmember
     * {groupid} -> the detail without members. 404 when the group is unknown or dismissed.
     */
    private MockResponse detail(RecordedRequest request, boolean members) throws SdkRoutes.Refused {
        auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        synchronized (dir) {
            DirectoryState.Group g;
            String chatId = SdkRoutes.optional(body, "chatid", "");
            String shareId = SdkRoutes.optional(body, "shareid", "");
            if (!SdkRoutes.optional(body, "groupid", "").isEmpty()) {
                g = dir.groups.get(body.get("groupid").getAsString());
            } else if (!chatId.isEmpty()) {
                g = dir.groupByChatId(chatId);
            } else if (!shareId.isEmpty()) {
                g = dir.groupByShareId(shareId);
            } else {
                throw new SdkRoutes.Refused(400, "groupid, chatid or shareid required");
            }
            if (g == null || g.dismissed) {
                throw new SdkRoutes.Refused(404, "no such group");
            }
            boolean withMembers = members && !g.membersFlag().equals(SdkRoutes.optional(body, "membersflag", null));
            return SdkRoutes.ok(detail(g, withMembers));
        }
    }

    // ---- changes

    /**
     * {name, owner, invite, confauth, addservices, members:[{id, remark}]} -> {groupid}. The
     * caller owns the group and has it saved: it gets self_group_added and self_group_created;
     * the other members get group_invite {groupid, groupname, a: caller}. The members make the
     * group's IM tribe, whose id (tp_chatid) every member gets in tp_chatid_added {groupid, a}.
     */
    private MockResponse create(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        List<Long> ids = SdkRoutes.ids(SdkRoutes.array(body, "members"));
        if (ids.isEmpty()) {
            throw new SdkRoutes.Refused(400, "members required");
        }
        for (long id : ids) {
            user(id);
        }
        DirectoryState.Group g;
        List<Long> others = new ArrayList<>();
        synchronized (dir) {
            g = dir.newGroup();
            g.name = SdkRoutes.optional(body, "name", "");
            g.owner = me.id;
            g.invite = SdkRoutes.optional(body, "invite", "free");
            g.confauth = SdkRoutes.optional(body, "confauth", "NC");
            g.members.put(me.id, new DirectoryState.Member(me.id));
            for (com.google.gson.JsonElement e : SdkRoutes.array(body, "members")) {
                long id = SdkRoutes.ids(singleton(e)).get(0);
                DirectoryState.Member m = g.members.get(id);
                if (m == null) {
                    m = new DirectoryState.Member(id);
                    g.members.put(id, m);
                    others.add(id);
                }
                if (e.isJsonObject()) {
                    m.remark = SdkRoutes.optional(e.getAsJsonObject(), "remark", "");
                }
            }
            dir.savedOf(me.id).add(g.id);
            tribe(g);
        }
        JsonObject n = groupNotify(g);
        notify(me.id, "mx.group.self_group_added", n);
        notify(me.id, "mx.group.self_group_created", n);
        JsonObject chat = groupNotify(g);
        chat.addProperty("a", g.tpChatId);
        notify(me.id, "mx.group.tp_chatid_added", chat);
        notifyAll(others, "mx.group.tp_chatid_added", chat);
        JsonObject invite = groupNotify(g);
        invite.addProperty("a", me.id);
        notifyAll(others, "mx.group.group_invite", invite);
        JsonObject out = new JsonObject();
        out.addProperty("groupid", g.id);
        return SdkRoutes.ok(out);
    }

    private static JsonArray singleton(com.google.gson.JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /**
     * {groupid, name?, owner?, mainclassroom?, mainlecturer?}: a member may rename; only the
     * owner may hand the group to another member (owner). The members get group_change
     * {a:"info_change", groupname, c: caller}.
     */
    private MockResponse modify(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        DirectoryState.Group g;
        List<Long> told;
        synchronized (dir) {
            g = group(body, "groupid");
            requireMember(g, me.id);
            String owner = SdkRoutes.optional(body, "owner", "");
            if (!owner.isEmpty() && !owner.equals(String.valueOf(g.owner))) {
                requireOwner(g, me.id);
                long newOwner = SdkRoutes.requiredId(body, "owner");
                requireMember(g, newOwner);
                g.owner = newOwner;
            }
            g.name = SdkRoutes.optional(body, "name", g.name);
            g.mainclassroom = SdkRoutes.optional(body, "mainclassroom", g.mainclassroom);
            g.mainlecturer = SdkRoutes.optional(body, "mainlecturer", g.mainlecturer);
            told = new ArrayList<>(g.members.keySet());
        }
        JsonObject n = groupNotify(g);
        n.addProperty("a", "info_change");
        n.addProperty("c", me.id);
        notifyAll(told, "mx.group.group_change", n);
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {groupid}: the owner dismisses the group - it leaves every saved list and the members get
     * group_dismiss; any other member quits it (as removing oneself).
     */
    private MockResponse dismiss(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        DirectoryState.Group g;
        List<Long> told;
        synchronized (dir) {
            g = group(body, "groupid");
            requireMember(g, me.id);
            if (g.owner != me.id) {
                return removeLocked(me, g, java.util.Collections.singletonList(me.id));
            }
            g.dismissed = true;
            told = new ArrayList<>(g.members.keySet());
            for (Set<String> saved : dir.savedGroups.values()) {
                saved.remove(g.id);
            }
        }
        notifyAll(told, "mx.group.group_dismiss", groupNotify(g));
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {groupid, members:[{id}]}: a member adds users (a real-name group: only the owner). Those
     * already in are skipped. The new members get group_invite {a: caller}; the members before
     * get group_change {a:"new_member", b:[{a: id}], c: caller}.
     */
    private MockResponse addMembers(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        List<Long> ids = SdkRoutes.ids(SdkRoutes.array(body, "members"));
        if (ids.isEmpty()) {
            throw new SdkRoutes.Refused(400, "members required");
        }
        for (long id : ids) {
            user(id);
        }
        DirectoryState.Group g;
        List<Long> before;
        List<Long> added = new ArrayList<>();
        synchronized (dir) {
            g = group(body, "groupid");
            requireMember(g, me.id);
            if ("admin".equals(g.invite)) {
                requireOwner(g, me.id);
            }
            before = new ArrayList<>(g.members.keySet());
            added.addAll(addLocked(g, ids, false));
        }
        announceNewMembers(g, me.id, before, added, "new_member");
        return SdkRoutes.ok(new JsonObject());
    }

    /** Tells the IM server (the IM stand-in) the group's tribe members: the members' IM accounts. */
    private static void tribe(DirectoryState.Group g) {
        List<String> accounts = new ArrayList<>();
        for (long id : g.members.keySet()) {
            accounts.add(ContactRoutes.imUserId(id));
        }
        YWAccountRegistry.setTribeMembers(Long.parseLong(g.tpChatId), accounts);
    }

    /** Adds the ids not yet members (to the tribe too); returns them. Call with dir locked. */
    private static List<Long> addLocked(DirectoryState.Group g, List<Long> ids, boolean attacher) {
        List<Long> added = new ArrayList<>();
        for (long id : ids) {
            if (!g.members.containsKey(id)) {
                DirectoryState.Member m = new DirectoryState.Member(id);
                m.attacher = attacher;
                g.members.put(id, m);
                g.invitees.remove(id);
                added.add(id);
            }
        }
        if (!added.isEmpty()) {
            g.membersVersion++;
            tribe(g);
        }
        return added;
    }

    private void announceNewMembers(DirectoryState.Group g, long by, List<Long> before, List<Long> added,
                                    String change) {
        if (added.isEmpty()) {
            return;
        }
        JsonObject invite = groupNotify(g);
        invite.addProperty("a", by);
        notifyAll(added, "mx.group.group_invite", invite);
        JsonObject n = groupNotify(g);
        n.addProperty("a", change);
        n.add("b", shortIds(added));
        n.addProperty("c", by);
        notifyAll(before, "mx.group.group_change", n);
    }

    /**
     * /group/remove/member {groupid, userid} or /group/remove/members {groupid, userids}: the
     * owner removes members, or a member removes itself (quits; the owner cannot). A quitting
     * user gets self_group_quit; a removed one group_kick; the members left get group_kick
     * {groupid, userid} for each. The group leaves the removed users' saved lists.
     */
    private MockResponse removeMembers(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        List<Long> ids = new ArrayList<>();
        if (!SdkRoutes.optional(body, "userid", "").isEmpty()) {
            ids.add(SdkRoutes.requiredId(body, "userid"));
        }
        ids.addAll(SdkRoutes.ids(SdkRoutes.array(body, "userids")));
        if (ids.isEmpty()) {
            throw new SdkRoutes.Refused(400, "userid or userids required");
        }
        synchronized (dir) {
            return removeLocked(me, group(body, "groupid"), ids);
        }
    }

    /** Call with dir locked. */
    private MockResponse removeLocked(StubState.User me, DirectoryState.Group g, List<Long> ids)
            throws SdkRoutes.Refused {
        requireMember(g, me.id);
        boolean quitting = ids.size() == 1 && ids.get(0) == me.id;
        if (quitting ? g.owner == me.id : g.owner != me.id) {
            throw new SdkRoutes.Refused(403, quitting ? "the owner cannot quit; dismiss instead"
                    : me.id + " is not the owner of " + g.id);
        }
        for (long id : ids) {
            requireMember(g, id);
        }
        for (long id : ids) {
            g.members.remove(id);
            dir.savedOf(id).remove(g.id);
        }
        g.membersVersion++;
        for (long id : ids) {
            JsonObject kick = groupNotify(g);
            kick.addProperty("userid", id);
            if (quitting) {
                notify(id, "mx.group.self_group_quit", groupNotify(g));
            } else {
                notify(id, "mx.group.group_kick", kick);
            }
            notifyAll(new ArrayList<>(g.members.keySet()), "mx.group.group_kick", kick);
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {groupid, userid, remark}: a member sets the alias of a member, kept as its remark and as its
     * name in the group (gnick), as the app keeps it.
     */
    private MockResponse memberRemark(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        synchronized (dir) {
            DirectoryState.Group g = group(body, "groupid");
            requireMember(g, me.id);
            long id = SdkRoutes.requiredId(body, "userid");
            requireMember(g, id);
            DirectoryState.Member m = g.members.get(id);
            m.remark = SdkRoutes.optional(body, "remark", "");
            m.gnick = m.remark;
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * /user/add/group or /user/remove/group {userid, groupid}: the caller's saved list; the
     * caller gets self_group_added or self_group_removed. Saving needs membership.
     */
    private MockResponse saved(RecordedRequest request, boolean add) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        if (SdkRoutes.requiredId(body, "userid") != me.id) {
            throw new SdkRoutes.Refused(403, "userid is not the caller");
        }
        DirectoryState.Group g;
        synchronized (dir) {
            if (add) {
                g = group(body, "groupid");
                requireMember(g, me.id);
                dir.savedOf(me.id).add(g.id);
            } else {
                g = dir.groups.get(SdkRoutes.required(body, "groupid"));
                if (g == null || !dir.savedOf(me.id).remove(g.id)) {
                    throw new SdkRoutes.Refused(404, "group not saved");
                }
            }
        }
        notify(me.id, add ? "mx.group.self_group_added" : "mx.group.self_group_removed", groupNotify(g));
        return SdkRoutes.ok(new JsonObject());
    }

    /** {groupid} -> {shareid}: a member turns the share id on (a new ten-digit one) or off (""). */
    private MockResponse share(RecordedRequest request, boolean enable) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        String shareId;
        synchronized (dir) {
            DirectoryState.Group g = group(body, "groupid");
            requireMember(g, me.id);
            g.shareId = enable ? newShareId() : null;
            shareId = enable ? g.shareId : "";
        }
        JsonObject out = new JsonObject();
        out.addProperty("shareid", shareId);
        return SdkRoutes.ok(out);
    }

    /** A ten-digit number no group shares under, as the join screen takes them. Call with dir locked. */
    String newShareId() {
        String id;
        do {
            id = String.valueOf(1000000000L + (long) (Math.random() * 9000000000L));
        } while (dir.groupByShareId(id) != null);
        return id;
    }

    /** A group of the owner and the members, saved by each, as StubServer seeds it; returns its id. */
    String seed(long owner, String name, List<Long> memberIds) {
        synchronized (dir) {
            DirectoryState.Group g = newSeeded(owner, name);
            addLocked(g, memberIds, false);
            tribe(g);
            for (long id : g.members.keySet()) {
                dir.savedOf(id).add(g.id);
            }
            return g.id;
        }
    }

    /**
     * A system group of the owner, as StubServer seeds it: listed under every user's sysgroups, who
     * become its members, and open to all, attached without a password. Returns its id.
     */
    String seedSystem(long owner, String name) {
        synchronized (dir) {
            DirectoryState.Group g = newSeeded(owner, name);
            g.attachPassword = "";
            g.system = true;
            tribe(g);
            return g.id;
        }
    }

    /** A new group of the owner alone, as both seeds start it (invite free, confauth NC). Call with dir locked. */
    private DirectoryState.Group newSeeded(long owner, String name) {
        DirectoryState.Group g = dir.newGroup();
        g.name = name;
        g.owner = owner;
        g.invite = "free";
        g.confauth = "NC";
        g.members.put(owner, new DirectoryState.Member(owner));
        return g;
    }

    /**
     * {id: caller, shareid} -> the group's detail after joining; 404 for an unknown share id,
     * 409 {id: groupid} when the caller is already a member.
     */
    private MockResponse joinByShareId(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        DirectoryState.Group g;
        List<Long> before;
        List<Long> added;
        JsonObject detail;
        synchronized (dir) {
            g = dir.groupByShareId(SdkRoutes.required(body, "shareid"));
            if (g == null || g.dismissed) {
                throw new SdkRoutes.Refused(404, "no group shared with this id");
            }
            if (g.members.containsKey(me.id)) {
                JsonObject conflict = new JsonObject();
                conflict.addProperty("id", g.id);
                throw new SdkRoutes.Refused(409, conflict);
            }
            before = new ArrayList<>(g.members.keySet());
            added = addLocked(g, java.util.Collections.singletonList(me.id), false);
            dir.savedOf(me.id).add(g.id);
            detail = detail(g, true);
        }
        JsonObject n = groupNotify(g);
        n.addProperty("a", "new_member");
        n.add("b", shortIds(added));
        n.addProperty("c", me.id);
        notifyAll(before, "mx.group.group_change", n);
        return SdkRoutes.ok(detail);
    }

    /** {groupid, confauth:"NC"/"UC"}: the owner sets it; the members get confauth_change {a}. */
    private MockResponse confAuth(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        DirectoryState.Group g;
        List<Long> told;
        synchronized (dir) {
            g = group(body, "groupid");
            requireOwner(g, me.id);
            g.confauth = SdkRoutes.required(body, "confauth");
            told = new ArrayList<>(g.members.keySet());
        }
        JsonObject n = groupNotify(g);
        n.addProperty("a", g.confauth);
        notifyAll(told, "mx.group.confauth_change", n);
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {groupid, members:[{id}]}: a member of a real-name group applies for users to join; the
     * owner gets member_apply {groupid, a: caller, b:[{a: id}]}. The owner's own application
     * invites its users, as approve does.
     */
    private MockResponse apply(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        List<Long> ids = SdkRoutes.ids(SdkRoutes.array(body, "members"));
        DirectoryState.Group g;
        boolean byOwner;
        synchronized (dir) {
            g = group(body, "groupid");
            requireMember(g, me.id);
            byOwner = g.owner == me.id;
            if (byOwner) {
                // The owner's own application is the owner's consent: its users are invited.
                g.invitees.addAll(ids);
            } else {
                Set<Long> applied = g.applications.get(me.id);
                if (applied == null) {
                    applied = new LinkedHashSet<>();
                    g.applications.put(me.id, applied);
                }
                applied.addAll(ids);
            }
        }
        if (byOwner) {
            invited(g, me.id, ids);
            return SdkRoutes.ok(new JsonObject());
        }
        JsonObject n = groupNotify(g);
        n.addProperty("a", me.id);
        n.add("b", shortIds(ids));
        notify(g.owner, "mx.group.member_apply", n);
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {groupid, invite_id?: applicant, members:[{id}]}: the owner approves; the users become
     * invitees and get authgroup_invited {groupid, a: the owner, who invites them}, and join when
     * they accept.
     */
    private MockResponse approve(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        List<Long> ids = SdkRoutes.ids(SdkRoutes.array(body, "members"));
        DirectoryState.Group g;
        synchronized (dir) {
            g = group(body, "groupid");
            requireOwner(g, me.id);
            // Each application that named an approved user is settled, whoever applied (the app
            // may send no invite_id).
            for (java.util.Iterator<Set<Long>> it = g.applications.values().iterator(); it.hasNext(); ) {
                Set<Long> applied = it.next();
                applied.removeAll(ids);
                if (applied.isEmpty()) {
                    it.remove();
                }
            }
            g.invitees.addAll(ids);
        }
        invited(g, me.id, ids);
        return SdkRoutes.ok(new JsonObject());
    }

    /** Tells each invitee: authgroup_invited {groupid, a: the owner, who invites them}. */
    private void invited(DirectoryState.Group g, long owner, List<Long> ids) {
        for (long id : ids) {
            JsonObject n = groupNotify(g);
            n.addProperty("a", owner);
            notify(id, "mx.group.authgroup_invited", n);
        }
    }

    /** {groupid}: an approved invitee joins (403 otherwise), as by addMembers. */
    private MockResponse accept(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        DirectoryState.Group g;
        List<Long> before;
        List<Long> added;
        synchronized (dir) {
            g = group(body, "groupid");
            if (!g.invitees.contains(me.id)) {
                throw new SdkRoutes.Refused(403, "not invited to " + g.id);
            }
            before = new ArrayList<>(g.members.keySet());
            added = addLocked(g, java.util.Collections.singletonList(me.id), false);
            dir.savedOf(me.id).add(g.id);
        }
        announceNewMembers(g, me.id, before, added, "new_member");
        return SdkRoutes.ok(new JsonObject());
    }

    /** /group/enable|disable/attach {id, password}: the owner opens the group for attaching. */
    private MockResponse enableAttach(RecordedRequest request, boolean enable) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        synchronized (dir) {
            DirectoryState.Group g = group(body, "id");
            requireOwner(g, me.id);
            g.attachPassword = enable ? SdkRoutes.optional(body, "password", "") : null;
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /**
     * {id, password} -> the detail after attaching as an attacher; 403 when the group is not open
     * or the password is wrong. The members get group_change {a:"new_attacher"}.
     */
    private MockResponse attach(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        DirectoryState.Group g;
        List<Long> before;
        List<Long> added;
        JsonObject detail;
        synchronized (dir) {
            g = group(body, "id");
            if (g.attachPassword == null
                    || !g.attachPassword.equals(SdkRoutes.optional(body, "password", ""))) {
                throw new SdkRoutes.Refused(403, "group not open or wrong password");
            }
            before = new ArrayList<>(g.members.keySet());
            added = addLocked(g, java.util.Collections.singletonList(me.id), true);
            detail = detail(g, true);
        }
        if (!added.isEmpty()) {
            JsonObject n = groupNotify(g);
            n.addProperty("a", "new_attacher");
            n.add("b", shortIds(added));
            n.addProperty("c", me.id);
            notifyAll(before, "mx.group.group_change", n);
        }
        return SdkRoutes.ok(detail);
    }

    /** /group/attach/keepalive or /group/cancelattach/group {id}: the caller must be attached. */
    private MockResponse attachedCall(RecordedRequest request, boolean cancel) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        synchronized (dir) {
            DirectoryState.Group g = group(body, "id");
            DirectoryState.Member m = g.members.get(me.id);
            if (m == null || !m.attacher) {
                throw new SdkRoutes.Refused(404, "not attached to " + g.id);
            }
            if (cancel) {
                g.members.remove(me.id);
                g.membersVersion++;
            }
        }
        return SdkRoutes.ok(new JsonObject());
    }

}
