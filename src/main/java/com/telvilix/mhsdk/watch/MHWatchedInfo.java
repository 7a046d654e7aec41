package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.CopyOnWriteWeakHashMap;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks the watchers of one watchable, buffers their pending events as MHChangedInfo per
 * watchable, and forwards published events to dependent infos. All mutable state is guarded by
 * MHWatcherManager.LOCK.
 */
public class MHWatchedInfo {
    /**
     * Default thread mode (where to notify event on)
     */
    public static MHThreadModeEnum DEFAULT_THREAD_MODE = MHThreadModeEnum.MAIN;
    /**
     * Acceptable tolerance default notify latency, in millisecond.
     * This value will be automatically substituted when calling {@link #watchWithDefaults(MHWatcher) watchWithDefaults(MHWatcher)},
     * thus you should use {@link #registerWatcher(MHWatcher, MHThreadModeEnum, long) registerWatcher(MHWatcher, MHThreadModeEnum, long)} if
     * additional tolerance is acceptable.
     */
    public static long DEFAULT_DELAY_MS = 200;

    /**
     * Filled only by watch(); registerWatcher() alone leaves it untouched. Reset to null by
     * pruneEmptyState() once empty.
     */
    @Nullable
    private Set<MHWatcher> watchers;
    /**
     * Dependents are held weakly, so a dependent that is otherwise unreachable drops out without
     * removeDependent().
     */
    @Nullable
    private CopyOnWriteWeakHashMap<MHWatchedInfo, Object> dependents;
    /**
     * Created lazily and dropped again by pruneEmptyState() when no watcher remains, so null means
     * "no registered watchers".
     */
    @Nullable
    private WatcherSet watcherSet;

    /**
     * Never changed in the shown code; while true, dispatchEvent() drops events, including
     * forwarding to dependents.
     */
    private boolean suspended = false;

    @NonNull
    private final IMHWatchable watchable;

    /**
     * Create a new object that binds to the gives watchable.
     *
     * @param watchable the watchable that the new object will bind to. It CAN'T be null.
     */
    public MHWatchedInfo(@NonNull IMHWatchable watchable) {
        this.watchable = watchable;
    }

    /**
     * Callers must hold LOCK; this lazily creates the set that unwatch() may later discard.
     */
    private void ensureWatcherSet() {
        if (watcherSet == null) {
            watcherSet = new WatcherSet();
        }
    }

    // synchronized on LOCK
    @Nullable
    private HashMap<IMHWatchable, MHChangedInfo> getChangedInfoMap(MHWatcher watcher) {
        // Returns null for a watcher that is not registered here, so events are never buffered for
        // unknown watchers.
        HashMap<IMHWatchable, MHChangedInfo> ret;
        ensureWatcherSet();
        assert watcherSet != null;
        WatcherInfo info = watcherSet.watcherInfos.get(watcher);
        if (info == null) {
            ret = null;
        } else {
            if (info.changedInfos == null) {
                info.changedInfos = new HashMap<>();
            }
            ret = info.changedInfos;
        }
        return ret;
    }

    // synchronized on LOCK
    @Nullable
    private MHChangedInfo getChangedInfo(MHWatcher watcher, IMHWatchable watchable) {
        MHChangedInfo ret;
        // Creates the per-watchable MHChangedInfo on first use, so repeated events from the same
        // watchable accumulate in one entry.
        HashMap<IMHWatchable, MHChangedInfo> changedInfoMap = getChangedInfoMap(watcher);
        if (changedInfoMap == null) {
            ret = null;
        } else {
            ret = changedInfoMap.get(watchable);
            if (ret == null) {
                ret = new MHChangedInfo();
                changedInfoMap.put(watchable, ret);
            }
        }
        return ret;
    }

    // synchronized on LOCK
    private void pruneEmptyState() {
        // Both collections are nulled when empty so that the null checks elsewhere double as
        // "nothing registered" tests.
        if (watcherSet != null && watcherSet.watcherInfos.isEmpty()) {
            watcherSet = null;
        }
        if (watchers != null && watchers.isEmpty()) {
            watchers = null;
        }
    }

