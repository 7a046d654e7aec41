/*
 * Watch support for a session. Three stored fields (recentLogId, draft and unread) raise change
 * events from their setters. A set of chat logs has Added, Removed and Cleared events under the
 * name dummyLogs, and CHAT_LOG_CLEARED is a plain event with no payload. WatchableSession reads
 * and writes the fields by reflection and publishes only when a value actually changes; the set
 * events and CHAT_LOG_CLEARED can be published through notifyEvent. SessionWatcher.onEvent keeps
 * events whose parent is an MHISession, shouldSkip may veto them, and dispatch maps each of the
 * seven event classes to one callback.
 */
package com.telvilix.mhsdk.session;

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
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4Session {
    /**
     * Marker carried by every session event; notifyEvent's bound requires it.
     */
    interface IUnifiedEvent {
    }

    // Maps each watched field name to the event class raised when it changes.
    static HashMap<String, Class<? extends WatchEventField>> eventTypesByField;
    static {
        eventTypesByField = new HashMap<>();
        // Only the three stored fields have entries here; the set events and CHAT_LOG_CLEARED are
        // not field changes.
        eventTypesByField.put("recentLogId", RECENT_LOG_ID.class);
        eventTypesByField.put("unread", UNREAD.class);
        eventTypesByField.put("draft", DRAFT.class);
    }

    /**
     * A plain WatchEvent rather than a set event, so it reaches onAllChatLogsCleared, while
     * CHAT_LOG.Cleared reaches onChatLogsCleared. The two are separate classes and never share a
     * dispatch branch.
     */
    public static class CHAT_LOG_CLEARED extends WatchEvent implements IUnifiedEvent {
        @Keep
        public CHAT_LOG_CLEARED() {
            super("CHAT_LOG_CLEARED");
        }
    }

    /**
     * Set events for the session's chat logs, all named dummyLogs. The constructors without a
     * cause pass null.
     */
    public static class CHAT_LOG {
        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                this(null);
            }
            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("dummyLogs", cause);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIChatLog> implements IUnifiedEvent {
            @Keep
            public Removed(MHIChatLog removed) {
                this(removed, null);
            }
            @Keep
            public Removed(MHIChatLog removed, WatchEventCollection.Cause cause) {
                super("dummyLogs", removed, cause);
            }
        }

        public static class Added extends WatchEventSetAdded<MHIChatLog> implements IUnifiedEvent {
            @Keep
            public Added(MHIChatLog added) {
                this(added, null);
            }
            @Keep
            public Added(MHIChatLog added, WatchEventCollection.Cause cause) {
                super("dummyLogs", added, cause);
            }
        }
    }

    public static class UNREAD extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public UNREAD(int oldValue, int newValue) {
            super("unread", oldValue, newValue);
        }
    };
    /**
     * String-valued event; setDraft raises it only when the old and new strings compare unequal.
     */
    public static class DRAFT extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public DRAFT(String oldValue, String newValue) {
            super("draft", oldValue, newValue);
        }
    };
    public static class RECENT_LOG_ID extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public RECENT_LOG_ID(long oldValue, long newValue) {
            super("recentLogId", oldValue, newValue);
        }
    };

    /**
     * Holds handles to three reflected fields and registers session, combined and chat-log
     * watchers on one watch info.
     */
    static class WatchableSession extends MHWatchableObject implements MHISessionWatchable {
        /**
         * Each handle is resolved once per instance during construction. The names match the keys
         * of eventTypesByField.
         */
        private final Field recentLogIdField = NotifiableHelper.findField(this, "recentLogId");
        private final Field draftField = NotifiableHelper.findField(this, "draft");
        private final Field unreadField = NotifiableHelper.findField(this, "unread");

        @Override
        public void addWatcher(SessionWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addCombinedWatcher(SessionWatcherCombined watcher) {
            // Combined watchers are registered with the same defaults as plain ones; no overload
            // here takes a thread mode for them.
            getWatchInfo().watchWithDefaults(watcher);
        }

        ////////////////// MHChatLog Fields //////////////////
        public void addLogWatcher(MHWatch4ChatLog.ChatLogWatcher watcher
                , MHThreadModeEnum myThreadMode, long mustHandlePastEventMS) {
            // Puts chat-log watchers on the session's own watch info, where ChatLogWatcher.onEvent
            // acts only when the event's parent is an MHIChatLog.
            getWatchInfo().watch(watcher, myThreadMode, mustHandlePastEventMS);
        }

        @Override
        public void addWatcher(MHWatch4ChatLog.ChatLogWatcher watcher) {
            // Default-option counterpart of addLogWatcher, required by MHIChatLogWatchable.
            getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * No setter here creates CHAT_LOG set events or CHAT_LOG_CLEARED, so within this class
         * this method is their publishing path. The bound limits it to this file's IUnifiedEvent
         * types.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyEvent(@NonNull T notifiable) {
            getWatchInfo().publish(notifiable);
        }

        public long getRecentLogId() {
            return (Long) NotifiableHelper.getFieldValue(recentLogIdField, this);
        }

        public void setRecentLogId(long newValue) {
            // Example: changing from 40 to 41 stores 41 and publishes RECENT_LOG_ID(40, 41);
            // setting 41 over 41 does nothing.
            long oldValue = getRecentLogId();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(recentLogIdField, this, newValue);
                getWatchInfo().publish(new RECENT_LOG_ID(oldValue, newValue));
            }
        }

        public String getDraft() {
            return (String) NotifiableHelper.getFieldValue(draftField, this);
        }

        public void setDraft(String newValue) {
            String oldValue = getDraft();
            // Same read, compare, write and publish order: a draft changed from "hi" to "hi!"
            // publishes DRAFT("hi", "hi!"), while an equal string publishes nothing.
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(draftField, this, newValue);
                getWatchInfo().publish(new DRAFT(oldValue, newValue));
            }
        }

        public int getUnreadCount() {
            return (Integer) NotifiableHelper.getFieldValue(unreadField, this);
        }

        /**
         * The setter and getter names differ (setUnread and getUnreadCount), but both use
         * unreadField. For example, setting 0 over 3 publishes UNREAD(3, 0).
         */
        public void setUnread(int newValue) {
            int oldValue = getUnreadCount();
            if(!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(unreadField, this, newValue);
                getWatchInfo().publish(new UNREAD(oldValue, newValue));
            }
        }
    }

    /**
     * Adds session and combined-watcher registration on top of the content and chat-log watchable
     * contracts.
     */
    public interface MHISessionWatchable extends MHWatch4ChatContent.ChatContentWatchable, MHWatch4ChatLog.MHIChatLogWatchable, IMHWatchable {
        void addWatcher(SessionWatcher watcher);
        void addCombinedWatcher(SessionWatcherCombined watcher);
    }

    /**
     * Only binds the composited watcher base to MHISession; it adds no members.
     */
    static public abstract class SessionWatcherCombined extends MHWatcherComposited<MHISession> {
    }

    /**
     * Routes the seven session event kinds to typed callbacks, after filtering by parent type and
     * shouldSkip.
     */
    static public abstract class SessionWatcher extends MHSimpleWatcher {
        @Override
        public void onEvent(@NonNull IMHWatchable parent, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (parent instanceof MHISession)
                dispatch((MHISession) parent, event);
        }

        /**
         * @return true to skip the type-specific callback for this event
         */
        public boolean shouldSkip(@NonNull MHISession parent, @NonNull WatchEvent event) {
            // Returning true, for example for UNREAD events, would suppress onUnreadChanged and
            // leave the other callbacks working.
            return false;
        }

        final public void dispatch(@NonNull MHISession parent, @NonNull WatchEvent event) {
            if(shouldSkip(parent, event)) {
                return;
            }

            // MHSession Fields dispatch
            if (event instanceof RECENT_LOG_ID) {
                onRecentLogIdChanged(parent, (RECENT_LOG_ID) event);
            } else if (event instanceof DRAFT) {
                onDraftChanged(parent, (DRAFT) event);
            } else if (event instanceof UNREAD) {
                onUnreadChanged(parent, (UNREAD) event);
            // MHSession local Set Fields dispatch
            } else if (event instanceof CHAT_LOG.Added) {
                onChatLogAdded(parent, (CHAT_LOG.Added) event);
            } else if (event instanceof CHAT_LOG.Removed) {
                onChatLogRemoved(parent, (CHAT_LOG.Removed) event);
            } else if (event instanceof CHAT_LOG.Cleared) {
                onChatLogsCleared(parent, (CHAT_LOG.Cleared) event);
            // MHSession local event dispatch
            } else if (event instanceof CHAT_LOG_CLEARED) {
                onAllChatLogsCleared(parent, (CHAT_LOG_CLEARED) event);
            }
        }

        // MHSession Fields dispatch
        abstract public void onRecentLogIdChanged(@NonNull MHISession parent, @NonNull RECENT_LOG_ID watchEvent);

        abstract public void onDraftChanged(@NonNull MHISession parent, @NonNull DRAFT watchEvent);

        abstract public void onUnreadChanged(@NonNull MHISession parent, @NonNull UNREAD watchEvent);

        // MHSession local Set Fields dispatch
        abstract public void onChatLogAdded(@NonNull MHISession parent, @NonNull CHAT_LOG.Added watchEvent);

        abstract public void onChatLogRemoved(@NonNull MHISession parent, @NonNull CHAT_LOG.Removed watchEvent);

        abstract public void onChatLogsCleared(@NonNull MHISession parent, @NonNull CHAT_LOG.Cleared watchEvent);

        // MHSession local event dispatch
        abstract public void onAllChatLogsCleared(@NonNull MHISession parent, @NonNull CHAT_LOG_CLEARED watchEvent);
    }

    /**
     * Gives every callback an empty body, so a subclass overrides only the events it needs.
     */
    public static class SimpleSessionWatcher extends MHWatch4Session.SessionWatcher {
        @Override
        public void onRecentLogIdChanged(@NonNull MHISession parent, @NonNull RECENT_LOG_ID watchEvent) {

        }

        @Override
        public void onDraftChanged(@NonNull MHISession parent, @NonNull DRAFT watchEvent) {

        }

        @Override
        public void onUnreadChanged(@NonNull MHISession parent, @NonNull UNREAD watchEvent) {

        }

        @Override
        public void onChatLogAdded(@NonNull MHISession parent, @NonNull CHAT_LOG.Added watchEvent) {

        }

        @Override
        public void onChatLogRemoved(@NonNull MHISession parent, @NonNull CHAT_LOG.Removed watchEvent) {

        }

        @Override
        public void onChatLogsCleared(@NonNull MHISession parent, @NonNull CHAT_LOG.Cleared watchEvent) {

        }

        @Override
        public void onAllChatLogsCleared(@NonNull MHISession parent, @NonNull CHAT_LOG_CLEARED watchEvent) {

        }
    }
}
