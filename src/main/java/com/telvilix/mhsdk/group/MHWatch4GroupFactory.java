/*
 * Defines the watcher and event types for changes to a group factory's set of cached groups. A
 * factory publishes Added, Removed or Cleared events through its watch info, and each event
 * carries the same "allCachedGroups" field name. A GroupFactoryWatcher receives them in onEvent
 * and ignores any event whose source is not a group factory. It then lets filterEvent veto an
 * event and routes each remaining one by class to one of three hooks. The watchable class funnels
 * every kind of registration, including contact, group and realname-application watchers, into
 * that one watch info.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4DeviceInfo;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.util.HashMap;

public class MHWatch4GroupFactory {
    /**
     * Static and package-private, so a single map from field-name string to event-field class is
     * shared across the package; it starts empty.
     */
    static HashMap<String, Class<? extends WatchEventField>> watchEventTypes = new HashMap<>();

    public abstract static class GroupFactoryWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable obj, @NonNull WatchEvent e) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (obj instanceof MHIGroupFactory)
                dispatchFactoryEvent((MHIGroupFactory) obj, e);
        }

        /**
         * Returning false lets every event through; a subclass returns true to drop an event
         * before any hook runs.
         */
        public boolean filterEvent(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull WatchEvent watchEvent) {
            return false;
        }

        /**
         * Final, so subclasses cannot bypass the filter. An event of any class other than the
         * three below matches no branch and reaches no hook.
         */
        public final void dispatchFactoryEvent(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull WatchEvent watchEvent) {
            if (filterEvent(MHIGroupFactory, watchEvent)) return;

            if (watchEvent instanceof CachedGroups.Added) {
                onGroupAdded(MHIGroupFactory, (CachedGroups.Added) watchEvent);
            } else if (watchEvent instanceof CachedGroups.Removed) {
                onGroupRemoved(MHIGroupFactory, (CachedGroups.Removed) watchEvent);
            } else if (watchEvent instanceof CachedGroups.Cleared) {
                onGroupsCleared(MHIGroupFactory, (CachedGroups.Cleared) watchEvent);
            }
        }

        public abstract void onGroupAdded(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull CachedGroups.Added watchEvent);

        public abstract void onGroupRemoved(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull CachedGroups.Removed watchEvent);

        public abstract void onGroupsCleared(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull CachedGroups.Cleared watchEvent);
    }

    /**
     * Its empty hooks let a subclass override only the changes it needs, while keeping the source
     * check and the filter.
     */
    public static class SimpleGroupFactoryWatcher extends GroupFactoryWatcher {
        @Override
        public void onGroupAdded(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull CachedGroups.Added watchEvent) {
        }

        @Override
        public void onGroupRemoved(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull CachedGroups.Removed watchEvent) {
        }

        @Override
        public void onGroupsCleared(@NonNull MHIGroupFactory MHIGroupFactory, @NonNull CachedGroups.Cleared watchEvent) {
        }
    }

    /**
     * Composite watcher bound to the group factory type, adding no members of its own.
     */
    public abstract static class GroupFactoryWatcherCombined extends MHWatcherComposited<MHIGroupFactory> {
    }

    /**
     * Extends the contact, device-info, group and realname-application watchable types, so one
     * factory object accepts all of those watcher kinds as well as its own.
     */
    public interface MHIGroupFactoryWatchable extends MHWatch4Contact.MHIContactWatchable, MHWatch4DeviceInfo.MHIDeviceInfoWatchable, MHWatch4Group.MHIGroupWatchable, MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatchable, IMHWatchable {
        /**
         * This overload lets the caller choose the thread mode and accept interval; the
         * one-argument form registers with the watch info's defaults.
         */
        void addWatcher(GroupFactoryWatcher GroupFactoryWatcher, MHThreadModeEnum threadMode, long acceptInterval);

        void addWatcher(GroupFactoryWatcher GroupFactoryWatcher);
    }

    /**
     * Every method forwards to the same getWatchInfo() object. Watchers of different kinds
     * therefore share one registry and one event stream, which is why each watcher checks the
     * event source.
     */
    static class WatchableGroupFactory extends MHWatchableObject implements MHIGroupFactoryWatchable {

        @Override
        public void addWatcher(GroupFactoryWatcher GroupFactoryWatcher, MHThreadModeEnum threadMode, long acceptInterval) {
            getWatchInfo().watch(GroupFactoryWatcher, threadMode, acceptInterval);
        }

        @Override
        public void addWatcher(GroupFactoryWatcher GroupFactoryWatcher) {
            getWatchInfo().watchWithDefaults(GroupFactoryWatcher);
        }

        @Override
        public void watch(MHWatch4Group.GroupWatcher watcher, MHThreadModeEnum threadMode, long acceptInterval) {
            getWatchInfo().watch(watcher, threadMode, acceptInterval);
        }

        @Override
        public void watch(MHWatch4Group.GroupWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void watch(MHWatch4Group.GroupWatcherCombined combinedWatcher) {
            getWatchInfo().watchWithDefaults(combinedWatcher);
        }

        @Override
        public void addWatcher(MHWatch4Contact.ContactWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * Gives realname-application watchers the same explicit thread-mode and accept-interval
         * choice as the factory overload.
         */
        public void addWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher watcher, MHThreadModeEnum threadMode, long acceptInterval) {
            getWatchInfo().watch(watcher, threadMode, acceptInterval);
        }

        @Override
        public void registerWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void registerCombinedWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * The bound requires T to be both a WatchEvent and this file's package-private marker.
         * Only event classes in this package that implement the marker, such as the cached-group
         * events, can be published here.
         */
        protected <T extends WatchEvent & MHWatch4GroupFactory.IUnifiedEvent> void dispatchEvent(@NonNull T watchEvent) {
            getWatchInfo().publish(watchEvent);
        }
    }

    /**
     * Package-private marker, so only classes in this package can implement it and pass the
     * dispatchEvent bound.
     */
    static interface IUnifiedEvent {}

    /**
     * All three events carry the field name "allCachedGroups", the one name this file uses for the
     * cached set.
     */
    public static class CachedGroups {
        public static class Added extends WatchEventSetAdded<MHIGroup> implements MHWatch4GroupFactory.IUnifiedEvent {
            @Keep
            public Added(MHIGroup value) { super("allCachedGroups", value, null); }

            @Keep
            public Added(MHIGroup value, WatchEventCollection.Cause cause) { super("allCachedGroups", value, cause); }
        }

        public static class Removed extends WatchEventSetRemoved<MHIGroup> implements MHWatch4GroupFactory.IUnifiedEvent {
            @Keep
            public Removed(MHIGroup value) { super("allCachedGroups", value, null); }

            @Keep
            public Removed(MHIGroup value, WatchEventCollection.Cause cause) { super("allCachedGroups", value, cause); }
        }

        /**
         * A clear carries no group value, only the field name and an optional cause.
         */
        public static class Cleared extends WatchEventSetCleared implements MHWatch4GroupFactory.IUnifiedEvent {
            @Keep
            public Cleared() { super("allCachedGroups", null); }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) { super("allCachedGroups", cause); }
        }
    }
}
