/*
 * Makes a realname group application observable. The watchable class reads and writes its time,
 * comment and status fields through reflection. Each setter that changes a value publishes a typed
 * field event (TIME, COMMENT or STATUS) with the old and new values on the object's watch info.
 * RealnameGroupApplicationWatcher ignores events from other kinds of watchable, lets filterEvent
 * veto events, and routes each remaining event to its per-field callback.
 * SimpleRealnameGroupApplicationWatcher supplies empty callbacks to override selectively, and
 * eventClassesByName maps each field name to its event class.
 */
package com.telvilix.mhsdk.group;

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
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldString;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;

public class MHWatch4RealnameGroupApplication {

    /**
     * Keyed by the same names that the event constructors pass to their superclass, and filled by
     * the static block at the end. A new watched field needs an entry here and a matching event
     * class.
     */
    static HashMap<String, Class<? extends WatchEventField>> eventClassesByName = new HashMap<>();

    public static class WatchableRealnameGroupApplication extends MHWatchableObject implements RealnameGroupApplicationWatchable {

        /**
         * Resolved by name against this object once per instance. Every getter and setter below
         * goes through these handles instead of touching the fields directly.
         */
        private final Field timeField = NotifiableHelper.findField(this, "time");

        private final Field commentField = NotifiableHelper.findField(this, "comment");

        private final Field statusField = NotifiableHelper.findField(this, "status");

        @Override
        public void registerWatcher(RealnameGroupApplicationWatcher watcher) {
            // Both registration paths hand the watcher to the watch info with its defaults. The
            // combined watcher is a composite typed on RealnameGroupApplication.
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void registerCombinedWatcher(RealnameGroupApplicationWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        public Calendar getTime() {
            return (Calendar) NotifiableHelper.getFieldValue(timeField, this);
        }

        /**
         * The field is written before the event is published, so a watcher that calls getTime
         * inside its callback sees the new value. A value equal to the current one by
         * ObjectUtil.objectsEqual writes nothing and publishes nothing.
         */
        public void setTime(Calendar value) {
            Calendar oldValue = getTime();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(timeField, this, value);
                getWatchInfo().publish(new TIME(oldValue, value));
            }
        }

        public String getComment() {
            return (String) NotifiableHelper.getFieldValue(commentField, this);
        }

        public void setComment(String value) {
            String oldValue = getComment();
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(commentField, this, value);
                getWatchInfo().publish(new COMMENT(oldValue, value));
            }
        }

        public int getStatus() {
            // The stored value is cast to Integer and then unboxed to the int result.
            return (Integer) NotifiableHelper.getFieldValue(statusField, this);
        }

        public void setStatus(int value) {
            int oldValue = getStatus();
            // Both ints are boxed for the comparison. For example, calling setStatus(2) while
            // status is already 2 publishes no STATUS event.
            if (!ObjectUtil.objectsEqual(oldValue, value)) {
                NotifiableHelper.setFieldValue(statusField, this, value);
                getWatchInfo().publish(new STATUS(oldValue, value));
            }
        }

    }

    public interface RealnameGroupApplicationWatchable extends IMHWatchable {
        void registerWatcher(RealnameGroupApplicationWatcher watcher);
        void registerCombinedWatcher(RealnameGroupApplicationWatcherCombined watcher);
    }

    public static abstract class RealnameGroupApplicationWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (watchable instanceof RealnameGroupApplication)
                dispatchEvent((RealnameGroupApplication) watchable, event);
        }

        public abstract void onTimeChanged(@NonNull RealnameGroupApplication sender, @NonNull TIME e);

        public abstract void onCommentChanged(@NonNull RealnameGroupApplication sender, @NonNull COMMENT e);

        public abstract void onStatusChanged(@NonNull RealnameGroupApplication sender, @NonNull STATUS e);

        /**
         * Returning true drops the event before any callback runs. The default lets every event
         * through.
         */
        public boolean filterEvent(@NonNull RealnameGroupApplication sender, @NonNull WatchEvent e) {
            return false;
        }

        /**
         * Final, so subclasses change routing only through filterEvent. An event that is none of
         * the three field types matches no branch and is ignored.
         */
        public final void dispatchEvent(@NonNull RealnameGroupApplication sender, @NonNull WatchEvent e) {
            if (filterEvent(sender, e)) {
                return;
            }
            if (e instanceof TIME) {
                onTimeChanged(sender, (TIME) e);
            } else if (e instanceof COMMENT) {
                onCommentChanged(sender, (COMMENT) e);
            } else if (e instanceof STATUS) {
                onStatusChanged(sender, (STATUS) e);
            }
        }
    }

    public static class SimpleRealnameGroupApplicationWatcher extends RealnameGroupApplicationWatcher {

        @Override
        public void onTimeChanged(@NonNull RealnameGroupApplication sender, @NonNull TIME e) {
        }

        @Override
        public void onCommentChanged(@NonNull RealnameGroupApplication sender, @NonNull COMMENT e) {
        }

        @Override
        public void onStatusChanged(@NonNull RealnameGroupApplication sender, @NonNull STATUS e) {
        }

    }

    public static abstract class RealnameGroupApplicationWatcherCombined extends MHWatcherComposited<RealnameGroupApplication> {
    }

    interface IUnifiedEvent {}

    public static class TIME extends WatchEventField<Calendar> implements IUnifiedEvent {

        @Keep
        public TIME(Calendar oldValue, Calendar newValue) {
            // The name "time" must match the key under which TIME is registered in
            // eventClassesByName.
            super("time", oldValue, newValue);
        }

    }

    public static class COMMENT extends WatchEventFieldString implements IUnifiedEvent {

        @Keep
        public COMMENT(String oldValue, String newValue) {
            super("comment", oldValue, newValue);
        }

    }

    public static class STATUS extends WatchEventFieldInt implements IUnifiedEvent {

        @Keep
        public STATUS(int oldValue, int newValue) {
            super("status", oldValue, newValue);
        }

    }

    static {
        // The keys here are the same field names used by the event constructors and the reflective
        // field lookups above.
        eventClassesByName.put("comment", COMMENT.class);
        eventClassesByName.put("time", TIME.class);
        eventClassesByName.put("status", STATUS.class);
    }
}
