/*
 * Provides the watch plumbing for a contact factory: one set of cached contacts whose add, remove
 * and clear events go through a watchable object to typed watcher callbacks.
 * WatchableContactFactory publishes events and registers factory, contact and device-info watchers
 * with its watch info. ContactFactoryWatcher takes each raw event, checks that the source is an
 * MHContactFactory, applies filterEvent, then picks one callback by event class. CachedContacts
 * holds the three event classes, each tagged with the set's name.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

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

@SuppressWarnings("unused") public class MHWatch4ContactFactory {
/**
 * Marker that only this file's event classes implement; dispatchEvent's type bound relies on it,
 * so the compiler rejects events declared in other watch files.
 */
interface IUnifiedEvent {}

    /**
     * Maps field names to field-event classes; nothing is put here because the factory publishes
     * only set events, never field-change events.
     */
    static HashMap<String, Class<? extends WatchEventField>> fieldClasses = new HashMap<>();

    public interface MHContactFactoryWatchable extends MHWatch4Contact.MHIContactWatchable, MHWatch4DeviceInfo.MHIDeviceInfoWatchable, IMHWatchable {}
    /**
     * All three add methods register with the same getWatchInfo() and differ only in the watcher
     * type they accept; threadMode and minInterval are passed through unchanged.
     */
    static class WatchableContactFactory extends MHWatchableObject implements MHContactFactoryWatchable {

        /**
         * The WatchEvent & IUnifiedEvent bound limits callers to the CachedContacts events below.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void dispatchEvent(@NonNull  T evt) {
            getWatchInfo().publish(evt);
        }

        public void addContactFactoryWatcher(ContactFactoryWatcher w, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(w, threadMode, minInterval);
        }

        public void addContactWatcher(MHWatch4Contact.ContactWatcher w, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(w, threadMode, minInterval);
        }

        @Override
        public void addWatcher(MHWatch4Contact.ContactWatcher w) {
            // This overload passes no thread mode or interval, so the watch info's defaults apply
            // instead of caller-chosen values.
            getWatchInfo().watchWithDefaults(w);
        }

        public void addDeviceInfoWatcher(MHWatch4DeviceInfo.DeviceInfoWatcher w, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(w, threadMode, minInterval);
        }

    }

    public abstract static class ContactFactoryWatcherCombined extends MHWatcherComposited<MHContactFactory> {}
    /**
     * Empty callbacks, so a subclass overrides only the events it needs.
     */
    public static class SimpleContactFactoryWatcher extends ContactFactoryWatcher {
        @Override public void onCachedContactsAdded(@NonNull MHContactFactory o, @NonNull CachedContacts.Added evt) {}
        @Override public void onCachedContactsRemoved(@NonNull MHContactFactory o, @NonNull CachedContacts.Removed evt) {}
        @Override public void onCachedContactsCleared(@NonNull MHContactFactory o, @NonNull CachedContacts.Cleared evt) {}
    }

    public abstract static class ContactFactoryWatcher extends MHSimpleWatcher {

/**
 * Returning true drops the event before any callback runs; the default returns false, so every
 * event is kept.
 */
public boolean filterEvent(@NonNull MHContactFactory o, @NonNull final WatchEvent evt) {
    return false;
}

@Override public void onEvent(@NonNull IMHWatchable o, @NonNull final WatchEvent evt) {
    // Raw watchers are also given the events of other watchables on the same watch info.
    if (o instanceof MHContactFactory)
        dispatch((MHContactFactory) o, evt);
}

/**
 * Final, so a subclass cannot skip the filter-then-route order. An event of any other class passes
 * the filter and is ignored; for example, a CachedContacts.Removed reaches only
 * onCachedContactsRemoved.
 */
final public void dispatch(@NonNull MHContactFactory o, @NonNull final WatchEvent evt){
    if (filterEvent(o, evt)) {
        return;
    }
    if (evt instanceof CachedContacts.Added) {
        onCachedContactsAdded(o, (CachedContacts.Added) evt);
    }
    else if (evt instanceof CachedContacts.Removed) {
        onCachedContactsRemoved(o, (CachedContacts.Removed) evt);
    }
    else if (evt instanceof CachedContacts.Cleared) {
        onCachedContactsCleared(o, (CachedContacts.Cleared) evt);
    }
}

public abstract void onCachedContactsAdded(@NonNull MHContactFactory o, @NonNull CachedContacts.Added evt);
public abstract void onCachedContactsRemoved(@NonNull MHContactFactory o, @NonNull CachedContacts.Removed evt);
public abstract void onCachedContactsCleared(@NonNull MHContactFactory o, @NonNull CachedContacts.Cleared evt);
    }

    /**
     * The name constant is passed into every event below and marks which set an event belongs to.
     */
    public static class CachedContacts {
        static public final String name = "allCachedContacts";
        static public class Added extends WatchEventSetAdded<MHContact> implements IUnifiedEvent {
            @Keep public Added(MHContact element) {
                super(CachedContacts.name, element, null);
            }
            @Keep public Added(MHContact element, WatchEventCollection.Cause cause) {
                super(CachedContacts.name, element, cause);
            }
        }

        static public class Removed extends WatchEventSetRemoved<MHContact> implements IUnifiedEvent {
            @Keep public Removed(MHContact element) {
                super(CachedContacts.name, element, null);
            }
            @Keep public Removed(MHContact element, WatchEventCollection.Cause cause) {
                super(CachedContacts.name, element, cause);
            }
        }

        /**
         * Carries no element because the whole set was emptied; the no-argument form records a
         * null cause.
         */
        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep public Cleared() {
                super(CachedContacts.name, null);
            }
            @Keep public Cleared(WatchEventCollection.Cause cause) {
                super(CachedContacts.name, cause);
            }
        }

    }

}
