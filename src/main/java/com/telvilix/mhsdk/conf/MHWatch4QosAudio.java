/*
 * Declares one QoS audio event, AUDIO_PROCESS_DELAY, which carries no values, and a watcher base
 * that hands it to a typed handler. Helper's static methods register watchers on, and publish
 * events to, the watch info of an MHQosAudio passed in on each call, since this file has no
 * watchable base object of its own.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.HashMap;

@SuppressWarnings("unused")
public class MHWatch4QosAudio {
    /**
     * Event Types
     */

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class AUDIO_PROCESS_DELAY extends WatchEvent implements IUnifiedEvent {
        @Keep
        public AUDIO_PROCESS_DELAY() {
            // The event carries only its name and no old or new value, so it is not a field-change
            // event.
            super("AUDIO_PROCESS_DELAY");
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
    public static abstract class QosAudioWatcher extends MHSimpleWatcher<IMHQosStatusAudio> {
        public boolean onAnyEvent(@NonNull IMHQosStatusAudio owner, @NonNull WatchEvent watchEvent) {
            return false;
        }

        public abstract void onEvent(@NonNull IMHQosStatusAudio owner, @NonNull AUDIO_PROCESS_DELAY theValue);

        @Override
        public final void onEvent(@NonNull IMHQosStatusAudio owner, @NonNull WatchEvent watchEvent) {
            // Returning true from onAnyEvent skips the typed call; any other event class gets no
            // typed handler.
            if( onAnyEvent(owner, watchEvent) ) return;

            if (watchEvent instanceof AUDIO_PROCESS_DELAY) onEvent(owner, (AUDIO_PROCESS_DELAY) watchEvent);
        }
    }

    /**
     * A no-op handler, so a subclass overrides it only if it cares about the delay event.
     */
    public static class SimpleQosAudioWatcher extends QosAudioWatcher {
        @Override
        public void onEvent(@NonNull IMHQosStatusAudio owner, @NonNull AUDIO_PROCESS_DELAY theValue) {

        }
    }

    public static abstract class QosAudioWatcherCombined extends MHWatcherComposited<IMHQosStatusAudio> {

    }

    /**
     * Watchable Interface
     */
    public interface IMHQosStatusAudioWatchable extends IMHWatchable {
        void addQosAudioWatcher(QosAudioWatcher watcher, MHThreadModeEnum threadMode, long intervalMS);
        void addQosAudioWatcher(QosAudioWatcher watcher);
        void addQosAudioWatcher(QosAudioWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS);
        void addQosAudioWatcher(QosAudioWatcherCombined watcher);
    }

    /**
     * Watchable Implementation
     */
    static class Helper {

        /**
         * Each Helper method forwards to receiver.getWatchInfo(); the overloads with thread mode
         * and interval pass them on, the others use watchWithDefaults.
         */
        static void addWatcher(MHQosAudio receiver, QosAudioWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            receiver.getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        static void addWatcher(MHQosAudio receiver, QosAudioWatcher watcher) {
            receiver.getWatchInfo().watchWithDefaults(watcher);
        }

        static void addCombinedWatcher(MHQosAudio receiver, QosAudioWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            receiver.getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        static void addCombinedWatcher(MHQosAudio receiver, QosAudioWatcherCombined watcher) {
            receiver.getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * The bound admits only this file's events, those implementing this file's IUnifiedEvent.
         */
        protected static <T extends WatchEvent & IUnifiedEvent> void notifyEvent(MHQosAudio receiver, @NonNull T evt) {
            receiver.getWatchInfo().publish(evt);
        }
    }

    /**
     * This file adds no entries, since its only event is not a field-change event.
     */
    static HashMap<String, Class<? extends WatchEventField>> eventClassByField = new HashMap<>();
}
