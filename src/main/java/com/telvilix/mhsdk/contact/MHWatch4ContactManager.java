/*
 * Provides the watch plumbing for a contact manager that owns three contact sets: favorites, boxes
 * and mobiles. Each set gets its own Added, Removed and Cleared event classes, all tagged with the
 * set's name. WatchableContactManager publishes these events through its watch info.
 * ContactManagerWatcher receives raw events, keeps only those whose source is an
 * MHIContactManager, runs filterEvent, then calls exactly one of nine callbacks chosen by event
 * class. SimpleContactManagerWatcher is the no-op base for watchers that need only a few of these
 * callbacks.
 */
package com.telvilix.mhsdk.contact;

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

@SuppressWarnings("unused") public class MHWatch4ContactManager {
/**
 * Marker shared by the nine event classes in this file; it lets dispatchEvent accept only them.
 */
interface IUnifiedEvent {}

    /**
     * Field-name registry for field-change events; left empty because every event here is a set
     * event.
     */
    static HashMap<String, Class<? extends WatchEventField>> fieldClasses = new HashMap<>();

    public interface MHIContactManagerWatchable extends IMHWatchable {}
    /**
     * Adds no watcher-registration methods of its own, unlike the factory's watchable; its only
     * addition is the typed publish helper.
     */
    static class WatchableContactManager extends MHWatchableObject implements MHIContactManagerWatchable {

        /**
         * Because of the IUnifiedEvent bound, only the FAVORITES_SET, BOXES_SET and MOBILES_SET
         * events compile here, and each is handed straight to the watch info.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void dispatchEvent(@NonNull  T evt) {
            getWatchInfo().publish(evt);
        }

    }

    public abstract static class ContactManagerWatcherCombined extends MHWatcherComposited<MHIContactManager> {}
    /**
     * Each of the nine callbacks does nothing, so a subclass overrides only the sets and actions
     * it needs.
     */
    public static class SimpleContactManagerWatcher extends ContactManagerWatcher {
        @Override public void onFavoritesAdded(@NonNull MHIContactManager o, @NonNull FAVORITES_SET.Added evt) {}
        @Override public void onFavoritesRemoved(@NonNull MHIContactManager o, @NonNull FAVORITES_SET.Removed evt) {}
        @Override public void onFavoritesCleared(@NonNull MHIContactManager o, @NonNull FAVORITES_SET.Cleared evt) {}
        @Override public void onBoxesAdded(@NonNull MHIContactManager o, @NonNull BOXES_SET.Added evt) {}
        @Override public void onBoxesRemoved(@NonNull MHIContactManager o, @NonNull BOXES_SET.Removed evt) {}
        @Override public void onBoxesCleared(@NonNull MHIContactManager o, @NonNull BOXES_SET.Cleared evt) {}
        @Override public void onMobilesAdded(@NonNull MHIContactManager o, @NonNull MOBILES_SET.Added evt) {}
        @Override public void onMobilesRemoved(@NonNull MHIContactManager o, @NonNull MOBILES_SET.Removed evt) {}
        @Override public void onMobilesCleared(@NonNull MHIContactManager o, @NonNull MOBILES_SET.Cleared evt) {}
    }

    /**
     * Callbacks are grouped by set, three per set, matching the event classes below.
     */
    public abstract static class ContactManagerWatcher extends MHSimpleWatcher {

/**
 * Return true to drop an event before routing; the default returns false and keeps every event.
 */
public boolean filterEvent(@NonNull MHIContactManager o, @NonNull final WatchEvent evt) {
    return false;
}

@Override public void onEvent(@NonNull IMHWatchable o, @NonNull final WatchEvent evt) {
    // Raw watchers are also given the events of other watchables on the same watch info.
    if (o instanceof MHIContactManager)
        dispatch((MHIContactManager) o, evt);
}

/**
 * Tests favorites, then boxes, then mobiles, each as Added, Removed, Cleared, and stops at the
 * first match. For example, a BOXES_SET.Cleared fails the first four checks and calls
 * onBoxesCleared. An event outside these nine classes, such as one from another watchable, calls
 * nothing.
 */
final public void dispatch(@NonNull MHIContactManager o, @NonNull final WatchEvent evt){
    if (filterEvent(o, evt)) {
        return;
    }
    if (evt instanceof FAVORITES_SET.Added) {
        onFavoritesAdded(o, (FAVORITES_SET.Added) evt);
    }
    else if (evt instanceof FAVORITES_SET.Removed) {
        onFavoritesRemoved(o, (FAVORITES_SET.Removed) evt);
    }
    else if (evt instanceof FAVORITES_SET.Cleared) {
        onFavoritesCleared(o, (FAVORITES_SET.Cleared) evt);
    }
    else if (evt instanceof BOXES_SET.Added) {
        onBoxesAdded(o, (BOXES_SET.Added) evt);
    }
    else if (evt instanceof BOXES_SET.Removed) {
        onBoxesRemoved(o, (BOXES_SET.Removed) evt);
    }
    else if (evt instanceof BOXES_SET.Cleared) {
        onBoxesCleared(o, (BOXES_SET.Cleared) evt);
    }
    else if (evt instanceof MOBILES_SET.Added) {
        onMobilesAdded(o, (MOBILES_SET.Added) evt);
    }
    else if (evt instanceof MOBILES_SET.Removed) {
        onMobilesRemoved(o, (MOBILES_SET.Removed) evt);
    }
    else if (evt instanceof MOBILES_SET.Cleared) {
        onMobilesCleared(o, (MOBILES_SET.Cleared) evt);
    }
}

/**
 * The element type here is MHIContact, not the MHContact used by the factory's cached-contact
 * events.
 */
public abstract void onFavoritesAdded(@NonNull MHIContactManager o, @NonNull FAVORITES_SET.Added evt);
public abstract void onFavoritesRemoved(@NonNull MHIContactManager o, @NonNull FAVORITES_SET.Removed evt);
public abstract void onFavoritesCleared(@NonNull MHIContactManager o, @NonNull FAVORITES_SET.Cleared evt);
public abstract void onBoxesAdded(@NonNull MHIContactManager o, @NonNull BOXES_SET.Added evt);
public abstract void onBoxesRemoved(@NonNull MHIContactManager o, @NonNull BOXES_SET.Removed evt);
public abstract void onBoxesCleared(@NonNull MHIContactManager o, @NonNull BOXES_SET.Cleared evt);
public abstract void onMobilesAdded(@NonNull MHIContactManager o, @NonNull MOBILES_SET.Added evt);
public abstract void onMobilesRemoved(@NonNull MHIContactManager o, @NonNull MOBILES_SET.Removed evt);
public abstract void onMobilesCleared(@NonNull MHIContactManager o, @NonNull MOBILES_SET.Cleared evt);
    }

