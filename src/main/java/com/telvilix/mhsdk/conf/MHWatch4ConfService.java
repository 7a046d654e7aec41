/*
 * Gathers the watcher registration of several conference-related families behind one object.
 * IMHConferenceServiceWatchable extends the watchable interfaces for audio and video streams, the
 * conference, Myself, participants and three QoS kinds. WatchableConfService implements all of
 * them by forwarding each registration to the single watch info it inherits from
 * MHWatchableObject. ConfServiceWatcher declares no field events of its own and eventClassByName
 * stays empty, so a service watcher sees events only through onAnyEvent.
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

public class MHWatch4ConfService {

    static HashMap<String, Class<? extends WatchEventField>> eventClassByName;

    static{
        // Left empty because this file defines no field event classes, so there is no field name
        // to map.
        eventClassByName = new HashMap<>();
        
    }

    /**
     * Watcher bound to IMHConferenceService; unlike the other watcher bases it has no typed
     * overloads for a subclass to implement.
     */
    public static abstract class ConfServiceWatcher extends MHSimpleWatcher<IMHConferenceService>{

        public boolean onAnyEvent(@NonNull IMHConferenceService object, @NonNull WatchEvent event){
            return false;
        }

        @Override
        public final void onEvent(@NonNull IMHConferenceService object, @NonNull WatchEvent event){
            // With no typed branches after this check, every delivered event reaches only
            // onAnyEvent, and its return value changes nothing.
            if ( onAnyEvent(object,event))
                return;

            
        }

        
    }

    /**
     * Concrete, empty subclass, so a caller can instantiate a service watcher and override
     * onAnyEvent alone.
     */
    public static class SimpleConfServiceWatcher extends ConfServiceWatcher{

    }

    public static abstract class ConfServiceWatcherCombined extends MHWatcherComposited<IMHConferenceService>{

    }

    /**
     * Because of these superinterfaces, one service reference offers every add...Watcher method,
     * and an implementation must supply four overloads per family, as WatchableConfService does.
     */
    public interface IMHConferenceServiceWatchable extends MHWatch4AudioStream.IMHAudioStreamWatchable,
            MHWatch4Conf.IMHConferenceWatchable, MHWatch4Myself.IMHMyselfWatchable,
            MHWatch4Participant.IMHParticipantWatchable, MHWatch4QosAudio.IMHQosStatusAudioWatchable,
            MHWatch4QosStatus.IMHQosStatusWatchable, MHWatch4QosVideo.IMHQosStatusVideoWatchable,
            MHWatch4VideoStream.IMHVideoStreamWatchable, IMHWatchable{


        void addConfServiceWatcher(ConfServiceWatcher watcher);
        void addConfServiceWatcher(ConfServiceWatcher watcher, MHThreadModeEnum threadMode, long minInterval);
        void addConfServiceWatcher(ConfServiceWatcherCombined watcher);
        void addConfServiceWatcher(ConfServiceWatcherCombined watcher, MHThreadModeEnum threadModeEnum, long l);

    }

    /**
     * Every registration method goes through the same getWatchInfo(), so watchers of all families
     * are stored in the one watch info owned by this object rather than on a separate object's
     * watch info.
     */
    static class WatchableConfService extends MHWatchableObject implements IMHConferenceServiceWatchable{

        /**
         * Each family below follows one pattern: the single-argument overloads call
         * watchWithDefaults, and the three-argument ones pass their mode and interval to watch.
         */
        @Override
        public void addConfServiceWatcher(ConfServiceWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addConfServiceWatcher(ConfServiceWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            // threadMode and minInterval are forwarded untouched; this class applies no checks or
            // defaults of its own.
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addConfServiceWatcher(ConfServiceWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        /**
         * The interface names these parameters threadModeEnum and l; only the names differ, and
         * the values are passed on as given.
         */
        @Override
        public void addConfServiceWatcher(ConfServiceWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        /**
         * Conference watchers from MHWatch4Conf; the plain and combined variants are separate
         * overloads, so the watcher's static type decides which one a call binds to.
         */
        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addConfWatcher(MHWatch4Conf.ConfWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        /**
         * Participant watchers from MHWatch4Participant, registered with the same defaults or
         * explicit mode and interval as the service's own watchers.
         */
        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        /**
         * Video stream watchers; this group and the audio stream group further down mirror each
         * other method for method.
         */
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        /**
         * QoS status watchers; the QoS video and QoS audio groups below follow the same
         * four-overload form.
         */
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }


        /**
         * Myself watchers, whose typed dispatch in MHWatch4Myself handles ENCODER_CAPABILITY
         * events.
         */
        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }
        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined watcher) {
            getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined watcher, MHThreadModeEnum threadMode, long minInterval) {
            getWatchInfo().watch(watcher, threadMode, minInterval);
        }

    }


    interface IUnifiedEvent{
    }




}
