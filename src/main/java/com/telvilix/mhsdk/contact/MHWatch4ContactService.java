/*
 * Provides the watch plumbing for a contact service. Its watchable interface combines the contact,
 * factory, device-info, friend-manager and friendship-request watchables, so one object can accept
 * watchers for all of them. ContactServiceWatcher defines no event callbacks of its own: dispatch
 * only runs filterEvent and routes nothing further. The field registry is empty.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.HashMap;

@SuppressWarnings("unused") public class MHWatch4ContactService {
interface IUnifiedEvent {}

    static HashMap<String, Class<? extends WatchEventField>> fieldClasses = new HashMap<>();

    public interface MHIContactServiceWatchable extends MHWatch4Contact.MHIContactWatchable, MHWatch4ContactFactory.MHContactFactoryWatchable, MHWatch4DeviceInfo.MHIDeviceInfoWatchable, MHWatch4FriendManager.MHFriendManagerWatchable, MHWatch4FriendshipRequest.MHFriendshipRequestWatchable, IMHWatchable {}
    /**
     * Adds only the addWatcher override for contact watchers, which registers with the watch
     * info's defaults.
     */
    static class WatchableContactService extends MHWatchableObject implements MHIContactServiceWatchable {

        @Override
        public void addWatcher(MHWatch4Contact.ContactWatcher w) {
            getWatchInfo().watchWithDefaults(w);
        }

    }

    public abstract static class ContactServiceWatcherCombined extends MHWatcherComposited<MHIContactService> {}
    /**
     * Has nothing to override because ContactServiceWatcher declares no abstract callbacks.
     */
    public static class SimpleContactServiceWatcher extends ContactServiceWatcher {}

    public abstract static class ContactServiceWatcher extends MHSimpleWatcher {

public boolean filterEvent(@NonNull MHIContactService o, @NonNull final WatchEvent evt) {
    return false;
}

@Override public void onEvent(@NonNull IMHWatchable o, @NonNull final WatchEvent evt) {
    // Raw watchers are also given the events of other watchables on the same watch info.
    if (o instanceof MHIContactService)
        dispatch((MHIContactService) o, evt);
}

/**
 * After the filter check, no event class is matched, so an accepted event triggers no callback
 * here.
 */
final public void dispatch(@NonNull MHIContactService o, @NonNull final WatchEvent evt){
    if (filterEvent(o, evt)) {
        return;
    }
}

    }

}