    /**
     * Events for the mobiles set; the name constant is passed into every event below so the base
     * classes can tell this set apart from the other two.
     */
    public static class MOBILES_SET {
        static public final String name = "mobiles";
        /**
         * Carries the added contact; the one-argument constructor records a null cause.
         */
        static public class Added extends WatchEventSetAdded<MHIContact> implements IUnifiedEvent {
            @Keep public Added(MHIContact element) {
                super(MOBILES_SET.name, element, null);
            }
            @Keep public Added(MHIContact element, WatchEventCollection.Cause cause) {
                super(MOBILES_SET.name, element, cause);
            }
        }

        /**
         * Carries the removed contact, with an optional cause that defaults to null.
         */
        static public class Removed extends WatchEventSetRemoved<MHIContact> implements IUnifiedEvent {
            @Keep public Removed(MHIContact element) {
                super(MOBILES_SET.name, element, null);
            }
            @Keep public Removed(MHIContact element, WatchEventCollection.Cause cause) {
                super(MOBILES_SET.name, element, cause);
            }
        }

        /**
         * Signals that the whole set was emptied, so no element is carried.
         */
        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep public Cleared() {
                super(MOBILES_SET.name, null);
            }
            @Keep public Cleared(WatchEventCollection.Cause cause) {
                super(MOBILES_SET.name, cause);
            }
        }

    }

    /**
     * Events for the boxes set, built the same way as MOBILES_SET but tagged with their own name.
     */
    public static class BOXES_SET {
        static public final String name = "boxes";
        static public class Added extends WatchEventSetAdded<MHIContact> implements IUnifiedEvent {
            @Keep public Added(MHIContact element) {
                super(BOXES_SET.name, element, null);
            }
            @Keep public Added(MHIContact element, WatchEventCollection.Cause cause) {
                super(BOXES_SET.name, element, cause);
            }
        }

        static public class Removed extends WatchEventSetRemoved<MHIContact> implements IUnifiedEvent {
            @Keep public Removed(MHIContact element) {
                super(BOXES_SET.name, element, null);
            }
            @Keep public Removed(MHIContact element, WatchEventCollection.Cause cause) {
                super(BOXES_SET.name, element, cause);
            }
        }

        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep public Cleared() {
                super(BOXES_SET.name, null);
            }
            @Keep public Cleared(WatchEventCollection.Cause cause) {
                super(BOXES_SET.name, cause);
            }
        }

    }

    /**
     * Events for the favorites set; dispatch checks these first.
     */
    public static class FAVORITES_SET {
        static public final String name = "favorites";
        static public class Added extends WatchEventSetAdded<MHIContact> implements IUnifiedEvent {
            @Keep public Added(MHIContact element) {
                super(FAVORITES_SET.name, element, null);
            }
            @Keep public Added(MHIContact element, WatchEventCollection.Cause cause) {
                super(FAVORITES_SET.name, element, cause);
            }
        }

        static public class Removed extends WatchEventSetRemoved<MHIContact> implements IUnifiedEvent {
            @Keep public Removed(MHIContact element) {
                super(FAVORITES_SET.name, element, null);
            }
            @Keep public Removed(MHIContact element, WatchEventCollection.Cause cause) {
                super(FAVORITES_SET.name, element, cause);
            }
        }

        static public class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep public Cleared() {
                super(FAVORITES_SET.name, null);
            }
            @Keep public Cleared(WatchEventCollection.Cause cause) {
                super(FAVORITES_SET.name, cause);
            }
        }

    }

}
