/*
 * Holds the watch plumbing for member view models. The watchable interface accepts a
 * MemberViewWatcher with a thread mode and a delay. The base class keeps streamStatus in a
 * subclass field found by reflection and publishes STREAM_STATUS when it changes. The watcher
 * classes route those events to onStreamStatusChanged. The name "streamStatus" is used by the map,
 * the field lookup and the event constructor, so renaming that field means changing all three
 * together.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.conf.IMHVideoStream;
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

public class MHWatch4MemberView {
    public interface MHIMemberViewModelWatchable
            extends IMHWatchable {
        void addWatcher(MemberViewWatcher watcher, MHThreadModeEnum threadMode, long delayMillis);
    }

    /**
     * Maps a notifiable field name to its event class; "streamStatus" is its only entry.
     */
    static HashMap<String, Class<? extends WatchEventField>> watchEventTypes = new HashMap<>();

    static {
        watchEventTypes.put("streamStatus", STREAM_STATUS.class);
    }

    interface IUnifiedEvent {
    }

    /**
     * Stores the status in a field named streamStatus that the subclass declares; the lookup
     * happens when each instance is built.
     */
    static class WatchableMemberView
            extends MHWatchableObject
            implements MHIMemberViewModelWatchable {

        @Override
        public void addWatcher(MemberViewWatcher watcher,
                               MHThreadModeEnum threadMode,
                               long delayMillis) {
            getWatchInfo().watch(watcher, threadMode, delayMillis);
        }


        // 子类中名为 streamStatus 的字段
        private final Field streamStatusField = NotifiableHelper.findField(this, "streamStatus");

        public IMHVideoStream.Status getVideoStatus() {
            return (IMHVideoStream.Status) NotifiableHelper.getFieldValue(streamStatusField, this);
        }

        /**
         * Only writes and publishes when the value differs, so repeating the same status sends no
         * event; the event carries both the old and the new value.
         */
        public void setStreamStatus(IMHVideoStream.Status newValue) {
            IMHVideoStream.Status oldValue = getVideoStatus();
            if (!ObjectUtil.objectsEqual(oldValue, newValue)) {
                NotifiableHelper.setFieldValue(streamStatusField, this, newValue);
                this.getWatchInfo().publish(new STREAM_STATUS(oldValue, newValue));
            }
        }
    }

    public static abstract class MemberViewWatcher
            extends MHSimpleWatcher {

        /**
         * Events from targets that are not member view models are dropped here rather than passed
         * on.
         */
        @Override
        public void onEvent(@NonNull IMHWatchable target, @NonNull WatchEvent event) {
            // Raw watchers are also given the events of other watchables on the same watch info.
            if (target instanceof MHIMemberViewModel)
                dispatchEvent((MHIMemberViewModel) target, event);
        }

        /**
         * Return true to drop an event before dispatch; the default lets every event through.
         */
        public boolean filterEvent(@NonNull MHIMemberViewModel memberViewModel,
                                   @NonNull WatchEvent event) {
            return false;
        }

        /**
         * Only STREAM_STATUS reaches a callback; any other event type, such as the anonymous
         * change event, is ignored by this dispatcher.
         */
        public final void dispatchEvent(@NonNull MHIMemberViewModel memberViewModel,
                                        @NonNull WatchEvent event) {
            if (filterEvent(memberViewModel, event)) {
                return;
            }
            if (event instanceof STREAM_STATUS) {
                this.onStreamStatusChanged(memberViewModel, (STREAM_STATUS) event);
            }
        }

        public abstract void onStreamStatusChanged(@NonNull MHIMemberViewModel memberViewModel,
                                                   @NonNull STREAM_STATUS event);
    }

    /**
     * A no-op base, so subclasses override only what they need.
     */
    public static class SimpleMemberViewWatcher
            extends MemberViewWatcher {
        @Override
        public void onStreamStatusChanged(@NonNull MHIMemberViewModel memberViewModel, @NonNull STREAM_STATUS event) {
        }
    }

    public static abstract class MemberViewWatcherCombined
            extends MHWatcherComposited<MHIMemberViewModel> {
    }

    /**
     * Built with the field name "streamStatus", which matches the key in watchEventTypes.
     */
    public static class STREAM_STATUS
            extends WatchEventField<IMHVideoStream.Status>
            implements IUnifiedEvent {
        /**
         * Keep stops code shrinking from removing or renaming this constructor.
         */
        @Keep
        public STREAM_STATUS(IMHVideoStream.Status oldValue, IMHVideoStream.Status newValue) {
            super("streamStatus", oldValue, newValue);
        }
    }

}
