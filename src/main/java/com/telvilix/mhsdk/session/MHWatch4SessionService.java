package com.telvilix.mhsdk.session;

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

import java.util.HashMap;

public class MHWatch4SessionService {
    //<editor-fold desc="watchable">
    static HashMap<String, Class<? extends WatchEventField>> eventFieldTypes = new HashMap<String, Class<? extends WatchEventField>>();

    static {
        // The key must equal the field name read reflectively in WatchableSessionService. It also
        // must equal the name passed to the TOTAL_UNREAD constructor.
        eventFieldTypes.put("totalUnread", TOTAL_UNREAD.class);
    }

    static class WatchableSessionService extends MHWatchableObject implements MHISessionServiceWatchable {
        //<editor-fold desc="datafields">
        private final java.lang.reflect.Field totalUnreadField;

        {
            // The field is resolved by name once per instance. If no "totalUnread" field can be
            // found on this class, accessors fail at runtime rather than compile time.
            totalUnreadField = NotifiableHelper.findField(this, "totalUnread");
        }
        //</editor-fold>

        @Override
        public void addServiceWatcher(SessionServiceWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        @Override
        public void addFactoryWatcher(MHWatch4SessionFactory.SessionFactoryWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        @Override
        public void addFactoryWatcherCombined(MHWatch4SessionFactory.SessionFactoryWatcherCombined wtrComb) {
            getWatchInfo().watchWithDefaults(wtrComb);
        }

        @Override
        public void addWatcher(MHWatch4Session.SessionWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        @Override
        public void addCombinedWatcher(MHWatch4Session.SessionWatcherCombined wtrComb) {
            getWatchInfo().watchWithDefaults(wtrComb);
        }

        @Override
        public void addWatcher(MHWatch4ChatLog.ChatLogWatcher wtr) {
            getWatchInfo().watchWithDefaults(wtr);
        }

        //<editor-fold desc="property accessors">
        public int getTotalUnread() {
            //noinspection UnnecessaryUnboxing
            return (Integer) NotifiableHelper.getFieldValue(totalUnreadField, this);
        }

        /**
         * If the value is unchanged, setting it is a no-op and no event is sent. Setting 3 over 3
         * notifies nobody, while setting 3 over 5 sends TOTAL_UNREAD(5, 3).
         */
        public void setTotalUnread(int val) {
            // The getter unboxes the value into an int, so a null value in the field throws
            // NullPointerException here.
            int oldValue = getTotalUnread();
            if (ObjectUtil.objectsEqual(oldValue, val))
                return;
            NotifiableHelper.setFieldValue(totalUnreadField, this, Integer.valueOf(val));
            // The event is dispatched only after the new value is stored. Watchers that read
            // getTotalUnread inside the callback therefore see the new value.
            getWatchInfo().publish(new TOTAL_UNREAD(oldValue, val));
        }
        //</editor-fold>
    }
    //</editor-fold>

    interface IUnifiedEvent {
    }

    //<editor-fold desc="event classes">
    public static class TOTAL_UNREAD extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public TOTAL_UNREAD(int oldValue, int newValue) {
            super("totalUnread", oldValue, newValue);
        }
    }
    //</editor-fold>

    public static class SimpleSessionServiceWatcher extends SessionServiceWatcher {
        @Override
        public void onTotalUnreadChanged(@NonNull MHISessionService target, @NonNull TOTAL_UNREAD event) {
        }
    }

    public static abstract class SessionServiceWatcher extends MHSimpleWatcher {

        // Returning true consumes the event before it reaches the typed callbacks.
        public boolean accept(@NonNull MHISessionService target, @NonNull WatchEvent event) {
            return false;
        }

        @Override
        public void onEvent(@NonNull IMHWatchable target, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (target instanceof MHISessionService)
                dispatch((MHISessionService) target, event);
        }

        public final void dispatch(@NonNull MHISessionService target, @NonNull WatchEvent event) {
            if (accept(target, event)) {
                //noinspection UnnecessaryReturnStatement
                return;
            } else {
                // Only TOTAL_UNREAD reaches the typed callback. Factory and session events on the
                // same watch info are ignored here.
                if (event instanceof TOTAL_UNREAD) {
                    onTotalUnreadChanged(target, (TOTAL_UNREAD) event);
                }
            }
        }

        public abstract void onTotalUnreadChanged(@NonNull MHISessionService target, @NonNull TOTAL_UNREAD event);
    }

    public static abstract class SessionServiceWatcherCombined extends MHWatcherComposited<MHISessionService> {
    }

    /**
     * The service widens the factory watchable, so session factory watchers can also be attached
     * directly to the service.
     */
    public interface MHISessionServiceWatchable extends MHWatch4Session.MHISessionWatchable, MHWatch4SessionFactory.MHISessionFactoryWatchable, MHWatch4ChatLog.MHIChatLogWatchable, MHWatch4ChatContent.ChatContentWatchable, IMHWatchable {
        void addServiceWatcher(SessionServiceWatcher wtr);
    }
}
