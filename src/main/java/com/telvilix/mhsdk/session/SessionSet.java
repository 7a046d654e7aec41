package com.telvilix.mhsdk.session;

import android.annotation.SuppressLint;
import android.support.v4.util.LongSparseArray;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A set of session.
 * <p/>
 * It maintains three views according to id, contact id, or key.
 * Sorted sessions are ordered by recentFirst.
 */
class SessionSet {
    /**
     * Sessions with a larger recent log id sort first, and equal ids keep no defined order. Ids 9,
     * 4, 7 sort as 9, 7, 4.
     */
    static final Comparator<MHISession> recentFirst = new Comparator<MHISession>() {
        @Override
        public int compare(MHISession lhs, MHISession rhs) {
            long lhsMessageDateTime = lhs.getRecentLogId();
            long rhsMessageDateTime = rhs.getRecentLogId();
            // The explicit comparison avoids the overflow that subtracting two long values and
            // narrowing the result to int could cause.
            return lhsMessageDateTime > rhsMessageDateTime ? -1 : (lhsMessageDateTime == rhsMessageDateTime ? 0 : 1);
        }
    };


    private final HashSet<MHSession> sessions = new HashSet<>();
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, MHSession> sessionsById = new HashMap<>();
    private final LongSparseArray<MHSession> sessionsByLongId = new LongSparseArray<>();
    private final HashMap<String, MHSession> sessionsByName = new HashMap<>();

    private LinkedList<MHSession> sortedCache;


    synchronized int size() {
        return sessions.size();
    }

    synchronized Set<MHSession> copySessions() {
        return new HashSet<>(sessions);
    }

    /**
     * The returned list is the cache itself, not a copy. It is rebuilt only after a cache reset,
     * so a change to a session's recent log id without touch leaves the order stale.
     */
    synchronized List<MHSession> sortedSessions() {
        if (sortedCache == null) {
            sortedCache = new LinkedList<>(sessions);
            Collections.sort(sortedCache, recentFirst);
        }
        return sortedCache;
    }

    synchronized MHSession getSessionById(int sessionId) {
        return sessionsById.get(sessionId);
    }

    synchronized MHSession getSessionByContact(MHIContact contact) {
        return contact == null ? null : sessionsByLongId.get(contact.getId());
    }

    synchronized MHSession getSessionByGroup(MHIGroup group) {
        return group == null ? null : sessionsByName.get(group.getId());
    }

    synchronized boolean add(MHSession session) {
        MxLog.debug(session);
        boolean newAdded = false;
        // A null or already present session changes nothing and returns false.
        if (session != null && sessions.add(session)) {
            newAdded = true;
            // Only positive ids, contact ids and non-empty keys are indexed. A session without
            // them is reachable only through the whole set.
            if (session.getId() > 0)
                sessionsById.put(session.getId(), session);
            if (session.getContactId() > 0)
                sessionsByLongId.put(session.getContactId(), session);
            if (!StringUtil.isEmpty(session.getKey()))
                sessionsByName.put(session.getKey(), session);
            sortedCache = null;
        }
        return newAdded;
    }

    synchronized void remove(MHSession session) {
        MxLog.debug(session);
        if (session == null)
            return;
        // Lookups by id, contact id and key are removed using the session's current values. If
        // those values changed since add, the old entries stay behind.
        sessions.remove(session);
        sessionsById.remove(session.getId());
        sessionsByLongId.remove(session.getContactId());
        sessionsByName.remove(session.getKey());
        sortedCache = null;
    }

    synchronized void clear() {
        sessions.clear();
        sessionsById.clear();
        sessionsByLongId.clear();
        sessionsByName.clear();
        sortedCache = null;
    }

    /**
     * Removing and re-adding the session, and dropping the cache, forces the next sortedSessions
     * call to re-sort after the session's recency changed.
     */
    synchronized void touch(MHSession session) {
        if (sessions.contains(session)) {
            sessions.remove(session);
            sessions.add(session);
            sortedCache = null;
        }
    }
}
