/*
 * Owns the single in-memory set of sessions for the current login and the MHSessionPersistence
 * behind it. Every finder and obtainSession first call ensureOpen, which lazily opens persistence
 * and loads the stored sessions on first use after login; close undoes this on logout. New
 * sessions take their ids from persistence.nextId and are hooked into the factory's watch info, so
 * the factory relays their events. All methods synchronize on the factory, so lookups, creation
 * and removal never interleave.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.NotifiableSet;
import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.List;
import java.util.Set;

/**
 * Makes and caches the sessions of the logged-in user and keeps them in TBL_SESSION. Each session's
 * watch info forwards to the factory's, so factory watchers also get the sessions' events.
 */
class MHSessionFactory extends MHWatch4SessionFactory.WatchableSessionFactory implements MHISessionFactory {

    @NotifiableSet
    private final SessionSet allCachedSessions = new SessionSet();

    @Nullable
    private MHSessionPersistence persistence;

    /**
     * Opens the persistence and loads the stored sessions, once per login. Does nothing while
     * nobody is logged in.
     */
    synchronized boolean ensureOpen() {
        if (persistence != null)
            return true;
        // Without a login nothing is opened, and every finder returns null.
        if (!MHCore.getInstance().getLoginService().isLoggedIn())
            return false;
        persistence = MHSessionPersistence.create(this);
        List<MHSession> sessions = persistence.loadSessions();
        for (MHSession session : sessions) {
            // Only sessions that add accepts are hooked and announced, with Cause.LOAD marking
            // them as loaded rather than newly made.
            if (allCachedSessions.add(session)) {
                session.getWatchInfo().addDependent(getWatchInfo());
                dispatchEvent(new MHWatch4SessionFactory.CachedSessions.Added(session, WatchEventCollection.Cause.LOAD));
            }
        }
        // The logged count is the number of rows loaded, including any that add rejected.
        MxLog.info2("sessions loaded:", sessions.size());
        return true;
    }

    /**
     * Drops every cached session; called on logout.
     */
    synchronized void close() {
        if (persistence == null)
            return;
        // Persistence is released and nulled first, so the next lookup after a new login reopens
        // it and reloads.
        persistence.release();
        persistence = null;
        // Iterates a copy, so the set can be cleared afterwards without disturbing this loop.
        for (MHSession session : allCachedSessions.copySessions()) {
            session.getWatchInfo().removeDependent(getWatchInfo());
        }
        allCachedSessions.clear();
        dispatchEvent(new MHWatch4SessionFactory.CachedSessions.Cleared());
    }

    @Nullable
    synchronized MHSession findSessionById(int id) {
        if (!ensureOpen())
            return null;
        return allCachedSessions.getSessionById(id);
    }

    @Nullable
    synchronized MHSession findSession(MHIContact contact) {
        if (!ensureOpen())
            return null;
        return allCachedSessions.getSessionByContact(contact);
    }

    @Nullable
    synchronized MHSession findSession(MHIGroup group) {
        if (!ensureOpen())
            return null;
        return allCachedSessions.getSessionByGroup(group);
    }

    /**
     * The session with the contact or of the group (exactly one of them non-null), created when
     * missing.
     */
    @Nullable
    synchronized MHSession obtainSession(@Nullable MHIContact contact, @Nullable MHIGroup group) {
        if (contact == null && group == null)
            return null;
        if (!ensureOpen())
            return null;
        // ensureOpen returned true, so persistence is set at this point; the assert only documents
        // that.
        assert persistence != null;
        // A group takes precedence: with both arguments set, the lookup and any new session use
        // the group, matching MHSession's constructor.
        MHSession session = (group != null)
                ? allCachedSessions.getSessionByGroup(group)
                : allCachedSessions.getSessionByContact(contact);
        if (session == null) {
            // An id is drawn from persistence only when a session has to be created.
            session = new MHSession(persistence.nextId(), contact, group);
            allCachedSessions.add(session);
            session.getWatchInfo().addDependent(getWatchInfo());
            // Uses the one-argument Added, without the LOAD cause that ensureOpen passes.
            dispatchEvent(new MHWatch4SessionFactory.CachedSessions.Added(session));
        }
        return session;
    }

    synchronized void removeSession(MHSession session) {
        // A null or unknown session is ignored, so a second removal dispatches nothing; this
        // method does not call ensureOpen.
        if (session == null || !allCachedSessions.copySessions().contains(session))
            return;
        allCachedSessions.remove(session);
        session.getWatchInfo().removeDependent(getWatchInfo());
        dispatchEvent(new MHWatch4SessionFactory.CachedSessions.Removed(session));
    }

    /**
     * Re-sorts the session after its recent log changed.
     */
    synchronized void touch(MHSession session) {
        allCachedSessions.touch(session);
    }

    /**
     * getSortedSessions and getSessions read the set without calling ensureOpen, so before the
     * first lookup after login they return only what is already cached, which may be nothing.
     */
    synchronized List<MHSession> getSortedSessions() {
        return allCachedSessions.sortedSessions();
    }

    synchronized Set<MHSession> getSessions() {
        return allCachedSessions.copySessions();
    }
}
