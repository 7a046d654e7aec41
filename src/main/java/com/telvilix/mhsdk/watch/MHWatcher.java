/*
 * Resolves the watched class from its type parameter at construction and keeps the set of
 * MHWatchedInfo objects it is registered with. The watched infos add and remove themselves through
 * addWatchedInfo and removeWatchedInfo. accepts uses that set and the resolved class to decide
 * whether an event is collected for this watcher.
 */
package com.telvilix.mhsdk.watch;

import com.telvilix.mhsdk.util.GenericRawTypeResolver;

import java.lang.reflect.TypeVariable;
import java.util.HashSet;
import java.util.Set;

/**
 * Generic description of Watcher. Internal use.
 */
public abstract class MHWatcher<T extends IMHWatchable> implements IMHWatcher<T> {
    private final Class watchedClass;

    private final Set<MHWatchedInfo> watchedInfos = new HashSet<>();

    MHWatcher(TypeVariable typeVariable) {
        watchedClass = GenericRawTypeResolver.resolveRawType(this, typeVariable);
    }

    boolean accepts(Object watchable) {
        // Returns false while the watcher is registered nowhere, or when no class could be
        // resolved; otherwise it is a plain runtime instance check.
        return !watchedInfos.isEmpty() && watchedClass != null && watchedClass.isInstance(watchable);
    }

    void addWatchedInfo(MHWatchedInfo watchedInfo) {
        if (watchedInfo != null) {
            synchronized (watchedInfos) {
                watchedInfos.add(watchedInfo);
            }
        }
    }

    void removeWatchedInfo(MHWatchedInfo watchedInfo) {
        if (watchedInfo != null) {
            synchronized (watchedInfos) {
                watchedInfos.remove(watchedInfo);
            }
        }
    }

    /**
     * Unregister from all the watchables. This
     * method is thread-safe.
     */
    public void removeAll() {
        HashSet<MHWatchedInfo> infos;
        synchronized (watchedInfos) {
            // copy to another collection to safely iterate
            infos = new HashSet<>(watchedInfos);
        }

        // Each unwatch calls back into removeWatchedInfo, which changes the live set, so the loop
        // runs over the snapshot.
        for (MHWatchedInfo info : infos) {
            if (info != null) {
                info.unwatch(this);
            }
        }
    }
}
