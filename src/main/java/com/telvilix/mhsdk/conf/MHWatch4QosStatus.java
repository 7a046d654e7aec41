/*
 * Declares the QoS loss-rate change event, a watcher base that dispatches it, and a watchable base
 * object that keeps the latest LoseRateInfo in a field reached by reflection.
 * setLatestLoseRateInfo compares the new info with the stored one and only on a change writes it
 * and publishes LOSS_RATE. Registered QosStatusWatcher instances receive that event through their
 * final onEvent, and eventClassByField links the field name to the event class.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings("unused")
public class MHWatch4QosStatus {
    /**
     * Event Types
     */

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class LOSS_RATE extends WatchEventField<IMHQosStatus.LoseRateInfo> implements IUnifiedEvent {
        @Keep
        public LOSS_RATE(IMHQosStatus.LoseRateInfo oldValue, IMHQosStatus.LoseRateInfo newValue) {
            // "LatestLoseRateInfo", with its leading capital, is shared by this event, the
            // reflected field lookup and the eventClassByField key, so a rename must change all
            // three.
            super("LatestLoseRateInfo", oldValue, newValue);
        }
    }

    /**
     * Unified event type
     */
    interface IUnifiedEvent {
    }


    /**
     * Watchers
     */
    public static abstract class QosStatusWatcher extends MHSimpleWatcher<IMHQosStatus> {
        /**
         * Returning true consumes the event before the typed handler; the default false lets
         * routing continue.
         */
        public boolean onAnyEvent(@NonNull IMHQosStatus owner, @NonNull WatchEvent watchEvent) {
            return false;
        }

        public abstract void onEvent(@NonNull IMHQosStatus owner, @NonNull LOSS_RATE theValue);

        @Override
        public final void onEvent(@NonNull IMHQosStatus owner, @NonNull WatchEvent watchEvent) {
            // Only LOSS_RATE has a typed handler; any other event class stops after onAnyEvent.
            if( onAnyEvent(owner, watchEvent) ) return;

            if (watchEvent instanceof LOSS_RATE) onEvent(owner, (LOSS_RATE) watchEvent);
        }
    }

    /**
     * A no-op handler, for subclasses that don't need the loss-rate event.
     */
    public static class SimpleQosStatusWatcher extends QosStatusWatcher {
        @Override
        public void onEvent(@NonNull IMHQosStatus owner, @NonNull LOSS_RATE theValue) {

        }
    }

    /**
     * Empty abstract subclass giving the composite watcher a distinct type, so the
     * addQosStatusWatcher overloads can tell it from QosStatusWatcher.
     */
    public static abstract class QosStatusWatcherCombined extends MHWatcherComposited<IMHQosStatus> {

    }

    /**
     * Watchable Interface
     */
    public interface IMHQosStatusWatchable extends IMHWatchable {
        void addQosStatusWatcher(QosStatusWatcher watcher, MHThreadModeEnum threadMode, long intervalMS);
        void addQosStatusWatcher(QosStatusWatcher watcher);
        void addQosStatusWatcher(QosStatusWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS);
        void addQosStatusWatcher(QosStatusWatcherCombined watcher);
    }

    /**
     * Watchable Implementation
     */
    static class WatchableQosStatus extends MHWatchableObject implements IMHQosStatusWatchable {

        /**
         * Looked up once when the instance is built, and reused by the getter and setter.
         */
        private final Field field_latestLoseRateInfo = NotifiableHelper.findField(this, "LatestLoseRateInfo");

        @Override
        public void addQosStatusWatcher(QosStatusWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosStatusWatcher(QosStatusWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosStatusWatcher(QosStatusWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosStatusWatcher(QosStatusWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @SuppressWarnings("WeakerAccess")
        public IMHQosStatus.LoseRateInfo getLatestLoseRateInfo() {
            return NotifiableHelper.getFieldValue(field_latestLoseRateInfo, this);
        }

        @SuppressWarnings("WeakerAccess")
        public void setLatestLoseRateInfo(IMHQosStatus.LoseRateInfo v) {
            // Example: if the stored info is A and v is a B that ObjectUtil.objectsEqual judges
            // unequal, B is written and LOSS_RATE(A, B) is published; if they are judged equal,
            // nothing happens.
            IMHQosStatus.LoseRateInfo oldValue = this.getLatestLoseRateInfo();
            if( !ObjectUtil.objectsEqual(oldValue, v) ) {
                // The write comes before publish, so the getter already returns v when publish is
                // called.
                NotifiableHelper.setFieldValue(field_latestLoseRateInfo, this, v);
                getWatchInfo().publish(new LOSS_RATE(oldValue, v));
            }
        }
    }

    // Maps each watched field name to the event class fired when it changes
    static HashMap<String, Class<? extends WatchEventField>> eventClassByField = new HashMap<>();

    static {
        // The only entry, linking the reflected field name to LOSS_RATE.
        eventClassByField.put("LatestLoseRateInfo", LOSS_RATE.class);
    }
}
