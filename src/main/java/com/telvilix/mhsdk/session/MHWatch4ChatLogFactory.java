/*
 * Watch support for a chat-log factory whose only events are set changes to its cached logs:
 * CachedLogs.Added, Removed and Cleared, each named allCachedLogs and carrying an optional cause.
 * WatchableChatLogFactory registers chat-log and factory watchers on its watch info and publishes
 * these events through notifyEvent. ChatLogFactoryWatcher.onEvent keeps events whose parent is an
 * MHChatLogFactory, lets shouldSkip veto them and routes each one to one of three callbacks. No
 * field-change events are declared, so eventTypesByField is created empty.
 */
package com.telvilix.mhsdk.session;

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

public class MHWatch4ChatLogFactory {
    /**
     * Marker carried by the three CachedLogs events; notifyEvent's bound requires it.
     */
    interface IUnifiedEvent {
    }

    // Maps each watched field name to the event class raised when it changes; the factory has none.
    static HashMap<String, Class<? extends WatchEventField>> eventTypesByField;
    static {
        // Allocated rather than left null, so a lookup on it returns null instead of throwing
        // NullPointerException.
        eventTypesByField = new HashMap<>();
    }

    /**
     * Has no reflected fields; it only registers watchers and publishes events.
     */
    static class WatchableChatLogFactory extends MHWatchableObject implements MHChatLogFactoryWatchable {
        @Override
        public void addWatcher(MHWatch4ChatLog.ChatLogWatcher watcher) {
            // Registers a chat-log watcher with default options on this factory's watch info.
            // addLogWatcher does the same with an explicit thread mode and past-event window.
            getWatchInfo().watchWithDefaults(watcher);
        }

        public void addLogWatcher(MHWatch4ChatLog.ChatLogWatcher watchLog, MHThreadModeEnum myThreadMode, long mustHandlePastEventMS) {
            getWatchInfo().watch(watchLog, myThreadMode, mustHandlePastEventMS);
        }

        /**
         * The only registration here for ChatLogFactoryWatcher, whose onEvent acts only when the
         * parent passed to it is an MHChatLogFactory.
         */
        public void addFactoryWatcher(MHWatch4ChatLogFactory.ChatLogFactoryWatcher watchFactory, MHThreadModeEnum myThreadMode, long mustHandlePastEventMS) {
            getWatchInfo().watch(watchFactory, myThreadMode, mustHandlePastEventMS);
        }

        /**
         * In this file only the three CachedLogs events implement IUnifiedEvent, so the chat-log
         * field events cannot be published through this method.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyEvent(@NonNull T notifiable) {
            getWatchInfo().publish(notifiable);
        }
    }

    /**
     * Declares no methods of its own. It combines the content and chat-log watchable contracts, so
     * an implementer must supply addWatcher(ChatLogWatcher) among others.
     */
    public interface MHChatLogFactoryWatchable extends MHWatch4ChatContent.ChatContentWatchable, MHWatch4ChatLog.MHIChatLogWatchable, IMHWatchable {
    }

    public static abstract class ChatLogFactoryWatcherCombined extends MHWatcherComposited<MHChatLogFactory> {
    }

    /**
     * Routes the factory's set events to three callbacks, after filtering by parent type and
     * shouldSkip.
     */
    public static abstract class ChatLogFactoryWatcher extends MHSimpleWatcher {

        @Override
        public void onEvent(@NonNull IMHWatchable parent, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (parent instanceof MHChatLogFactory)
                dispatch((MHChatLogFactory) parent, event);
        }

        /**
         * @return true to skip the type-specific callback for this event
         */
        public boolean shouldSkip(@NonNull MHChatLogFactory parent, @NonNull WatchEvent event) {
            // Returning true, for example for CachedLogs.Cleared, would suppress onLogsCleared and
            // still deliver adds and removes.
            return false;
        }

        final public void dispatch(@NonNull MHChatLogFactory parent, @NonNull WatchEvent event) {
            if(shouldSkip(parent, event)) {
                return;
            }
            // The three set-event classes are unrelated to one another, so at most one branch
            // runs. Any other event, including the chat-log field events, gets no callback.
            if (event instanceof CachedLogs.Added) {
                onLogAdded(parent, (CachedLogs.Added) event);
            } else if (event instanceof CachedLogs.Removed) {
                onLogRemoved(parent, (CachedLogs.Removed) event);
            } else if (event instanceof CachedLogs.Cleared) {
                onLogsCleared(parent, (CachedLogs.Cleared) event);
            }
        }

        abstract public void onLogAdded(@NonNull MHChatLogFactory parent, @NonNull CachedLogs.Added watchEvent);

        abstract public void onLogRemoved(@NonNull MHChatLogFactory parent, @NonNull CachedLogs.Removed watchEvent);

        abstract public void onLogsCleared(@NonNull MHChatLogFactory parent, @NonNull CachedLogs.Cleared watchEvent);
    }

    /**
     * Gives every callback an empty body, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleChatLogFactoryWatcher extends MHWatch4ChatLogFactory.ChatLogFactoryWatcher {

        @Override
        public void onLogAdded(@NonNull MHChatLogFactory parent, @NonNull CachedLogs.Added watchEvent) {

        }

        @Override
        public void onLogRemoved(@NonNull MHChatLogFactory parent, @NonNull CachedLogs.Removed watchEvent) {

        }

        @Override
        public void onLogsCleared(@NonNull MHChatLogFactory parent, @NonNull CachedLogs.Cleared watchEvent) {

        }
    }

    /**
     * Groups the set events for one collection; all three report the name allCachedLogs.
     */
    public static class CachedLogs {
        public static class Added extends WatchEventSetAdded<MHIChatLog> implements IUnifiedEvent {
            @Keep
            public Added(MHIChatLog added) {
                // Delegates with a null cause; how a null cause is handled is up to
                // WatchEventCollection and its subclasses.
                this(added, null);
            }
            @Keep
            public Added(MHIChatLog added, WatchEventCollection.Cause cause) {
                // This name must match the one used by Removed and Cleared, since all three
                // describe the same set.
                super("allCachedLogs", added, cause);
            }
        }

        public static class Removed extends WatchEventSetRemoved<MHIChatLog> implements IUnifiedEvent {
            @Keep
            public Removed(MHIChatLog removed) {
                this(removed, null);
            }
            @Keep
            public Removed(MHIChatLog removed, WatchEventCollection.Cause cause) {
                super("allCachedLogs", removed, cause);
            }
        }

        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                this(null);
            }
            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("allCachedLogs", cause);
            }
        }
    }
}
