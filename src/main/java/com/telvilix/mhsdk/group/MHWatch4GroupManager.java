/*
 * Defines watcher and event types for a group manager's three group sets: saved, realname and
 * favorite. Each set has its own Added, Removed and Cleared events, which carry the field names
 * "savedGroups", "realnameGroups" and "favoriteGroups". A GroupManagerWatcher accepts events only
 * from a group-manager source and asks filterEvent whether to drop them. It then matches the event
 * class against nine cases and calls the matching hook. WatchableGroupManager registers watchers
 * with default delivery settings and publishes only events that carry this file's marker
 * interface.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.util.HashMap;

public class MHWatch4GroupManager {
    /**
     * Static and package-private: one field-name to event-field-class map for the whole package,
     * created empty.
     */
    static HashMap<String, Class<? extends WatchEventField>> watchEventTypes = new HashMap<>();

    /**
     * Abstract base for manager watchers; subclasses implement all nine hooks, or extend
     * SimpleGroupManagerWatcher to implement only some.
     */
    public abstract static class GroupManagerWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable obj, @NonNull WatchEvent e) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (obj instanceof MHIGroupManager)
                dispatchManagerEvent((MHIGroupManager) obj, e);
        }

        /**
         * The default false passes every event on; override and return true to suppress an event,
         * for example to ignore every realname-set event.
         */
        public boolean filterEvent(@NonNull MHIGroupManager MHIGroupManager, @NonNull WatchEvent watchEvent) {
            return false;
        }

        /**
         * Final, so the source check in onEvent and the filter always run before any hook. The
         * nine event classes are separate types, so at most one branch matches. For a
         * REALNAME_GROUPS_SET.Removed event the first four checks fail and the fifth calls
         * onRealnameGroupRemoved. Any other event class falls through every branch and is ignored.
         */
        public final void dispatchManagerEvent(@NonNull MHIGroupManager MHIGroupManager, @NonNull WatchEvent watchEvent) {
            if (filterEvent(MHIGroupManager, watchEvent)) return;

            if (watchEvent instanceof FAVORITE_GROUPS_SET.Added) {
                onFavoriteGroupAdded(MHIGroupManager, (FAVORITE_GROUPS_SET.Added) watchEvent);
            } else if (watchEvent instanceof FAVORITE_GROUPS_SET.Removed) {
                onFavoriteGroupRemoved(MHIGroupManager, (FAVORITE_GROUPS_SET.Removed) watchEvent);
            } else if (watchEvent instanceof FAVORITE_GROUPS_SET.Cleared) {
                onFavoriteGroupsCleared(MHIGroupManager, (FAVORITE_GROUPS_SET.Cleared) watchEvent);
            } else if (watchEvent instanceof REALNAME_GROUPS_SET.Added) {
                onRealnameGroupAdded(MHIGroupManager, (REALNAME_GROUPS_SET.Added) watchEvent);
            } else if (watchEvent instanceof REALNAME_GROUPS_SET.Removed) {
                onRealnameGroupRemoved(MHIGroupManager, (REALNAME_GROUPS_SET.Removed) watchEvent);
            } else if (watchEvent instanceof REALNAME_GROUPS_SET.Cleared) {
                onRealnameGroupsCleared(MHIGroupManager, (REALNAME_GROUPS_SET.Cleared) watchEvent);
            } else if (watchEvent instanceof SAVED_GROUPS_SET.Added) {
                onSavedGroupAdded(MHIGroupManager, (SAVED_GROUPS_SET.Added) watchEvent);
            } else if (watchEvent instanceof SAVED_GROUPS_SET.Removed) {
                onSavedGroupRemoved(MHIGroupManager, (SAVED_GROUPS_SET.Removed) watchEvent);
            } else if (watchEvent instanceof SAVED_GROUPS_SET.Cleared) {
                onSavedGroupsCleared(MHIGroupManager, (SAVED_GROUPS_SET.Cleared) watchEvent);
            }
        }

        /**
         * The hooks come in triples per set: one group added, one group removed, and the whole set
         * cleared.
         */
        public abstract void onFavoriteGroupAdded(@NonNull MHIGroupManager MHIGroupManager, @NonNull FAVORITE_GROUPS_SET.Added watchEvent);

        public abstract void onFavoriteGroupRemoved(@NonNull MHIGroupManager MHIGroupManager, @NonNull FAVORITE_GROUPS_SET.Removed watchEvent);

        public abstract void onFavoriteGroupsCleared(@NonNull MHIGroupManager MHIGroupManager, @NonNull FAVORITE_GROUPS_SET.Cleared watchEvent);

        public abstract void onRealnameGroupAdded(@NonNull MHIGroupManager MHIGroupManager, @NonNull REALNAME_GROUPS_SET.Added watchEvent);

        public abstract void onRealnameGroupRemoved(@NonNull MHIGroupManager MHIGroupManager, @NonNull REALNAME_GROUPS_SET.Removed watchEvent);

        public abstract void onRealnameGroupsCleared(@NonNull MHIGroupManager MHIGroupManager, @NonNull REALNAME_GROUPS_SET.Cleared watchEvent);

        public abstract void onSavedGroupAdded(@NonNull MHIGroupManager MHIGroupManager, @NonNull SAVED_GROUPS_SET.Added watchEvent);

        public abstract void onSavedGroupRemoved(@NonNull MHIGroupManager MHIGroupManager, @NonNull SAVED_GROUPS_SET.Removed watchEvent);

        public abstract void onSavedGroupsCleared(@NonNull MHIGroupManager MHIGroupManager, @NonNull SAVED_GROUPS_SET.Cleared watchEvent);
    }

    /**
     * Every hook is empty, so a subclass overrides only the set changes it reacts to.
     */
    public static class SimpleGroupManagerWatcher extends GroupManagerWatcher {
        @Override
        public void onFavoriteGroupsCleared(@NonNull MHIGroupManager MHIGroupManager, @NonNull FAVORITE_GROUPS_SET.Cleared watchEvent) {
        }

        @Override
        public void onFavoriteGroupRemoved(@NonNull MHIGroupManager MHIGroupManager, @NonNull FAVORITE_GROUPS_SET.Removed watchEvent) {
        }

        @Override
        public void onFavoriteGroupAdded(@NonNull MHIGroupManager MHIGroupManager, @NonNull FAVORITE_GROUPS_SET.Added watchEvent) {
        }

        @Override
        public void onRealnameGroupsCleared(@NonNull MHIGroupManager MHIGroupManager, @NonNull REALNAME_GROUPS_SET.Cleared watchEvent) {
        }

        @Override
        public void onRealnameGroupRemoved(@NonNull MHIGroupManager MHIGroupManager, @NonNull REALNAME_GROUPS_SET.Removed watchEvent) {
        }

        @Override
        public void onRealnameGroupAdded(@NonNull MHIGroupManager MHIGroupManager, @NonNull REALNAME_GROUPS_SET.Added watchEvent) {
        }

        @Override
        public void onSavedGroupsCleared(@NonNull MHIGroupManager MHIGroupManager, @NonNull SAVED_GROUPS_SET.Cleared watchEvent) {
        }

        @Override
        public void onSavedGroupRemoved(@NonNull MHIGroupManager MHIGroupManager, @NonNull SAVED_GROUPS_SET.Removed watchEvent) {
        }

        @Override
        public void onSavedGroupAdded(@NonNull MHIGroupManager MHIGroupManager, @NonNull SAVED_GROUPS_SET.Added watchEvent) {
        }
    }

    /**
     * Composite watcher bound to the group manager type, adding no members of its own.
     */
    public abstract static class GroupManagerWatcherCombined extends MHWatcherComposited<MHIGroupManager> {
    }

    /**
     * Unlike the factory watchable, this interface offers only default registration, with no
     * thread-mode or accept-interval overload.
     */
    public interface MHIGroupManagerWatchable extends IMHWatchable {
        void addWatcher(GroupManagerWatcher GroupManagerWatcher);
    }

    /**
     * Forwards registration and publishing to the single watch info inherited from
     * MHWatchableObject.
     */
    static class WatchableGroupManager extends MHWatchableObject implements MHIGroupManagerWatchable {

        @Override
        public void addWatcher(GroupManagerWatcher GroupManagerWatcher) {
            getWatchInfo().watchWithDefaults(GroupManagerWatcher);
        }

        /**
         * The intersection bound allows only WatchEvent types that also implement this file's
         * package-private marker, as all nine set events do. Unrelated event types cannot be
         * published through this method.
         */
        protected <T extends WatchEvent & MHWatch4GroupManager.IUnifiedEvent> void dispatchEvent(@NonNull T watchEvent) {
            getWatchInfo().publish(watchEvent);
        }
    }

    /**
     * Marker for events this manager may publish; being package-private, it can be implemented
     * only by classes in this package.
     */
    static interface IUnifiedEvent {}

    /**
     * Events for the saved set, all named "savedGroups".
     */
    public static class SAVED_GROUPS_SET {
        public static class Added extends WatchEventSetAdded<MHIGroup> implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Added(MHIGroup value) {super("savedGroups", value, null);}

            @Keep
            public Added(MHIGroup value, WatchEventCollection.Cause cause) {super("savedGroups", value, cause);}
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Removed(MHIGroup value) {super("savedGroups", value, null);}

            @Keep
            public Removed(MHIGroup value, WatchEventCollection.Cause cause) {super("savedGroups", value, cause);}
        }

        /**
         * A clear carries no group value, only the field name and an optional cause.
         */
        public static class Cleared extends WatchEventSetCleared implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Cleared() {super("savedGroups", null);}

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {super("savedGroups", cause);}
        }
    }

    /**
     * Events for the realname set, all named "realnameGroups", built the same way as the saved-set
     * events.
     */
    public static class REALNAME_GROUPS_SET {
        public static class Added extends WatchEventSetAdded<MHIGroup> implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Added(MHIGroup value) {super("realnameGroups", value, null);}

            @Keep
            public Added(MHIGroup value, WatchEventCollection.Cause cause) {super("realnameGroups", value, cause);}
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Removed(MHIGroup value) {super("realnameGroups", value, null);}

            @Keep
            public Removed(MHIGroup value, WatchEventCollection.Cause cause) {super("realnameGroups", value, cause);}
        }

        public static class Cleared extends WatchEventSetCleared implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Cleared() {super("realnameGroups", null);}

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {super("realnameGroups", cause);}
        }
    }

    /**
     * Events for the favorite set, all named "favoriteGroups", built the same way as the other two
     * sets.
     */
    public static class FAVORITE_GROUPS_SET {
        public static class Added extends WatchEventSetAdded<MHIGroup> implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Added(MHIGroup value) {super("favoriteGroups", value, null);}

            @Keep
            public Added(MHIGroup value, WatchEventCollection.Cause cause) {super("favoriteGroups", value, cause);}
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Removed(MHIGroup value) {super("favoriteGroups", value, null);}

            @Keep
            public Removed(MHIGroup value, WatchEventCollection.Cause cause) {super("favoriteGroups", value, cause);}
        }

        public static class Cleared extends WatchEventSetCleared implements MHWatch4GroupManager.IUnifiedEvent {
            @Keep
            public Cleared() {super("favoriteGroups", null);}

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {super("favoriteGroups", cause);}
        }
    }
}
