/*
 * Caches ChatLog objects through weak references, indexed both by log id and by session, so the
 * cache alone does not keep a log alive. All methods but size() lock the instance, and
 * MyWeakReference.finalizeReferent takes the same lock when the queue thread reports a collected
 * log. Callers can therefore make several calls atomic by synchronizing on the instance. Lookups
 * return only logs still reachable, so a result can be smaller than size(), which counts id
 * entries whether or not their logs were collected.
 */
package com.telvilix.mhsdk.session;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.FinalizableReferenceQueue;
import com.google.common.base.FinalizableWeakReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

/**
 * 聊天记录的弱引用缓存，按ID和会话索引。
 */
class ChatLogSetWeakRef {

    /**
     * Its cleanup thread calls finalizeReferent on each MyWeakReference after the ChatLog it
     * points to has been collected.
     */
    private final FinalizableReferenceQueue referenceQueue = new FinalizableReferenceQueue();

    /**
     * Cached ChatLog instances by id.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Long, MyWeakReference> logsById = new HashMap<>();

    /**
     * Cached ChatLog instances grouped by session.
     */
    private final HashMap<MHISession, Set<MyWeakReference>> logsBySession = new HashMap<>();

    /**
     * Not synchronized, and it still counts an id whose ChatLog was collected but whose reference
     * has not yet been finalized.
     */
    public int size() {
        return logsById.size();
    }

    @NonNull
    synchronized Set<ChatLog> getAllLogs() {
        // A new set is built so the caller can iterate it without holding the lock; cleared
        // references are skipped.
        Set<ChatLog> ret = new HashSet<>();
        for (MyWeakReference ref : logsById.values()) {
            ChatLog p = ref.get();
            if (p != null) {
                ret.add(p);
            }
        }
        return ret;
    }

    @NonNull
    synchronized Set<ChatLog> getLogs(MHISession session) {
        // An unknown session gives an empty set rather than null.
        Set<ChatLog> ret = new HashSet<>();
        Set<MyWeakReference> sessionRefs = logsBySession.get(session);
        if (sessionRefs != null) {
            for (MyWeakReference ref : sessionRefs) {
                ChatLog p = ref.get();
                if (p != null) {
                    ret.add(p);
                }
            }
        }
        return ret;
    }

    /**
     * @param id log id
     * @return ChatLog or null
     */
    @Nullable
    synchronized ChatLog getLog(long id) {
        final MyWeakReference ref = logsById.get(id);
        return (ref == null) ? null : ref.get();
    }

    /**
     * @param log to be added
     * @return true if added, false if already exists
     */
    synchronized boolean addLog(ChatLog log) {
        boolean ret = false;
        if (null != log) {
            // Ids must be positive; junit's Assert throws AssertionFailedError otherwise.
            Assert.assertTrue(log.getId() > 0);
            // getLog re-enters the same monitor. Adding the same instance again returns false. A
            // different instance with the same id replaces the id entry and is added to its
            // session set as another reference, since references compare by identity.
            ChatLog oldRef = getLog(log.getId());
            if (oldRef != log) {
                MyWeakReference weakRef = new MyWeakReference(log);
                logsById.put(log.getId(), weakRef);
                MHISession session = log.getSession();
                getOrCreateRefs(session).add(weakRef);
                ret = true;
            }
        }
        return ret;
    }

    synchronized void removeLog(ChatLog log) {
        if (null != log) {
            // The session set is searched for the exact reference object that logsById held for
            // this id, because HashSet matching here is by identity.
            final MyWeakReference removedRef = logsById.remove(log.getId());
            MHISession session = log.getSession();
            Set<MyWeakReference> sessionRefs = logsBySession.get(session);
            if (sessionRefs != null) {
                sessionRefs.remove(removedRef);

                // clean session if empty
                if (sessionRefs.isEmpty()) {
                    logsBySession.remove(session);
                }
            }
        }
    }

    synchronized void removeSession(MHISession session) {
        if (session != null) {
            Set<MyWeakReference> sessionRefs = logsBySession.get(session);
            if (sessionRefs != null) {
                // Only ids whose logs are still reachable are removed here; for collected ones
                // finalizeReferent removes the id entry.
                for (MyWeakReference ref : sessionRefs) {
                    ChatLog p = ref.get();
                    if (p != null) {
                        logsById.remove(p.getId());
                    }
                }
                logsBySession.remove(session);
            }
        }
    }

    /**
     * Empty all caches
     */
    synchronized void clear() {
        logsById.clear();
        logsBySession.clear();
    }

    /**
     * Called from addLog while the lock is already held, so the check and the put cannot
     * interleave with other callers.
     */
    private synchronized Set<MyWeakReference> getOrCreateRefs(MHISession session) {
        Set<MyWeakReference> sessionRefs = logsBySession.get(session);
        if (sessionRefs == null) {
            sessionRefs = new HashSet<>();
            logsBySession.put(session, sessionRefs);
        }
        return sessionRefs;
    }

    class MyWeakReference extends FinalizableWeakReference<ChatLog> {

        /**
         * Copied at construction so finalizeReferent can still find the id entry after the
         * referent is gone.
         */
        long     logId;

        private MyWeakReference(ChatLog referent) {
            super(referent, referenceQueue);

            this.logId = referent.getId();
        }

        /**
         * Runs on the reference queue thread and takes the outer lock before touching logsById,
         * removing the entry only if it still holds this reference. The session set keeps the reference.
         */
        @Override
        public void finalizeReferent() {
            synchronized (ChatLogSetWeakRef.this) {
                if (logsById.get(logId) == this) {
                    logsById.remove(logId);
                }
            }
        }
    }
}
