/*
 * Stand-in for the app's backend (stubs/server): what the backend holds about people and groups -
 * friendships with remarks and stars, friend requests waiting for an answer, IM accounts, groups
 * with their members and applications, each user's saved group list, the address book
 * (departments and their members), area servers and history records. Guarded by its own lock;
 * it may call into StubState (never the other way round).
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DirectoryState {

    /** One side of a friendship: how the owner sees the friend. */
    static final class Link {
        String remark = "";
        boolean star;
    }

    static final class Member {
        final long id;
        String remark = "";
        String gnick = "";
        boolean attacher;

        Member(long id) {
            this.id = id;
        }
    }

    static final class Group {
        final String id;
        /** The group's IM tribe id, which the app reads back as a group id (OpenIMAdapter). */
        final String tpChatId;
        String name;
        long owner;
        /** "admin": members join through the owner's approval (real-name group); "free" otherwise. */
        String invite;
        /** "NC": every member may start a conference; "UC": only the owner. */
        String confauth;
        String mainclassroom = "";
        String mainlecturer = "";
        String shareId;
        /** Password of the open (attachable) group, null while attaching is off. */
        String attachPassword;
        boolean dismissed;
        /** A system group: on every user's list (sysgroups). */
        boolean system;
        /** Changes whenever the member list changes; clients send it back as membersflag. */
        int membersVersion = 1;
        final Map<Long, Member> members = new LinkedHashMap<>();
        /** Real-name applications: applicant -> invited user ids, waiting for the owner. */
        final Map<Long, Set<Long>> applications = new LinkedHashMap<>();
        /** Users the owner approved, who join when they accept. */
        final Set<Long> invitees = new LinkedHashSet<>();

        Group(String id, String tpChatId) {
            this.id = id;
            this.tpChatId = tpChatId;
        }

        String membersFlag() {
            return "v" + membersVersion;
        }
    }

    /** A department of the address book; dn like "ou=Sales,o=Org". */
    static final class Department {
        final String dn;
        final String ou;
        final String parentDn;
        final List<Long> members = new ArrayList<>();
        /** The type /address2/query/detail answers for its members ("CC": correction people). */
        String type = "";

        Department(String dn, String ou, String parentDn) {
            this.dn = dn;
            this.ou = ou;
            this.parentDn = parentDn;
        }
    }

    private long nextGroupId = 500001;
    /** user -> friend -> link; both sides exist for a friendship. */
    final Map<Long, Map<Long, Link>> friends = new HashMap<>();
    /** receiver -> senders whose friend request waits for the receiver. */
    final Map<Long, Set<Long>> requestsTo = new HashMap<>();
    /** user -> peers that removed the user (shown as "break" appendings). */
    final Map<Long, Set<Long>> removedBy = new HashMap<>();
    /** user -> IM password (plain) handed out as tp_pass. */
    final Map<Long, String> imPasswords = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** user -> group ids on the user's saved list (the list /user/v2/list/groups returns). */
    final Map<Long, Set<String>> savedGroups = new HashMap<>();
    final Map<String, Department> departments = new LinkedHashMap<>();
    /** device -> its administrator. */
    final Map<Long, Long> deviceAdmins = new HashMap<>();
    /** device -> its users (binders), the administrator not included. */
    final Map<Long, Set<Long>> deviceUsers = new HashMap<>();
    /** order_seq -> box order as seeded, its devices [{id, sn, model, ...}] (/contact/fetch/order). */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** device -> users invited to use it (addbinders), until they accept. */
    final Map<Long, Set<Long>> deviceInvites = new HashMap<>();
    /** Root of the legal services: law firms are departments under it, their lawyers its members. */
    static final String LEGAL_SERVICES = "o=legalservices";
    /** law firm dn -> {mobile, address}. */
    final Map<String, JsonObject> lawFirms = new LinkedHashMap<>();
    /** dn -> the area-server entries right under it (areas, apps), served by /industry2/query. */
    final Map<String, List<JsonObject>> areaServers = new LinkedHashMap<>();
    /** record kind (the path's first segment, e.g. "mhlawcounseling") -> records in order. */
    final Map<String, List<JsonObject>> records = new HashMap<>();

    synchronized Map<Long, Link> friendsOf(long user) {
        Map<Long, Link> m = friends.get(user);
        if (m == null) {
            m = new LinkedHashMap<>();
            friends.put(user, m);
        }
        return m;
    }

    /** Makes the two users contacts of each other, keeping a link that is there. */
    synchronized void link(long a, long b) {
        friendsOf(a).putIfAbsent(b, new Link());
        friendsOf(b).putIfAbsent(a, new Link());
    }

    synchronized Set<Long> setOf(Map<Long, Set<Long>> map, long user) {
        Set<Long> s = map.get(user);
        if (s == null) {
            s = new LinkedHashSet<>();
            map.put(user, s);
        }
        return s;
    }

    synchronized Set<String> savedOf(long user) {
        Set<String> s = savedGroups.get(user);
        if (s == null) {
            s = new LinkedHashSet<>();
            savedGroups.put(user, s);
        }
        return s;
    }

    synchronized Group newGroup() {
        long n = nextGroupId++;
        Group g = new Group(String.valueOf(n), String.valueOf(n));
        groups.put(g.id, g);
        return g;
    }

    synchronized Group groupByShareId(String shareId) {
        for (Group g : groups.values()) {
            if (shareId.equals(g.shareId)) {
                return g;
            }
        }
        return null;
    }

    synchronized Group groupByChatId(String chatId) {
        for (Group g : groups.values()) {
            if (chatId.equals(g.tpChatId)) {
                return g;
            }
        }
        return null;
    }

    synchronized Department addDepartment(String dn, String ou, String parentDn) {
        Department d = new Department(dn, ou, parentDn);
        departments.put(dn, d);
        return d;
    }

    synchronized void addDepartmentMember(String dn, long userId) {
        Department d = departments.get(dn);
        if (d == null) {
            throw new IllegalArgumentException("no department " + dn);
        }
        d.members.add(userId);
    }

    /** The department dns at and below dn. */
    synchronized List<Department> subtree(String dn) {
        List<Department> out = new ArrayList<>();
        Department root = departments.get(dn);
        if (root != null) {
            out.add(root);
            for (int i = 0; i < out.size(); i++) {
                for (Department d : departments.values()) {
                    if (out.get(i).dn.equals(d.parentDn)) {
                        out.add(d);
                    }
                }
            }
        }
        return out;
    }

    /** The departments the user is a member of. */
    synchronized List<Department> departmentsOf(long userId) {
        List<Department> out = new ArrayList<>();
        for (Department d : departments.values()) {
            if (d.members.contains(userId)) {
                out.add(d);
            }
        }
        return out;
    }
}