    /**
     * Re-entrant on LOCK, so it is safe to call from deliverPending() while already holding the
     * lock.
     */
    private boolean hasPendingChanges(MHWatcher watcher) {
        synchronized (MHWatcherManager.LOCK) {
            boolean ret = false;

            if (watcherSet != null) {
                WatcherInfo info = watcherSet.watcherInfos.get(watcher);
                if (info != null && info.changedInfos != null) {
                    for (MHChangedInfo changedInfo : info.changedInfos.values()) {
                        if (changedInfo != null && changedInfo.hasChanges()) {
                            ret = true;
                            break;
                        }
                    }
                }
            }

            return ret;
        }
    }

    /**
     * Used by MHWatcherManager to decide whether this info can leave the pending queue; true if
     * any watcher still has buffered changes.
     */
    boolean hasPendingNotifications() {
        synchronized (MHWatcherManager.LOCK) {
            boolean ret = false;

            if (watcherSet != null && !watcherSet.watcherInfos.isEmpty()) {
                for (MHWatcher watcher : watcherSet.watcherInfos.keySet()) {
                    if (hasPendingChanges(watcher)) {
                        ret = true;
                        break;
                    }
                }
            }

            return ret;
        }
    }

    /**
     * Observe the object using the specified watcher. Call to
     * {@link #registerWatcher(MHWatcher, MHThreadModeEnum, long) registerWatcher(MHWatcher, MHThreadModeEnum, long)}
     * followed by calling
     * {@link MHWatcher#addWatchedInfo(MHWatchedInfo) watcher.addWatchedInfo(MHWatchedInfo)} as well.
     *
     * @param watcher    the watcher. If it's null then nothing will happen.
     * @param threadMode which thread the notification will be delivered on.
     *                   If it's null then {@link #DEFAULT_THREAD_MODE DEFAULT_THREAD_MODE} is used.
     * @param delayMs    the acceptable tolerance time (acceptable latency for notify), in millisecond
     */
    public void watch(@Nullable MHWatcher watcher, @Nullable MHThreadModeEnum threadMode, long delayMs) {
        // Registration runs first, so the watcher is known to watcherSet before it is added to the
        // local watchers set.
        registerWatcher(watcher, threadMode, delayMs);
        if (watcher != null) {
            if (this.watchers == null) {
                this.watchers = new HashSet<>();
            }
            this.watchers.add(watcher);
            watcher.addWatchedInfo(this);
        }
    }

    /**
     * Register a watcher.
     *
     * @param watcher    the watcher. If it's null then nothing will happen.
     * @param threadMode which thread the notification will be delivered on.
     *                   If it's null then {@link #DEFAULT_THREAD_MODE DEFAULT_THREAD_MODE} is used.
     * @param delayMs    the acceptable tolerance time (acceptable latency for notify), in millisecond
     */
    public void registerWatcher(@Nullable MHWatcher watcher, @Nullable MHThreadModeEnum threadMode, long delayMs) {
        // A null watcher is silently ignored; a null threadMode falls back to DEFAULT_THREAD_MODE
        // with a warning.
        if (watcher != null) {
            if (threadMode == null) {
                MxLog.warn("threadMode is null, use " + DEFAULT_THREAD_MODE);
                threadMode = DEFAULT_THREAD_MODE;
            }
            synchronized (MHWatcherManager.LOCK) {
                ensureWatcherSet();
                assert watcherSet != null;
                // If the watcher is already registered, its original mode and delay are kept and
                // the new ones are only logged.
                watcherSet.addWatcher(watcher, threadMode, delayMs);
                // The watcher must know this info, since MHWatcher.accepts() returns false while
                // its watchedInfos is empty.
                watcher.addWatchedInfo(this);
            }
        }
    }

