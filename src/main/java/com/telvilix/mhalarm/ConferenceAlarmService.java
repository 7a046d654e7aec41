/*
 * Turns problems in the local conference into alarms and events handed to AlarmExcutor, which
 * drops duplicates and caches the rest for upload. Video playback errors from LinphoneManager
 * arrive as event-bus messages on the main thread and are mapped to alarm types by error code. For
 * QoS, a conference-service watcher attaches participant, video, audio and status watchers to the
 * local member when a group conference starts and removes them when it ends. The audio and status
 * watchers turn processing delay and loss rate into alarm lists through generators.
 */
package com.telvilix.mhalarm;

import android.support.annotation.NonNull;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;
import com.telvilix.mhalarm.alarm.alarms.AlarmQosAudioGenerator;
import com.telvilix.mhalarm.alarm.alarms.ConfVideoCoderError;
import com.telvilix.mhalarm.alarm.alarms.ConfVideoStreamTimeout;
import com.telvilix.mhalarm.alarm.alarms.VoiceDelayAlarmGenerator;
import com.telvilix.mhalarm.alarm.events.ConfVideoStreamError;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHAudioStream;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatus;
import com.telvilix.mhsdk.conf.IMHQosStatusAudio;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHStream;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.MHWatch4QosAudio;
import com.telvilix.mhsdk.conf.MHWatch4QosStatus;
import com.telvilix.mhsdk.conf.MHWatch4QosVideo;
import com.telvilix.mhsdk.newtork.push.MessageEventPushHeartbeatHealth;
import com.telvilix.mhsdk.watch.MHChangedInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;

import java.util.List;

/**
 * 会议期间告警服务<br />
 */
public class ConferenceAlarmService {

    /**
     * Created at class load; initializing alarmExecutor also creates AlarmExcutor's singleton and
     * so starts its upload thread.
     */
    private static ConferenceAlarmService instance = new ConferenceAlarmService();

    private AlarmExcutor alarmExecutor = AlarmExcutor.getInstance();

    /**
     * conference and myself are written by onGroupConferenceStart and read by the QoS watchers;
     * each new start overwrites them.
     */
    private IMHConference conference;

    private IMHMyself myself;

    /**
     * The single instance registers itself on the event bus and watches for group conferences
     * from its creation on, so it has to exist before the conference it should report on starts.
     */
    private ConferenceAlarmService() {
        // Instance field initializers run before this body, so conferenceWatcher and the four
        // watchers it attaches are already built when registered.
        MHCore.getInstance().getEventBus().register(this);
        MHCore.getInstance().getConferenceService().registerWatcher(conferenceWatcher);
    }

