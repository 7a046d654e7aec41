/*
 * Stand-in for the app's backend (stubs/server): the address book (/address2/...: the caller's
 * address books and organisation, departments with their sub-departments and members, member
 * lists of departments, search, the caller's own entry), the law firms and lawyers of the legal
 * services (/address2/ls/query) and whether lawyers are online, the area-server query and the
 * history records (counseling, notary, legal aid, law, mediation and conference histories).
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class DirectoryRoutes extends SdkRoutes.Part {
    /** First path segments of the record services. */
    private static final String[] RECORD_KINDS = {"mhlawcounseling", "mhnotarycounseling", "mhlawaid",
            "mhuniversallaw", "mhmediation", "mhistoryconf"};

    private long nextRecordId = 1;

    DirectoryRoutes(StubState state, PushHub push) {
        super(state, push);
    }

    @Override
    MockResponse route(RecordedRequest request, HttpUrl url, String route) throws SdkRoutes.Refused {
        switch (route) {
            case "GET /address2/querycontacts":
                return addressBooks(request);
            case "POST /address2/query/org":
                return org(request);
            case "POST /address2/query":
                return query(request);
            case "POST /address2/queryList":
                return queryList(request);
            case "POST /address2/search":
                return search(request);
            case "POST /address2/ls/query":
                return lawServices(request);
            case "POST /address2/query/details":
                return ownDetails(request);
            case "POST /address2/query/detail":
                return ownDetailWithCorrection(request);
            case "POST /industry2/query":
                return areaServers(request);
            case "POST /mhlawcounseling/lawyer/query":
                return lawyersOnline(request);
            default:
                if ("POST".equals(request.getMethod()) && url.pathSegments().size() > 1) {
                    for (String kind : RECORD_KINDS) {
                        if (kind.equals(url.pathSegments().get(0))) {
                            return record(request, kind, url.encodedPath());
                        }
                    }
                }
                return null;
        }
    }

    // ---- address book

    /** The dn with each part's value replaced by that department's name, as the app splits it. */
    private String displayDn(DirectoryState.Department d) {
        List<String> names = new ArrayList<>();
        for (DirectoryState.Department x = d; x != null; x = x.parentDn == null ? null : dir.departments.get(x.parentDn)) {
            names.add(x.dn.substring(0, x.dn.indexOf('=') + 1) + x.ou);
        }
        return String.join(",", names);
    }

    private JsonObject ouJson(DirectoryState.Department d) {
        JsonObject o = new JsonObject();
        o.addProperty("dn", d.dn);
        o.addProperty("displayDn", displayDn(d));
        o.addProperty("ou", d.ou);
        int size = 0;
        for (DirectoryState.Department x : dir.subtree(d.dn)) {
            size += x.members.size();
        }
        o.addProperty("size", size);
        return o;
    }

    private JsonObject memberJson(long id, DirectoryState.Department in) {
        JsonObject m = new JsonObject();
        StubState.User u = state.userById(id);
        synchronized (state) {
            m.addProperty("cn", u == null ? "" : u.name);
        }
        m.addProperty("uid", String.valueOf(id));
        m.addProperty("dn", in.dn);
        return m;
    }

    private boolean isType(long id, String type) {
        StubState.User u = state.userById(id);
        return u != null && type.equals(u.type);
    }

    private static JsonObject data(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return out;
    }

    /** GET /address2/querycontacts -> data:[{dn, displayDn}]: the top departments holding the caller. */
    private MockResponse addressBooks(RecordedRequest request) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonArray books = new JsonArray();
        synchronized (dir) {
            Set<String> roots = new LinkedHashSet<>();
            for (DirectoryState.Department d : dir.departmentsOf(me.id)) {
                DirectoryState.Department root = d;
                while (root.parentDn != null && dir.departments.containsKey(root.parentDn)) {
                    root = dir.departments.get(root.parentDn);
                }
                roots.add(root.dn);
            }
            for (String dn : roots) {
                JsonObject b = new JsonObject();
                b.addProperty("dn", dn);
                b.addProperty("displayDn", displayDn(dir.departments.get(dn)));
                books.add(b);
            }
        }
        return SdkRoutes.ok(data(books));
    }

    /** {dn, uid} -> data:{dn, displayDn, uuid, orgType}: the uid's department; 404 if it has none. */
    private MockResponse org(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        long uid = SdkRoutes.requiredId(SdkRoutes.jsonBody(request), "uid");
        synchronized (dir) {
            List<DirectoryState.Department> in = dir.departmentsOf(uid);
            if (in.isEmpty()) {
                throw new SdkRoutes.Refused(404, uid + " is in no department");
            }
            DirectoryState.Department d = in.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("dn", d.dn);
            o.addProperty("displayDn", displayDn(d));
            o.addProperty("uuid", d.dn);
            o.addProperty("orgType", "ORGANIZATIONALUNIT");
            return SdkRoutes.ok(data(o));
        }
    }

    /**
     * {scope, dn, types:[ORGANIZATIONALUNIT|PERSON|TERMINAL|ALL], condition?} -> data:{type:[...]}.
     * ONELEVEL: the direct sub-departments and the members of dn; SUBTREE: every department
     * below and every member at or below dn. 404 for an unknown dn.
     */
    private MockResponse query(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        return SdkRoutes.ok(data(listing(SdkRoutes.required(body, "dn"),
                SdkRoutes.optional(body, "scope", "ONELEVEL"), SdkRoutes.array(body, "types"), null)));
    }

    private JsonObject listing(String dn, String scope, JsonArray types, String keyword) throws SdkRoutes.Refused {
        Set<String> wanted = new LinkedHashSet<>();
        for (JsonElement t : types) {
            wanted.add(t.getAsString());
        }
        if (wanted.isEmpty() || wanted.remove("ALL")) {
            wanted.add("ORGANIZATIONALUNIT");
            wanted.add("PERSON");
            wanted.add("TERMINAL");
        }
        JsonObject out = new JsonObject();
        synchronized (dir) {
            DirectoryState.Department top = dir.departments.get(dn);
            if (top == null) {
                throw new SdkRoutes.Refused(404, "no department " + dn);
            }
            boolean subtree = "SUBTREE".equalsIgnoreCase(scope);
            List<DirectoryState.Department> below = dir.subtree(dn);
            List<DirectoryState.Department> holders = subtree ? below : java.util.Collections.singletonList(top);
            for (String type : wanted) {
                JsonArray items = new JsonArray();
                if ("ORGANIZATIONALUNIT".equals(type)) {
                    for (DirectoryState.Department d : below) {
                        if (d != top && (subtree || dn.equals(d.parentDn)) && matches(d.ou, keyword)) {
                            items.add(ouJson(d));
                        }
                    }
                } else {
                    for (DirectoryState.Department d : holders) {
                        for (long id : d.members) {
                            JsonObject m = memberJson(id, d);
                            if (isType(id, type) && matches(m.get("cn").getAsString(), keyword)) {
                                items.add(m);
                            }
                        }
                    }
                }
                out.add(type, items);
            }
        }
        return out;
    }

    private static boolean matches(String name, String keyword) {
        return keyword == null || name.contains(keyword);
    }

    /** [{dn, scope, types}] (the array is the body) -> data:{PERSON:[...], TERMINAL:[...]} of all of them. */
    private MockResponse queryList(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonElement body = SdkRoutes.anyBody(request);
        if (!body.isJsonArray()) {
            throw new SdkRoutes.Refused(400, "JSON array body required");
        }
        JsonObject merged = new JsonObject();
        merged.add("PERSON", new JsonArray());
        merged.add("TERMINAL", new JsonArray());
        for (JsonElement e : body.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject m = e.getAsJsonObject();
            JsonArray types = SdkRoutes.array(m, "types");
            if (types.size() == 0) {
                types.add("PERSON");
                types.add("TERMINAL");
            }
            JsonObject one = listing(SdkRoutes.required(m, "dn"), SdkRoutes.optional(m, "scope", "SUBTREE"),
                    types, null);
            for (Map.Entry<String, JsonElement> t : one.entrySet()) {
                if (merged.has(t.getKey())) {
                    merged.getAsJsonArray(t.getKey()).addAll(t.getValue().getAsJsonArray());
                }
            }
        }
        return SdkRoutes.ok(data(merged));
    }

    /**
     * {keyword, dn, scope, type} -> data:{type:[...]}: entries below dn whose name contains the
     * keyword; type "NAME" -> data:[members (PERSON, TERMINAL) whose name contains it]. Callers
     * may swap scope and type, so each is recognised by its value.
     */
    private MockResponse search(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        String scope = SdkRoutes.optional(body, "scope", "SUBTREE");
        String type = SdkRoutes.optional(body, "type", "");
        if (scope.equals("PERSON") || scope.equals("TERMINAL") || scope.equals("ORGANIZATIONALUNIT")) {
            String t = scope;
            scope = type;
            type = t;
        }
        JsonArray types = new JsonArray();
        if ("NAME".equals(type)) {
            types.add("PERSON");
            types.add("TERMINAL");
            JsonObject found = listing(SdkRoutes.required(body, "dn"), scope.isEmpty() ? "SUBTREE" : scope, types,
                    SdkRoutes.optional(body, "keyword", ""));
            JsonArray members = found.getAsJsonArray("PERSON");
            members.addAll(found.getAsJsonArray("TERMINAL"));
            return SdkRoutes.ok(data(members));
        }
        if (!type.isEmpty()) {
            types.add(type);
        }
        return SdkRoutes.ok(data(listing(SdkRoutes.required(body, "dn"), scope.isEmpty() ? "SUBTREE" : scope,
                types, SdkRoutes.optional(body, "keyword", ""))));
    }

    /**
     * {dn, scope, types} -> {lawfirms:[{dn, name, number: its lawyers, mobile, address}],
     * lawyers:[{uid, name, sex, mobile, skill}]}: the law firms below dn (ONELEVEL: directly) and
     * the lawyers in dn (ONELEVEL) or at and below it (SUBTREE). 404 for an unknown dn.
     */
    private MockResponse lawServices(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        String dn = SdkRoutes.required(body, "dn");
        boolean subtree = "SUBTREE".equalsIgnoreCase(SdkRoutes.optional(body, "scope", "ONELEVEL"));
        JsonArray firms = new JsonArray();
        JsonArray lawyers = new JsonArray();
        synchronized (dir) {
            if (!dir.departments.containsKey(dn)) {
                throw new SdkRoutes.Refused(404, "no department " + dn);
            }
            for (DirectoryState.Department d : dir.subtree(dn)) {
                boolean top = d.dn.equals(dn);
                JsonObject firm = dir.lawFirms.get(d.dn);
                if (firm != null && !top && (subtree || dn.equals(d.parentDn))) {
                    JsonObject f = firm.deepCopy();
                    f.addProperty("dn", d.dn);
                    f.addProperty("name", d.ou);
                    f.addProperty("number", String.valueOf(d.members.size()));
                    firms.add(f);
                }
                for (long id : top || subtree ? d.members : java.util.Collections.<Long>emptyList()) {
                    StubState.User u = state.userById(id);
                    JsonObject l = new JsonObject();
                    l.addProperty("uid", String.valueOf(id));
                    synchronized (state) {
                        l.addProperty("name", u.name);
                        l.addProperty("sex", u.sex == 1 ? "男" : "女");
                        l.addProperty("mobile", u.username);
                        l.addProperty("skill", u.profession);
                    }
                    lawyers.add(l);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("lawyers", lawyers);
        out.add("lawfirms", firms);
        return SdkRoutes.ok(out);
    }

    /** {dn, type, data:[ids]} -> data:[{uid, cn, dn, terminalType}] for the ids in a department. */
    private MockResponse ownDetails(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonArray out = new JsonArray();
        for (long id : SdkRoutes.ids(SdkRoutes.array(SdkRoutes.jsonBody(request), "data"))) {
            synchronized (dir) {
                List<DirectoryState.Department> in = dir.departmentsOf(id);
                if (!in.isEmpty()) {
                    JsonObject m = memberJson(id, in.get(0));
                    m.addProperty("terminalType", "");
                    out.add(m);
                }
            }
        }
        return SdkRoutes.ok(data(out));
    }

    /** {dn, conditions:{uid, type}} -> data:[{dn, uuid, type}] of the uid's department, with the department's type. */
    private MockResponse ownDetailWithCorrection(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonObject conditions = SdkRoutes.object(SdkRoutes.jsonBody(request), "conditions");
        if (conditions == null) {
            throw new SdkRoutes.Refused(400, "conditions required");
        }
        long uid = SdkRoutes.requiredId(conditions, "uid");
        JsonArray out = new JsonArray();
        synchronized (dir) {
            for (DirectoryState.Department d : dir.departmentsOf(uid)) {
                JsonObject o = new JsonObject();
                o.addProperty("dn", d.dn);
                o.addProperty("uuid", d.dn);
                o.addProperty("type", d.type);
                out.add(o);
                break;
            }
        }
        return SdkRoutes.ok(data(out));
    }

    // ---- area servers

    /**
     * {dn, scope, types:[ORGANIZATIONALUNIT|APP], condition?} -> data:{type:[entries]}: the
     * entries of those kinds right under dn that hold every value of the condition. An empty dn
     * (sent without a location fix) stands for the top of the tree: the dn entries were first
     * added under.
     */
    private MockResponse areaServers(RecordedRequest request) throws SdkRoutes.Refused {
        JsonObject body = SdkRoutes.jsonBody(request);
        String dn = SdkRoutes.optional(body, "dn", "");
        JsonObject condition = SdkRoutes.object(body, "condition");
        JsonObject out = new JsonObject();
        synchronized (dir) {
            if (dn.isEmpty() && !dir.areaServers.isEmpty()) {
                dn = dir.areaServers.keySet().iterator().next();
            }
            List<JsonObject> entries = dir.areaServers.containsKey(dn) ? dir.areaServers.get(dn) : new ArrayList<JsonObject>();
            for (JsonElement t : SdkRoutes.array(body, "types")) {
                JsonArray items = new JsonArray();
                for (JsonObject e : entries) {
                    if (t.getAsString().equals(e.get("objectClass").getAsString())
                            && (condition == null || holds(e, condition, false))) {
                        items.add(e.deepCopy());
                    }
                }
                out.add(t.getAsString(), items);
            }
        }
        return SdkRoutes.ok(data(out));
    }

    /**
     * {queryList:[uid], consulttype} -> {ret, msg, data:{userstatus:[{userid, status}]}}: "online"
     * for a user with a push socket, "offline" otherwise.
     */
    private MockResponse lawyersOnline(RecordedRequest request) throws SdkRoutes.Refused {
        auth(request);
        JsonArray statuses = new JsonArray();
        for (long id : SdkRoutes.ids(SdkRoutes.array(SdkRoutes.jsonBody(request), "queryList"))) {
            JsonObject s = new JsonObject();
            s.addProperty("userid", String.valueOf(id));
            s.addProperty("status", push.connectionCount(id) > 0 ? "online" : "offline");
            statuses.add(s);
        }
        JsonObject out = new JsonObject();
        out.add("userstatus", statuses);
        return SdkRoutes.ok(data(out));
    }

    // ---- records

    /**
     * POST /{kind}/add/...: stores the body as a record of the caller -> {opNumber}; a path with
     * "page" or "list" -> {key:[the caller's records of the kind, newest first], total}, under the
     * key its screen reads (listKey); any other path
     * -> the caller's newest record of the kind whose fields hold every value of the body
     * (e.g. opNumber), 404 if none.
     */
    private MockResponse record(RecordedRequest request, String kind, String path) throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        synchronized (dir) {
            List<JsonObject> all = dir.records.get(kind);
            if (all == null) {
                all = new ArrayList<>();
                dir.records.put(kind, all);
            }
            if (path.contains("/add/")) {
                JsonObject r = body.deepCopy();
                r.addProperty("opNumber", String.valueOf(nextRecordId++));
                r.addProperty("userID", String.valueOf(me.id));
                r.addProperty("ctime", System.currentTimeMillis() / 1000);
                all.add(r);
                JsonObject out = new JsonObject();
                out.addProperty("opNumber", r.get("opNumber").getAsString());
                return SdkRoutes.ok(out);
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : all) {
                if (String.valueOf(me.id).equals(SdkRoutes.optional(r, "userID", ""))) {
                    mine.add(r);
                }
            }
            if (path.contains("/page/") || path.contains("/list/") || path.contains("confhistories")) {
                JsonArray records = new JsonArray();
                for (int i = mine.size() - 1; i >= 0; i--) {
                    if (holds(mine.get(i), body, true)) {
                        records.add(mine.get(i).deepCopy());
                    }
                }
                JsonObject out = new JsonObject();
                out.add(listKey(kind), records);
                out.addProperty("total", records.size());
                return SdkRoutes.ok(out);
            }
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (holds(mine.get(i), body, false)) {
                    return SdkRoutes.ok(mine.get(i).deepCopy());
                }
            }
            throw new SdkRoutes.Refused(404, "no such record");
        }
    }

    /** The key a kind's list is read under (MediationHistoryRecord, LawHelpHistoryRecord, ConfHistoryRecord). */
    private static String listKey(String kind) {
        switch (kind) {
            case "mhmediation":
                return "mediationInfos";
            case "mhlawaid":
                return "lawaidInfos";
            case "mhistoryconf":
                return "confs";
            default:
                return "records";
        }
    }

    /**
     * Whether the record has every primitive value of the query under the same key; with
     * onlyKnown, keys the record does not have (paging fields) are ignored.
     */
    private static boolean holds(JsonObject record, JsonObject query, boolean onlyKnown) {
        for (Map.Entry<String, JsonElement> e : query.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) {
                continue;
            }
            JsonElement v = record.get(e.getKey());
            if (v == null ? !onlyKnown : !v.equals(e.getValue())
                    && !(v.isJsonPrimitive() && v.getAsString().equals(e.getValue().getAsString()))) {
                return false;
            }
        }
        return true;
    }
}