    /**
     * Register the specified watcher.
     * <p/>
     * It's a convenient replacement of
     * {@link #registerWatcher(MHWatcher, MHThreadModeEnum, long)
     * registerWatcher(MHWatcher, MHThreadModeEnum, long)} using the default value,
     * see {@link #DEFAULT_THREAD_MODE DEFAULT_THREAD_MODE} and {@link #DEFAULT_DELAY_MS DEFAULT_DELAY_MS}.
     *
     * @param watcher the watcher. If it's null then nothing will happen.
     */
    public void watchWithDefaults(@Nullable MHWatcher watcher) {
        registerWatcher(watcher, DEFAULT_THREAD_MODE, DEFAULT_DELAY_MS);
    }

    public void unwatch(@Nullable MHWatcher watcher) {
        if (watcher != null) {
            synchronized (MHWatcherManager.LOCK) {
                if (watcherSet != null) {
                    watcherSet.removeWatcher(watcher);
                }
                if (watchers != null) {
                    watchers.remove(watcher);
                }
                // Runs even when the watcher was not registered here, keeping the watcher's
                // back-references consistent.
                watcher.removeWatchedInfo(this);

                pruneEmptyState();
            }
        }
    }

    /**
     * Runs with LOCK held by publish(); forwarded events reach dependents recursively under the
     * same lock.
     */
    private void dispatchEvent(IMHWatchable watchable, WatchEvent event) {
        if (suspended) {
            return;
        }
        // Dependents are still notified when this info has no watchers, because that branch sits
        // outside this block.
        if (watcherSet != null) {
            ensureWatcherSet();
            boolean needNotify = false;
            if (!watcherSet.watcherInfos.isEmpty()) {
                for (MHWatcher watcher : watcherSet.watcherInfos.keySet()) {
                    // Filtering by the watcher's generic type lets a watcher receive only events
                    // from watchables of its declared class.
                    if (watcher.accepts(watchable)) {
                        MHChangedInfo changedInfo = getChangedInfo(watcher, watchable);
                        if (changedInfo == null) {
                            MxLog.error("changedInfo == null");
                        } else {
                            changedInfo.addEvent(event);
                            needNotify = true;
                        }
                    }
                }
            }
            if (needNotify) {
                // POSTING watchers are notified synchronously on the publishing thread with now =
                // 0, because their delay is not checked. Other modes are left for the manager's
                // queue.
                deliverPending(MHThreadModeEnum.POSTING, 0);
                MHWatcherManager.enqueue(this);
            }
        }
        if (dependents != null && !dependents.isEmpty()) {
            // Passes the original watchable, so dependents' watchers see the source object, not
            // the dependent's own watchable.
            for (MHWatchedInfo info : dependents.keySet()) {
                if (info != null) {
                    info.forwardEvent(watchable, event);
                }
            }
        }
    }

    public void publish(WatchEvent event) {
        synchronized (MHWatcherManager.LOCK) {
            dispatchEvent(this.watchable, event);
        }
    }

    private void forwardEvent(IMHWatchable watchable, WatchEvent event) {
        dispatchEvent(watchable, event);
    }

    private void notifyComposited(MHWatcher watcher, IMHWatchable watchable, MHChangedInfo changeInfo) {
        if (changeInfo.hasChanges()) {
            ((IMHWatcherComposited) watcher).onChanged(watchable, changeInfo);
        }
    }

    private void notifySeparately(MHWatcher watcher, IMHWatchable watchable, MHChangedInfo changedInfo) {
        if (changedInfo.hasChanges()) {
            for (WatchEvent event : changedInfo.getEvents()) {
                ((IMHWatcherSeparately) watcher).onEvent(watchable, event);
            }
        }
    }

    /**
     * Returns true when the entry can be removed from changedInfos: either it was collected for
     * delivery or there is nothing to deliver.
     */
    private boolean collectNotification(@NonNull List<NotifyParams> collected,
                                        @NonNull MHWatcher watcher,
                                        @NonNull WatcherInfo watcherInfo,
                                        @NonNull IMHWatchable watchable,
                                        @Nullable MHChangedInfo changedInfo,
                                        long now) {
        if (watcherSet != null && changedInfo != null) {
            // POSTING always delivers at once; other modes wait until delayMs has passed since the
            // change's timestamp. Example: timestamp 1000 with delay 200 delivers at now 1200 or
            // later.
            boolean selfHandle = watcherInfo.threadMode == MHThreadModeEnum.POSTING ||
                    now >= changedInfo.timestamp + watcherInfo.delayMs;
            if (selfHandle) {
                NotifyParams notifyParams = new NotifyParams();
                notifyParams.watcher = watcher;
                notifyParams.watchable = watchable;
                notifyParams.changedInfo = changedInfo;
                collected.add(notifyParams);
            }
            return selfHandle;
        } else {
            // nothing to collect, so the entry can be dropped
            return true;
        }
    }

