/*
 * Defines the watcher types for audio streams and the interface through which they, QoS status
 * watchers and QoS audio watchers are added. WatchableAudioStream implements that interface by
 * forwarding every watcher to its own watch info. It uses watch with the given thread mode and
 * timeout, or watchWithDefaults when none are given. Plain watchers receive events through
 * onAnyEvent, while combined watchers extend MHWatcherComposited.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.HashMap;

public class MHWatch4AudioStream {

    /**
     * Static, so one map is shared across the process rather than held per stream.
     */
    static HashMap<String, Class<? extends WatchEventField>> watchEventFieldTypes = new HashMap<String, Class<? extends WatchEventField>>();

    /**
     * All twelve add methods follow one of two patterns, so every kind of watcher, plain or
     * combined, lands in this object's single watch info.
     */
    static class WatchableAudioStream extends MHWatchableObject implements IMHAudioStreamWatchable {

        @Override
        public void addAudioStreamWatcher(final AudioStreamWatcher watcher, final MHThreadModeEnum threadMode, final long timeoutMilliseconds) {
            getWatchInfo().watch(watcher, threadMode, timeoutMilliseconds);
        }

        @Override
        public void addAudioStreamWatcher(final AudioStreamWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addAudioStreamWatcher(final AudioStreamWatcherCombined combinedWatcher, final MHThreadModeEnum threadMode, final long timeoutMilliseconds) {
            getWatchInfo().watch(combinedWatcher, threadMode, timeoutMilliseconds);
        }

        @Override
        public void addAudioStreamWatcher(final AudioStreamWatcherCombined combinedWatcher) {
            getWatchInfo().watchWithDefaults(combinedWatcher);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum threadMode, long timeoutMilliseconds) {
            getWatchInfo().watch(watcher, threadMode, timeoutMilliseconds);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined combinedWatcher, MHThreadModeEnum threadMode, long timeoutMilliseconds) {
            getWatchInfo().watch(combinedWatcher, threadMode, timeoutMilliseconds);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined combinedWatcher) {
            getWatchInfo().watchWithDefaults(combinedWatcher);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum threadMode, long timeoutMilliseconds) {
            getWatchInfo().watch(watcher, threadMode, timeoutMilliseconds);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined combinedWatcher, MHThreadModeEnum threadMode, long timeoutMilliseconds) {
            getWatchInfo().watch(combinedWatcher, threadMode, timeoutMilliseconds);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined combinedWatcher) {
            getWatchInfo().watchWithDefaults(combinedWatcher);
        }
    }

    /**
     * By extending both QoS watchable interfaces, one audio stream object accepts three kinds of
     * watchers. Each comes in a plain and a combined form, and each form can be added with or
     * without thread mode and timeout.
     */
    public static interface IMHAudioStreamWatchable
            extends MHWatch4QosAudio.IMHQosStatusAudioWatchable, MHWatch4QosStatus.IMHQosStatusWatchable, IMHWatchable {

        public void addAudioStreamWatcher(AudioStreamWatcher watcher, MHThreadModeEnum threadMode, long timeoutMilliseconds);

        public void addAudioStreamWatcher(AudioStreamWatcher watcher);

        public void addAudioStreamWatcher(AudioStreamWatcherCombined combinedWatcher, MHThreadModeEnum threadMode, long timeoutMilliseconds);

        public void addAudioStreamWatcher(AudioStreamWatcherCombined combinedWatcher);

    }

    interface IUnifiedEvent {

    }

    /**
     * Abstract with no members of its own; everything it does comes from MHWatcherComposited,
     * typed on IMHAudioStream.
     */
    public static abstract class AudioStreamWatcherCombined extends MHWatcherComposited<IMHAudioStream> {
    }

    /**
     * Overrides nothing, so each event reaches the default onAnyEvent, which returns false and
     * does nothing else.
     */
    public static class SimpleAudioStreamWatcher extends AudioStreamWatcher {
    }

    public static abstract class AudioStreamWatcher extends MHSimpleWatcher<IMHAudioStream> {

        /**
         * The one hook subclasses can override, since onEvent is final; the default ignores every
         * event and returns false.
         */
        public boolean onAnyEvent(@NonNull final IMHAudioStream watchContext, @NonNull final WatchEvent watchEvent) {
            return false;
        }

        /**
         * Final, so an event reaches subclasses only through onAnyEvent, with the same context and
         * event.
         */
        @Override
        public final void onEvent(@NonNull final IMHAudioStream watchContext, @NonNull final WatchEvent watchEvent) {
            // only the catch-all handler is dispatched for audio streams
            if (onAnyEvent(watchContext, watchEvent)) {
            }
        }
    }

}