    public static ConferenceAlarmService getInstance() {
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventPushHeartbeatHealth messageEvent) {
        MHCore.getInstance().getPushService().isHeartbeatHealthy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHStream.InvalidStream invalidStream) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LinphoneManager.MessageEventVideoPlayError4Camera videoPlayError) {
        // Only errors from calls that map to a conference become a ConfVideoCoderError, carrying
        // occurs, the conference id, the error code and the level.
        IMHConference conference = MHCore.getInstance().getConferenceService().getConference(videoPlayError.call);
        if (conference != null) {
            ConfVideoCoderError error = new ConfVideoCoderError(videoPlayError.occurs,
                    conference.getId(),
                    videoPlayError.errorCode, videoPlayError.level);
            alarmExecutor.addAlarm(error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LinphoneManager.MessageEventVideoPlayError4Stream videoPlayError) {
        IMHConference conference = MHCore.getInstance().getConferenceService().getConference(videoPlayError.call);
        if (conference == null) {
            return;
        }

        // Code 4 becomes a ConfVideoStreamTimeout alarm and 5 a ConfVideoStreamError event, which
        // takes no occurs argument; any other code is ignored.
        if (videoPlayError.errorCode == 4) {// 无视频流超时
            ConfVideoStreamTimeout error = new ConfVideoStreamTimeout(videoPlayError.occurs,
                    conference.getId(),
                    videoPlayError.errorCode, videoPlayError.memberid, videoPlayError.local, videoPlayError.label);
            alarmExecutor.addAlarm(error);
        } else if (videoPlayError.errorCode == 5) {
            ConfVideoStreamError error = new ConfVideoStreamError(conference.getId(), videoPlayError.errorCode, videoPlayError.memberid, videoPlayError.local, videoPlayError.label);
            alarmExecutor.addAlarm(error);
        }
    }
    

    private IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String groupId, String conferenceId) {
            // If no conference matches, myself becomes null and no watchers are attached for this
            // start.
            conference = MHCore.getInstance().getConferenceService().getConference(conferenceId);
            myself = conference == null ? null : conference.getMyself();
            if (myself != null) {
                myself.addParticipantWatcher(participantWatcher);
                myself.addQosVideoWatcher(qosVideoWatcher);
                myself.addQosAudioWatcher(qosAudioWatcher);
                myself.addQosStatusWatcher(qosStatusWatcher);
            }
        }

        @Override
        public void onGroupConferenceEnd(String groupId, String conferenceId) {
            // End removes all four watchers.
            participantWatcher.removeAll();
            qosVideoWatcher.removeAll();
            qosAudioWatcher.removeAll();
            qosStatusWatcher.removeAll();
        }
    };

    private final MHWatch4Participant.ParticipantWatcher participantWatcher
            = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant participant,
                                              @NonNull MHWatch4Participant.VIDEO_STREAMS_MAP.Removed videoStreamRemoved) {
            // Streams removed from other participants are ignored; for the local member the
            // removed stream is cast to IMHVideoStream and its level read.
            if (!participant.isMyself()) {
                return;
            }
            IMHVideoStream removedVideoStream = (IMHVideoStream) videoStreamRemoved.mapValue;
            removedVideoStream.getLevel().getValue();
        }
    };

    private MHWatch4QosVideo.QosVideoWatcherCombined qosVideoWatcher
            = new MHWatch4QosVideo.QosVideoWatcherCombined() {
        @Override
        public void onChanged(@NonNull IMHQosStatusVideo qosStatusVideo, MHChangedInfo changedInfo) {
            // Reads the attached stream's level and the latest loss-rate info on every video QoS
            // change; nothing is passed to the alarm executor.
            IMHVideoStream stream = (IMHVideoStream) qosStatusVideo.getAttachedStream();
            stream.getLevel().getValue();
            qosStatusVideo.getLatestLoseRateInfo();
        }
    };

    private MHWatch4QosAudio.QosAudioWatcher qosAudioWatcher
            = new MHWatch4QosAudio.SimpleQosAudioWatcher() {

        @Override
        public void onEvent(@NonNull IMHQosStatusAudio qosStatusAudio, @NonNull MHWatch4QosAudio.AUDIO_PROCESS_DELAY audioDelayMillisecond) {
            if (myself == null) {
                return;
            }
            // isMyAudioStream is true only when this QoS status is the same object as the local
            // audio stream's; with no local audio stream it stays false.
            IMHAudioStream stream = myself.getAudioStream(true);
            boolean isMyAudioStream = false;
            if (stream != null) {
                isMyAudioStream = qosStatusAudio == stream.getQosStatus();
            }
            // myself is non-null only when conference was found in the same start callback, so
            // conference.getId() has a conference; the latest and maximum processing delays feed
            // VoiceDelayAlarmGenerator.
            List<BaseAlarmOrEvent> alarmVoiceDelayRt = new VoiceDelayAlarmGenerator().generate(conference.getId(),
                    myself.getUserId(),
                    myself.getMemberId(),
                    isMyAudioStream,
                    qosStatusAudio.getLatestProcessDelay(),
                    qosStatusAudio.getMaxProcessDelay());
            alarmExecutor.addAlarms(alarmVoiceDelayRt);
        }
    };

    private MHWatch4QosStatus.QosStatusWatcher qosStatusWatcher = new MHWatch4QosStatus.SimpleQosStatusWatcher() {

        @Override
        public void onEvent(@NonNull IMHQosStatus qosStatus, @NonNull MHWatch4QosStatus.LOSS_RATE currentLoseRateInfo) {
            if (myself == null) {
                return;
            }
            // Same reference check as the audio watcher, here deciding whether the reported loss
            // rate belongs to the local audio stream.
            IMHAudioStream stream = myself.getAudioStream(true);
            boolean isMyAudioStream = false;
            if (stream != null) {
                isMyAudioStream = qosStatus == stream.getQosStatus();
            }
            // addAlarms takes the generated alarm list, and each entry passes the duplicate filter.
            alarmExecutor.addAlarms(AlarmQosAudioGenerator.generateAlarms(conference.getId(),
                    myself.getUserId(),
                    myself.getMemberId(),
                    isMyAudioStream,
                    qosStatus.getLatestLoseRateInfo().getLoseRate()));
        }
    };
}
