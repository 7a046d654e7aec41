/*
 * Makes the read and pending boolean flags of a friendship request observable.
 * WatchableFriendshipRequest resolves both fields once at construction and reads and writes them
 * through NotifiableHelper. On a real change it publishes a READ or PENDING event holding the old
 * and new value. A FriendshipRequestWatcher keeps an event only when its source is an
 * MHFriendshipRequest, lets filter veto it, then calls onRead or onPending. fieldClasses links the
 * same field names to those event classes.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 对于 MHFriendshipRequest 实例, 观察类的集合<br/>
 *
 */

public class MHWatch4FriendshipRequest {
    public static interface MHFriendshipRequestWatchable extends IMHWatchable {
    }

    /**
     * Filled by the static block below. The keys must match the field names looked up in the
     * constructor and the names the events pass to their superclass.
     */
    static HashMap<String, Class<? extends WatchEventField>> fieldClasses = new HashMap<String, Class<? extends WatchEventField>>();

    static {
        fieldClasses.put("read", READ.class);
        fieldClasses.put("pending", PENDING.class);
    }

    static public class SimpleFriendshipRequestWatcher extends FriendshipRequestWatcher {
        @Override
        public void onRead(@NonNull MHFriendshipRequest watchable, @NonNull MHWatch4FriendshipRequest.READ args) {

        }

        @Override
        public void onPending(@NonNull MHFriendshipRequest watchable, @NonNull PENDING args) {

        }
    }


    static public abstract class FriendshipRequestWatcher extends MHSimpleWatcher {
        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent arg) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (watchable instanceof MHFriendshipRequest)
                dispatch((MHFriendshipRequest) watchable, arg);
        }

        /**
         * Return true to drop the event; the default keeps all.
         */
        public boolean filter(@NonNull MHFriendshipRequest friendshipRequest, @NonNull WatchEvent val) { return false; }

        /**
         * Any event other than READ or PENDING matches no branch and is ignored.
         */
        public final void dispatch(@NonNull MHFriendshipRequest watchable, @NonNull WatchEvent event) {
            if (filter(watchable, event)) return;

            if (event instanceof READ) {
                READ e = (READ) event;
                onRead(watchable, e);
            }

            else if (event instanceof PENDING) {
                PENDING e = (PENDING) event;
                onPending(watchable, e);
            }

        }

        public abstract void onRead(@NonNull MHFriendshipRequest watchable, @NonNull READ args);
        public abstract void onPending(@NonNull MHFriendshipRequest watchable, @NonNull PENDING args);
    }


    static public abstract class FriendshipRequestWatcherCombined extends MHWatcherComposited<MHFriendshipRequest> {
    }


    static class WatchableFriendshipRequest extends MHWatchableObject implements MHFriendshipRequestWatchable {
        private final Field readField;
        private final Field pendingField;

        /**
         * Looks up both fields once, so every getter and setter reuses them instead of searching
         * by name on each call.
         */
        WatchableFriendshipRequest() {
            readField = NotifiableHelper.findField(this, "read");
            pendingField = NotifiableHelper.findField(this, "pending");
        }

    /**
     * The reflective value is cast to Boolean and unboxed, so the field must hold a non-null value
     * or this throws NullPointerException.
     */
    public boolean isRead() { return (Boolean) NotifiableHelper.getFieldValue(readField, this); }

    public void setRead(boolean val) {
        boolean oldVal = isRead();
        // Publishes only on a change. setRead(true) on an already read request does nothing. From
        // false it stores true and then publishes READ(false, true), so the field already holds
        // the new value when publish is called.
        if (!ObjectUtil.objectsEqual(oldVal, val)) {
            NotifiableHelper.setFieldValue(readField, this, val);
            getWatchInfo().publish(new READ(oldVal, val));
            }
        }

    public boolean isPending() { return (Boolean) NotifiableHelper.getFieldValue(pendingField, this); }

    public void setPending(boolean val) {
        boolean oldVal = isPending();
        if (!ObjectUtil.objectsEqual(oldVal, val)) {
            NotifiableHelper.setFieldValue(pendingField, this, val);
            getWatchInfo().publish(new PENDING(oldVal, val));
            }
        }
    }


    interface IUnifiedEvent {
    }


    /**
     * Field event named "read" that carries the old and the new flag.
     */
    static public class READ extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public READ(boolean oldVal, boolean newVal) { super("read", oldVal, newVal); }
    }

    static public class PENDING extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public PENDING(boolean oldVal, boolean newVal) { super("pending", oldVal, newVal); }
    }
}