    // no need to synchronize
    private void dispatchNotification(MHWatcher watcher, IMHWatchable watchable, MHChangedInfo changeInfo) {
        // Composited watchers get one callback per watchable, separately-typed watchers get one
        // per event; any other watcher type throws.
        if (watcher instanceof IMHWatcherComposited) {
            notifyComposited(watcher, watchable, changeInfo);
        } else if (watcher instanceof IMHWatcherSeparately) {
            notifySeparately(watcher, watchable, changeInfo);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * @param threadMode which types of dispatches will be effect in this method
     * @param now        the timestamp, in millisecond, that the method uses to check the tolerance state
     */
    void deliverPending(MHThreadModeEnum threadMode, long now) {
        // Notifications are gathered under LOCK and delivered after releasing it, so callbacks can
        // call watch or unwatch without running under the lock.
        List<NotifyParams> collected = new LinkedList<>();

        synchronized (MHWatcherManager.LOCK) {
            if (watcherSet == null) {
                return;
            }

            Set<MHWatcher> watchers = watcherSet.watchersByMode.get(threadMode);
            if (watchers == null) {
                return;
            }

            for (MHWatcher watcher : watchers) {
                WatcherInfo watcherInfo = watcherSet.watcherInfos.get(watcher);
                if (watcherInfo != null && watcherInfo.changedInfos != null) {
                    // watchersByMode and WatcherInfo.threadMode must agree; a mismatched watcher
                    // is skipped and its changes stay pending.
                    if (watcherInfo.threadMode != threadMode) {
                        MxLog.error("invalid thread mode:", watcherInfo.threadMode, threadMode);
                        continue;
                    }

                    Iterator<Map.Entry<IMHWatchable, MHChangedInfo>> iterator = watcherInfo.changedInfos.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<IMHWatchable, MHChangedInfo> entry = iterator.next();
                        IMHWatchable watchable = entry.getKey();
                        MHChangedInfo changedInfo = entry.getValue();

                        // A collected entry is removed from the map but its MHChangedInfo object
                        // is still delivered, so later events for that watchable start a fresh
                        // entry.
                        changedInfo = collectNotification(collected, watcher, watcherInfo,
                                watchable, changedInfo, now) ? null : changedInfo;
                        if (changedInfo == null || !changedInfo.hasChanges()) {
                            iterator.remove();
                        }
                    }
                    // Dropping the empty map means the next event recreates it in
                    // getChangedInfoMap().
                    if (!hasPendingChanges(watcher)) {
                        watcherInfo.changedInfos = null;
                    }
                }
            }
        }

        // Outside LOCK, the state may change during delivery, so callbacks may run for a watcher
        // that was just unwatched.
        for (NotifyParams notifyParams : collected) {
            dispatchNotification(notifyParams.watcher, notifyParams.watchable, notifyParams.changedInfo);
        }
    }

    /**
     * Add a {@link MHWatchedInfo MHWatchedInfo} as a dependent, so that all the events
     * published on the object (which this {@link MHWatchedInfo MHWatchedInfo} binds to)
     * are forwarded to the watchers of the dependent (the given <code>watchedInfo</code>).
     */
    public void addDependent(MHWatchedInfo watchedInfo) {
        synchronized (MHWatcherManager.LOCK) {
            if (dependents == null) {
                dependents = new CopyOnWriteWeakHashMap<>();
            }
            // The value is unused; the map serves as a weak set.
            dependents.put(watchedInfo, null);
        }
    }

    /**
     * Remove a dependent's {@link MHWatchedInfo} from the dependent list.
     *
     * @param watchedInfo the target {@link MHWatchedInfo} to remove
     * @see #addDependent(MHWatchedInfo)
     */
    public void removeDependent(MHWatchedInfo watchedInfo) {
        synchronized (MHWatcherManager.LOCK) {
            if (dependents != null) {
                dependents.remove(watchedInfo);
                if (dependents.isEmpty()) {
                    dependents = null;
                }
            }
        }
    }

    /**
     * Check if this watched-info is watching the given
     * watchable. Warning: This method costs performance,
     * use it carefully.
     *
     * @param watchable which we don't know if is watching
     * @return if the watchable is watched by this class
     */
    public boolean isWatching(@Nullable IMHWatchable watchable) {
        synchronized (MHWatcherManager.LOCK) {
            // Checks direct dependents first, then searches depth-first. A cycle in the dependent
            // graph would recurse without end.
            if (dependents != null && !dependents.isEmpty()) {
                for (MHWatchedInfo d : dependents.keySet()) {
                    if (d != null && d.watchable == watchable) {
                        return true;
                    }
                }
                for (MHWatchedInfo d : dependents.keySet()) {
                    if (d != null && d.isWatching(watchable)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static class NotifyParams {
        MHWatcher watcher;
        IMHWatchable watchable;
        MHChangedInfo changedInfo;
    }

    private static class WatcherInfo {
        final MHThreadModeEnum threadMode;
        final long delayMs;

        @Nullable
        private HashMap<IMHWatchable, MHChangedInfo> changedInfos;

        /**
         * Mode and delay are fixed for the life of a registration; changing them requires unwatch
         * followed by a new registration.
         */
        private WatcherInfo(MHThreadModeEnum threadMode, long delayMs) {
            this.threadMode = threadMode;
            this.delayMs = delayMs;
        }
    }

    /**
     * Keeps two views of the same watchers; addWatcher() and removeWatcher() update both so they
     * stay in step.
     */
    private static class WatcherSet {
        /**
         * Weak keys let a watcher that is otherwise unreachable drop out of watcherInfos, which
         * may leave a stale entry in watchersByMode.
         */
        final CopyOnWriteWeakHashMap<MHWatcher, WatcherInfo> watcherInfos;
        final HashMap<MHThreadModeEnum, Set<MHWatcher>> watchersByMode;

        private WatcherSet() {
            this.watcherInfos = new CopyOnWriteWeakHashMap<>();
            this.watchersByMode = new HashMap<>();
        }

        private void addWatcher(@NonNull MHWatcher watcher, @NonNull MHThreadModeEnum threadMode, long delayMs) {
            WatcherInfo watcherInfo = watcherInfos.get(watcher);
            if (watcherInfo == null) {
                watcherInfos.put(watcher, new WatcherInfo(threadMode, delayMs));

                Set<MHWatcher> watchers = watchersByMode.get(threadMode);
                if (watchers == null) {
                    watchers = Collections.newSetFromMap(new WeakHashMap<MHWatcher, Boolean>());
                    watchersByMode.put(threadMode, watchers);
                }
                watchers.add(watcher);
            } else {
                if (threadMode != watcherInfo.threadMode || delayMs != watcherInfo.delayMs) {
                    MxLog.warn("ignored due to exists watcher: (%s, %d), adding: (%s, %d)",
                            watcherInfo.threadMode, watcherInfo.delayMs, threadMode, delayMs);
                }
            }
        }

        private void removeWatcher(MHWatcher watcher) {
            WatcherInfo info = watcherInfos.get(watcher);
            if (info != null) {
                Set<MHWatcher> mhWatchers = watchersByMode.get(info.threadMode);
                if (mhWatchers != null) {
                    mhWatchers.remove(watcher);
                    if (mhWatchers.isEmpty()) {
                        // An empty mode set is removed so that deliverPending() returns early for
                        // that mode.
                        watchersByMode.remove(info.threadMode);
                    }
                }

                watcherInfos.remove(watcher);
            }
        }
    }
}
