/*
 * Defines the watcher and watchable types for the group service itself. Its watchable interface
 * extends the contact, device-info, group, group-factory and realname-application watchable types,
 * so anything implementing MHIGroupService accepts all of those watchers. GroupServiceWatcher
 * checks that the source is a group service and runs filterEvent. It defines no event hooks of its
 * own, so a subclass acts on events only by overriding onEvent or filterEvent.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4DeviceInfo;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.HashMap;

public class MHWatch4GroupService {
    /**
     * Static and package-private: one field-name to event-field-class map shared across the
     * package, created empty.
     */
    static HashMap<String, Class<? extends WatchEventField>> watchEventTypes = new HashMap<>();

    public abstract static class GroupServiceWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable obj, @NonNull WatchEvent e) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (obj instanceof MHIGroupService)
                dispatchServiceEvent((MHIGroupService) obj, e);
        }

        public boolean filterEvent(@NonNull MHIGroupService MHIGroupService, @NonNull WatchEvent watchEvent) {
            return false;
        }

        /**
         * Final, so the source check and filter always run; nothing follows the filter, so a
         * passing event calls no further method here.
         */
        public final void dispatchServiceEvent(@NonNull MHIGroupService MHIGroupService, @NonNull WatchEvent watchEvent) {
            if (filterEvent(MHIGroupService, watchEvent)) return;

        }
    }

    /**
     * Concrete subclass of the abstract service watcher, with no members of its own.
     */
    public static class SimpleGroupServiceWatcher extends GroupServiceWatcher {
    }

    public abstract static class GroupServiceWatcherCombined extends MHWatcherComposited<MHIGroupService> {
    }

    public interface MHIGroupServiceWatchable extends MHWatch4Contact.MHIContactWatchable, MHWatch4DeviceInfo.MHIDeviceInfoWatchable, MHWatch4Group.MHIGroupWatchable, MHWatch4GroupFactory.MHIGroupFactoryWatchable, MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatchable, IMHWatchable {
    }

    /**
     * Forwards each registration to the one inherited watch info; unlike the factory and manager
     * watchables, it declares no dispatchEvent.
     */
    static class WatchableGroupService extends MHWatchableObject implements MHIGroupServiceWatchable {

        /**
         * Factory watchers registered on the service go into the service's own watch info, so
         * their onEvent dispatches only events whose source is a group factory.
         */
        @Override
        public void addWatcher(MHWatch4GroupFactory.GroupFactoryWatcher GroupFactoryWatcher, MHThreadModeEnum threadMode, long acceptInterval) {
            getWatchInfo().watch(GroupFactoryWatcher, threadMode, acceptInterval);
        }

        @Override
        public void addWatcher(MHWatch4GroupFactory.GroupFactoryWatcher GroupFactoryWatcher) {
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

        @Override
        public void registerWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void registerCombinedWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
    }

    static interface IUnifiedEvent {}
}
