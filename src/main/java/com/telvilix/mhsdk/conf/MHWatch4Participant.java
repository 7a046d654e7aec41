/*
 * Defines the events a conference participant emits, the watcher base classes that receive them,
 * and a watchable base object that keeps the participant's state in fields reached by reflection.
 * Setters on WatchableParticipant compare the old and new value, write the field, and publish one
 * field-change event on this object's watch info. A registered ParticipantWatcher gets each event
 * in its final onEvent, which routes it by runtime type to a typed overload. The add methods for
 * video stream, audio stream and QoS watchers register on this same object's getWatchInfo(), and
 * eventClassByField links each stored field name to its change event class.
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
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventMapAdded;
import com.telvilix.mhsdk.watch.WatchEventMapCleared;
import com.telvilix.mhsdk.watch.WatchEventMapRemoved;
import com.telvilix.mhsdk.watch.WatchEventMapUpdated;

import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings("unused")
public class MHWatch4Participant {
    /**
     * Event Types
     */

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class CAUSE extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public CAUSE(String oldValue, String newValue) {
            // "cause" is also the reflected field name in WatchableParticipant and the key in
            // eventClassByField, so a rename must change all three together.
            super("cause", oldValue, newValue);
        }
    }

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class VIDEO_STATUS extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public VIDEO_STATUS(int oldValue, int newValue) {
            // The event name "videoStatus" matches the reflected field and the map key; the int
            // old and new values are held by WatchEventFieldInt.
            super("videoStatus", oldValue, newValue);
        }
    }

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class IN_CONF extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public IN_CONF(boolean oldValue, boolean newValue) {
            // The event name is "online" although the class is IN_CONF; it matches the field found
            // as field_online and its eventClassByField key, so setOnline publishes this class.
            super("online", oldValue, newValue);
        }
    }

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class MUTE extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public MUTE(boolean oldValue, boolean newValue) {
            // "mute" matches field_mute and its map key, so setMute publishes this class.
            super("mute", oldValue, newValue);
        }
    }

    public static class STATUS extends WatchEvent implements IUnifiedEvent {
        @Keep
        public STATUS() {
            // STATUS carries only its name and no value; it extends plain WatchEvent rather than a
            // field event, so eventClassByField has no entry for it.
            super("STATUS");
        }
    }

    @SuppressWarnings("ClassExplicitlyAnnotation")
    public static class VIDEO_CAPCITY extends WatchEvent implements IUnifiedEvent {
        @Keep
        public VIDEO_CAPCITY() {
            // Like STATUS, this event has a name but no payload, and its name string is spelled
            // the same as the class.
            super("VIDEO_CAPCITY");
        }
    }

    /**
     * Event Types: Containers
     */
    public static class VIDEO_STREAMS_MAP {
        /**
         * A stream was added under a level key; all four map events of this group use the
         * collection name "videoStreams".
         */
        public static class Added extends WatchEventMapAdded<MHStreamDescription.LevelEnum,VideoStream> implements IUnifiedEvent {
            @Keep
            public Added(MHStreamDescription.LevelEnum key, VideoStream value) {
                // The shorter constructor passes a null cause; the overload below lets the caller
                // attach a WatchEventCollection.Cause.
                super("videoStreams", key, value, null);
            }

            @Keep
            public Added(MHStreamDescription.LevelEnum key, VideoStream value, WatchEventCollection.Cause cause) {
                super("videoStreams", key, value, cause);
            }
        }

        public static class Removed extends WatchEventMapRemoved<MHStreamDescription.LevelEnum,VideoStream> implements IUnifiedEvent {
            @Keep
            public Removed(MHStreamDescription.LevelEnum key, VideoStream oldValue) {
                // The removed stream is passed as oldValue, since after removal there is no new
                // value for that level.
                super("videoStreams", key, oldValue, null);
            }

            @Keep
            public Removed(MHStreamDescription.LevelEnum key, VideoStream oldValue, WatchEventCollection.Cause cause) {
                super("videoStreams", key, oldValue, cause);
            }
        }

        public static class Updated extends WatchEventMapUpdated<MHStreamDescription.LevelEnum,VideoStream> implements IUnifiedEvent {
            @Keep
            public Updated(MHStreamDescription.LevelEnum key, VideoStream oldValue, VideoStream newValue) {
                // Carries both the replaced and the replacing stream for the same level key.
                super("videoStreams", key, oldValue, newValue, null);
            }

            @Keep
            public Updated(MHStreamDescription.LevelEnum key, VideoStream oldValue, VideoStream newValue, WatchEventCollection.Cause cause) {
                super("videoStreams", key, oldValue, newValue, cause);
            }
        }

        public static class Cleared extends WatchEventMapCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {
                // Cleared holds no key or value, only the optional cause, because it stands for
                // the whole map being emptied.
                super("videoStreams", null);
            }

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("videoStreams", cause);
            }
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
    public static abstract class ParticipantWatcher extends MHSimpleWatcher<IMHParticipant> {
        /**
         * Called first for every event; returning true consumes it and skips the typed overload,
         * while this default of false lets routing go on.
         */
        public boolean onAnyEvent(@NonNull IMHParticipant owner, @NonNull WatchEvent watchEvent) {
            return false;
        }

        /**
         * One abstract handler per event type; the four map events share the name
         * onEvent_VIDEO_STREAMS_MAP and are told apart by their event class.
         */
        public abstract void onEvent(@NonNull IMHParticipant owner, @NonNull MUTE theValue);
        public abstract void onEvent(@NonNull IMHParticipant owner, @NonNull IN_CONF theValue);
        public abstract void onEvent(@NonNull IMHParticipant owner, @NonNull VIDEO_STATUS theValue);
        public abstract void onEvent(@NonNull IMHParticipant owner, @NonNull CAUSE theValue);
        public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Added event);
        public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Removed event);
        public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Updated event);
        public abstract void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Cleared event);
        public abstract void onEvent(@NonNull IMHParticipant owner, @NonNull STATUS theValue);
        public abstract void onEvent(@NonNull IMHParticipant owner, @NonNull VIDEO_CAPCITY theValue);

        @Override
        public final void onEvent(@NonNull IMHParticipant owner, @NonNull WatchEvent watchEvent) {
            // Final, so subclasses cannot change routing; the first matching instanceof check
            // wins, and an event of a class not listed here reaches no typed handler. None of the
            // shown event classes extends another, so the order of checks does not change which
            // handler runs.
            if( onAnyEvent(owner, watchEvent) ) return;

            if (watchEvent instanceof MUTE) onEvent(owner, (MUTE) watchEvent);
            else if (watchEvent instanceof IN_CONF) onEvent(owner, (IN_CONF) watchEvent);
            else if (watchEvent instanceof VIDEO_STATUS) onEvent(owner, (VIDEO_STATUS) watchEvent);
            else if (watchEvent instanceof CAUSE) onEvent(owner, (CAUSE) watchEvent);
            else if (watchEvent instanceof VIDEO_STREAMS_MAP.Added) onEvent_VIDEO_STREAMS_MAP(owner, (VIDEO_STREAMS_MAP.Added) watchEvent);
            else if (watchEvent instanceof VIDEO_STREAMS_MAP.Removed) onEvent_VIDEO_STREAMS_MAP(owner, (VIDEO_STREAMS_MAP.Removed) watchEvent);
            else if (watchEvent instanceof VIDEO_STREAMS_MAP.Updated) onEvent_VIDEO_STREAMS_MAP(owner, (VIDEO_STREAMS_MAP.Updated) watchEvent);
            else if (watchEvent instanceof VIDEO_STREAMS_MAP.Cleared) onEvent_VIDEO_STREAMS_MAP(owner, (VIDEO_STREAMS_MAP.Cleared) watchEvent);
            else if (watchEvent instanceof STATUS) onEvent(owner, (STATUS) watchEvent);
            else if (watchEvent instanceof VIDEO_CAPCITY) onEvent(owner, (VIDEO_CAPCITY) watchEvent);
        }
    }

    /**
     * Every handler is a no-op, so a subclass overrides only the events it needs and the rest are
     * dropped.
     */
    public static class SimpleParticipantWatcher extends ParticipantWatcher {
        @Override
        public void onEvent(@NonNull IMHParticipant owner, @NonNull MUTE theValue) {

        }

        @Override
        public void onEvent(@NonNull IMHParticipant owner, @NonNull IN_CONF theValue) {

        }

        @Override
        public void onEvent(@NonNull IMHParticipant owner, @NonNull VIDEO_STATUS theValue) {

        }

        @Override
        public void onEvent(@NonNull IMHParticipant owner, @NonNull CAUSE theValue) {

        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Added event) {

        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Removed event) {

        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Updated event) {

        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant owner, @NonNull VIDEO_STREAMS_MAP.Cleared event) {

        }

        @Override
        public void onEvent(@NonNull IMHParticipant owner, @NonNull STATUS theValue) {

        }

        @Override
        public void onEvent(@NonNull IMHParticipant owner, @NonNull VIDEO_CAPCITY theValue) {

        }
    }

    /**
     * Empty abstract subclass that gives the addParticipantWatcher overloads a distinct parameter
     * type for composite watchers.
     */
    public static abstract class ParticipantWatcherCombined extends MHWatcherComposited<IMHParticipant> {

    }

    /**
     * Watchable Interface
     */
    public interface IMHParticipantWatchable extends IMHWatchable,
        MHWatch4AudioStream.IMHAudioStreamWatchable,
        MHWatch4QosAudio.IMHQosStatusAudioWatchable,
        MHWatch4QosStatus.IMHQosStatusWatchable,
        MHWatch4QosVideo.IMHQosStatusVideoWatchable,
        MHWatch4VideoStream.IMHVideoStreamWatchable
    {
        /**
         * These overloads pass the thread mode and interval on to watch(); the one-argument forms
         * use watchWithDefaults instead.
         */
        void addParticipantWatcher(ParticipantWatcher watcher, MHThreadModeEnum threadMode, long intervalMS);
        void addParticipantWatcher(ParticipantWatcher watcher);
        void addParticipantWatcher(ParticipantWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS);
        void addParticipantWatcher(ParticipantWatcherCombined watcher);
    }

    /**
     * Watchable Implementation
     */
    static class WatchableParticipant extends MHWatchableObject implements IMHParticipantWatchable {
        /**
         * Each Field is looked up by name once, when the instance is built, so getters and setters
         * reuse it instead of searching on every call; the names must match the event names and
         * eventClassByField keys.
         */
        private final Field field_mute = NotifiableHelper.findField(this, "mute");
        private final Field field_online = NotifiableHelper.findField(this, "online");
        private final Field field_videoStatus = NotifiableHelper.findField(this, "videoStatus");
        private final Field field_cause = NotifiableHelper.findField(this, "cause");

        @Override
        public void addParticipantWatcher(ParticipantWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            // Participant watchers and composite participant watchers take the same path into this
            // object's watch info.
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addParticipantWatcher(ParticipantWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addParticipantWatcher(ParticipantWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addParticipantWatcher(ParticipantWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * Needed because IMHParticipantWatchable extends the video stream, audio stream and QoS
         * watchable interfaces; these watchers register on this participant object exactly like
         * participant watchers do.
         */
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
            getWatchInfo().watch(watcher, threadMode, intervalMS);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }

        /**
         * The intersection bound accepts only event classes that implement this file's
         * IUnifiedEvent, so events from another file's family cannot go through here; the setters
         * call publish directly.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void notifyEvent(@NonNull T evt) {
            getWatchInfo().publish(evt);
        }

        @SuppressWarnings("WeakerAccess")
        public boolean isMute() {
            return NotifiableHelper.getFieldValue(field_mute, this);
        }

        @SuppressWarnings("WeakerAccess")
        public void setMute(boolean v) {
            // Reads the current value first; when it equals v nothing is written and no event is
            // sent. Example: with mute false, setMute(true) writes true and publishes MUTE(false,
            // true); a second setMute(true) finds the values equal and does nothing.
            boolean oldValue = this.isMute();
            if( !ObjectUtil.objectsEqual(oldValue, v) ) {
                // The write comes before publish, so the getter already returns the new value when
                // publish is called.
                NotifiableHelper.setFieldValue(field_mute, this, v);
                getWatchInfo().publish(new MUTE(oldValue, v));
            }
        }

        @SuppressWarnings("WeakerAccess")
        public boolean isOnline() {
            return NotifiableHelper.getFieldValue(field_online, this);
        }

        @SuppressWarnings("WeakerAccess")
        public void setOnline(boolean v) {
            boolean oldValue = this.isOnline();
            // Same compare, write, publish order as setMute, sending IN_CONF only on a real
            // change.
            if( !ObjectUtil.objectsEqual(oldValue, v) ) {
                NotifiableHelper.setFieldValue(field_online, this, v);
                getWatchInfo().publish(new IN_CONF(oldValue, v));
            }
        }

        @SuppressWarnings("WeakerAccess")
        public int getVideoStatus() {
            return NotifiableHelper.getFieldValue(field_videoStatus, this);
        }

        @SuppressWarnings("WeakerAccess")
        public void setVideoStatus(int v) {
            int oldValue = this.getVideoStatus();
            // Example: with videoStatus 0, setVideoStatus(2) writes 2 and publishes
            // VIDEO_STATUS(0, 2); setVideoStatus(0) after that publishes VIDEO_STATUS(2, 0).
            if( !ObjectUtil.objectsEqual(oldValue, v) ) {
                NotifiableHelper.setFieldValue(field_videoStatus, this, v);
                getWatchInfo().publish(new VIDEO_STATUS(oldValue, v));
            }
        }

        @SuppressWarnings("WeakerAccess")
        public String getCause() {
            return NotifiableHelper.getFieldValue(field_cause, this);
        }

        @SuppressWarnings("WeakerAccess")
        public void setCause(String v) {
            String oldValue = this.getCause();
            // Compared through ObjectUtil.objectsEqual rather than by calling equals on oldValue,
            // which may be a null String.
            if( !ObjectUtil.objectsEqual(oldValue, v) ) {
                NotifiableHelper.setFieldValue(field_cause, this, v);
                getWatchInfo().publish(new CAUSE(oldValue, v));
            }
        }
    }


    // Maps each watched field name to the event class fired when it changes
    static HashMap<String, Class<? extends WatchEventField>> eventClassByField = new HashMap<>();

    static {

        // Runs once when the class is initialized; the four keys are exactly the names the
        // field-change events pass to their super constructors.
        eventClassByField.put("cause", CAUSE.class);
        eventClassByField.put("mute", MUTE.class);
        eventClassByField.put("videoStatus", VIDEO_STATUS.class);
        eventClassByField.put("online", IN_CONF.class);
    }
}
