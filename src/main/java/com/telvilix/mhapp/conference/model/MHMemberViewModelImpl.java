/*
 * Keeps a per-member snapshot of conference state for one participant at one video stream level,
 * so a view can read flags such as talking, chairman, pinned, video size and network quality.
 * bindParticipant registers watchers on the conference service, the conference, the participant,
 * its video streams and QoS, and the local audio QoS, plus an EventBus subscriber for lock
 * changes, then fills every field once without notifying. Each later callback recomputes its group
 * of fields and calls notifyIfChanged, which compares a fresh AttributesToCheckIfChanged snapshot
 * with the last one and fires one anonymous watch event only on a difference. removeWatcher and
 * finalize detach these registrations.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHAudioStream;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatus;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.MHWatch4QosStatus;
import com.telvilix.mhsdk.conf.MHWatch4VideoStream;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.IMHWatcher;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the watchable base so that streamStatus changes also publish a typed STREAM_STATUS
 * event; every other field is reported only through the anonymous change event from
 * notifyIfChanged.
 */
public class MHMemberViewModelImpl extends MHWatch4MemberView.WatchableMemberView implements MHIMemberViewModel {

    private IMHConference conference;
    private IMHParticipant participant;
    private IMHConferenceInfoModel conferenceInfoModel;

    // 由 WatchableMemberView 按名称通过反射读写
    @NotifiableField
    private IMHVideoStream.Status streamStatus = IMHVideoStream.Status.NOT_SELECTED;


    /**
     * For your own participant this comes from the encoder capability, and for other participants
     * it comes from the video QoS size; it is NONE when neither is known.
     */
    private IMHQosStatusVideo.SizeEnum videoSize = IMHQosStatusVideo.SizeEnum.NONE;

    private boolean videoOk = false;

    /**
     * The baseline for notifyIfChanged. It is replaced each time a difference is reported, and it
     * is rebuilt at the end of resetAttributes so the initial values send no event.
     */
    private AttributesToCheckIfChanged lastAttributes = new AttributesToCheckIfChanged();

    private String name;
    private boolean inConf;
    private boolean chairman;
    private boolean appliedFloor;
    private boolean appliedFloorForEdu;
    private boolean confMuted;
    private boolean micMuted;
    private boolean speaking;
    private boolean locked;
    private boolean videoTurnedOn;// 视频打开状态
    private boolean cameraExists;
    // 对方视频丢包率是否过高
    private boolean remoteVideoLoseRateHigh;
    // 本地音频丢包率是否过高
    private boolean localNetBad;


    /**
     * Stays null until participant info is read, and is set back to null when no participant is
     * bound.
     */
    private IMHParticipant.CallStatus callStatus;

    /**
     * The stream level this view is bound to; only video streams and QoS at this level change the
     * video fields.
     */
    private MHStreamDescription.LevelEnum level;

    private IMHConferenceService conferenceService;

    private IMHVideoStream videoStream;
    private IMHQosStatusVideo videoQosStatus;
    private IMHQosStatus audioQosStatus;

    /**
     * Order matters: initWatchers must run first because resetAttributes reads conferenceService,
     * conferenceInfoModel, videoStream and videoQosStatus, which initWatchers sets.
     */
    @Override
    public void bindParticipant(IMHParticipant participant, IMHConference conference, MHStreamDescription.LevelEnum level) {
        this.participant = participant;
        this.conference = conference;
        this.level = level;
        initWatchers();

        resetAttributes();
    }

    /**
     * If either the conference or the participant is null, nothing is registered, and every field
     * keeps the default that the update methods give for a missing participant.
     */
    private void initWatchers() {
        if (conference == null || participant == null) {
            return;
        }
        // This registration is what lets onMessageEvent receive lock-status events.
        EventBus.getDefault().register(this);
        this.conferenceService = MHCore.getInstance().getConferenceService();

        conference.addConfWatcher(confWatcher);

        // The lock state is read from this model, so updateLockStatus reports unlocked while it is
        // null.
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModel(conference);

        this.conferenceService.registerWatcher(this.conferenceServiceWatcher);

        participant.addParticipantWatcher(this.participantWatcher);
        participant.addVideoStreamWatcher(this.videoStreamWatcher);
        participant.addQosStatusWatcher(this.videoQosWatcher);

        // The audio QoS is taken from your own audio stream, not from this participant's, so
        // localNetBad describes the local network in every member view.
        IMHAudioStream audioStream = conference.getMyself() != null ? conference.getMyself().getAudioStream(false) : null;
        this.audioQosStatus = audioStream != null ? audioStream.getQosStatus() : null;

        if (audioQosStatus != null) {
            audioQosStatus.addQosStatusWatcher(this.audioQosWatcher);
        }

        // videoQosStatus is only filled when a stream already exists at this level; otherwise it
        // stays null until a QoS callback arrives.
        this.videoStream = participant.getVideoStream(this.level);
        if (videoStream != null) {
            videoQosStatus = videoStream.getQosStatus();
        }
    }

    /**
     * Recomputes every field group with sendEvent false, so binding fires no watch events.
     */
    private void resetAttributes() {
        updateConferenceFlags(false);
        updateMicStatus(false);

        updateLockStatus(false);
        updateParticipantInfo(false);
        updateVideoStream(videoStream, false);
        updateVideoQos(videoQosStatus, false);

        lastAttributes = new AttributesToCheckIfChanged();
    }

    /**
     * The flag passed to the callback is ignored; updateMicStatus reads the mute state again from
     * the service.
     */
    private IMHConferenceService.Watcher conferenceServiceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onMicMuted(boolean confMuted) {
            updateMicStatus(true);
        }
    };

    /**
     * Any conference change, whatever changedInfo holds, recomputes chairman, floor and speaking
     * flags.
     */
    private MHWatch4Conf.ConfWatcherCombined confWatcher = new MHWatch4Conf.ConfWatcherCombined() {

        @Override
        public void onChanged(@NonNull IMHConference conference, MHChangedInfo changedInfo) {
            updateConferenceFlags(true);
        }
    };

    private void updateConferenceFlags(boolean sendEvent) {
        if (conference == null || participant == null) {
            this.chairman = false;
            this.appliedFloor = false;
            this.appliedFloorForEdu = false;
            this.speaking = false;
        } else {
            // In a peer-to-peer conference no one is shown as chairman, even if the conference
            // reports it.
            this.chairman = conference.isChairman(participant) && !conference.isTypeP2p();
            this.appliedFloor = conference.isAppliedFloor(participant);
            this.appliedFloorForEdu = conference.isAppliedFloorForEdu(participant);
            // Speaking is true when this participant's member id appears in the conference's
            // current speaking-member list.
            this.speaking = conference.getSpeakingMembers().contains(participant.getMemberId());
        }

        if (sendEvent) {
            notifyIfChanged();
        }
    }

    private void updateLockStatus(boolean sendEvent) {
        // A missing info model counts as unlocked.
        this.locked = conferenceInfoModel != null && conferenceInfoModel.isParticipantLocked(participant);

        if (sendEvent) {
            notifyIfChanged();
        }
    }

    /**
     * Runs on the main thread. Only events for the bound participant are handled, compared by
     * reference, not by equality.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventLockStatus event) {
        if (event.getParticipant() == participant) {
            updateLockStatus(true);
        }
    }

    /**
     * Any field-change event on the participant refreshes all participant info and returns true;
     * other events return false and fall through to the typed callbacks below.
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {

        @Override
        public boolean onAnyEvent(@NonNull IMHParticipant participant, @NonNull WatchEvent event) {
            if (event instanceof WatchEventField) {
                updateParticipantInfo(true);
                return true;
            }
            return false;
        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant participant,
                                              @NonNull MHWatch4Participant.VIDEO_STREAMS_MAP.Added event) {
            IMHVideoStream videoStream = event.mapValue;
            MxLog.debug(videoStream);
            // An added stream becomes the current one only if its level matches; streams at other
            // levels are ignored.
            if (videoStream.getLevel() == level) {
                MHMemberViewModelImpl.this.videoStream = videoStream;

                updateVideoStream(videoStream, true);
            }
        }

        @Override
        public void onEvent_VIDEO_STREAMS_MAP(@NonNull IMHParticipant participant,
                                              @NonNull MHWatch4Participant.VIDEO_STREAMS_MAP.Removed event) {
            IMHVideoStream videoStream = event.mapValue;
            MxLog.debug(videoStream);
            // A removal clears the state only when it is the very stream instance this view holds,
            // so removing a different stream at the same level changes nothing.
            if (videoStream.getLevel() == level
                    && videoStream == MHMemberViewModelImpl.this.videoStream) {
                MHMemberViewModelImpl.this.videoStream = null;

                // A null stream leaves streamStatus unchanged; only the QoS-derived fields are
                // reset by the next call.
                updateVideoStream((IMHVideoStream) null, true);
                updateVideoQos((IMHQosStatusVideo) null, true);
            }

        }
    };

    /**
     * Example: if the name changes from "A" to "B", the new snapshot differs, one ANONYMOUS event
     * fires, and the baseline advances; calling again with no further change fires nothing.
     */
    private void notifyIfChanged() {

        AttributesToCheckIfChanged newAttributes = new AttributesToCheckIfChanged();

        if (!newAttributes.equals(lastAttributes)) {
            MxLog.debug(newAttributes);
            onEvent(WatchEvent.ANONYMOUS);
            lastAttributes = newAttributes;
        }
    }

    /**
     * Each value is read fresh from the participant, so a single field event refreshes the whole
     * group.
     */
    private void updateParticipantInfo(boolean sendEvent) {
        if (participant != null) {
            this.name = participant.getName();

            this.confMuted = participant.isMute();

            this.inConf = participant.isInConf();
            this.cameraExists = participant.isCameraExists();
            this.callStatus = participant.getCallStatus();
            this.videoTurnedOn = participant.isVideoEnabled();

            // The video is only counted as OK when its status is normal, the participant is not an
            // observed type, and it is not hiding the controller.
            this.videoOk = participant.isVideoStatusNormal()
                    && !participant.isObservedType()
                    && !participant.isHidingController();
            // Only your own participant takes its size from the encoder capability; updateVideoQos
            // leaves videoSize alone for you.
            if (participant.isMyself()) {
                this.videoSize = ((IMHMyself) participant).getEncoderCapability();
            }

        } else {
            this.confMuted = false;

            this.inConf = false;
            // With no participant, the camera and video default to present and on, not off.
            this.cameraExists = true;
            this.callStatus = null;
            this.videoTurnedOn = true;
            this.videoOk = false;
            this.videoSize = IMHQosStatusVideo.SizeEnum.NONE;
        }


        if (sendEvent) {
            notifyIfChanged();
        }
    }

    /**
     * micMuted is only ever updated for your own participant; for other participants it keeps its
     * initial false.
     */
    private void updateMicStatus(boolean sendEvent) {
        if (participant != null && participant.isMyself()) {
            micMuted = conferenceService != null && conferenceService.isMicMuted();
        }

        if (sendEvent) {
            notifyIfChanged();
        }
    }

    private MHWatch4QosStatus.QosStatusWatcherCombined videoQosWatcher = new MHWatch4QosStatus.QosStatusWatcherCombined() {
        @Override
        public void onChanged(@NonNull IMHQosStatus qosStatus, MHChangedInfo changedInfo) {
            MxLog.debug("QOSWatcher onChanged");

            // The stream at this level is looked up again on each callback, so QoS objects that
            // belong to other streams or levels are ignored.
            IMHVideoStream stream = participant != null ? participant.getVideoStream(level) : null;

            if (qosStatus.belongsTo(stream)
                    && qosStatus instanceof IMHQosStatusVideo) {
                MxLog.debug("QOSWatcher onChanged", stream);
                updateVideoQos((IMHQosStatusVideo) qosStatus, true);

            }

        }
    };

    /**
     * A null QoS resets the values for other participants only; your own videoSize and loss flag
     * are kept as they are.
     */
    private void updateVideoQos(IMHQosStatusVideo qosStatus, boolean sendEvent) {

        MxLog.debug(qosStatus);

        if (qosStatus == null) {
            if (participant == null || !participant.isMyself()) {
                this.remoteVideoLoseRateHigh = false;
                this.videoSize = IMHQosStatusVideo.SizeEnum.NONE;
            }
        } else {
            if (!participant.isMyself() && participant != null) {
                // The loss rate must be strictly above 40: a rate of 41 sets the flag, and a rate
                // of 40 clears it.
                this.remoteVideoLoseRateHigh = qosStatus.getLatestLoseRateInfo().getLoseRate() > 40;
                this.videoSize = qosStatus.getSize();
            }
        }

        if (sendEvent) {
            notifyIfChanged();
        }
    }

    private MHWatch4QosStatus.QosStatusWatcherCombined audioQosWatcher = new MHWatch4QosStatus.QosStatusWatcherCombined() {
        @Override
        public void onChanged(@NonNull IMHQosStatus qosStatus, MHChangedInfo changedInfo) {
            updateNetworkQos(qosStatus, true);
        }
    };

    private void updateNetworkQos(IMHQosStatus qosStatus, boolean sendEvent) {
        // Uses the same strict threshold as the remote video check; a null status counts as a good
        // network.
        this.localNetBad = qosStatus != null && qosStatus.getLatestLoseRateInfo().getLoseRate() > 40;

        if (sendEvent) {
            notifyIfChanged();
        }
    }

    private MHWatch4VideoStream.VideoStreamWatcherCombined videoStreamWatcher = new MHWatch4VideoStream.VideoStreamWatcherCombined() {

        @Override
        public void onChanged(@NonNull IMHVideoStream videoStream, MHChangedInfo changedInfo) {
            // Stream changes at other levels are ignored, even though the watcher receives changes
            // for all of the participant's streams.
            if (videoStream.getLevel() == level) {
                updateVideoStream(videoStream, true);
            }
        }
    };


    private void updateVideoStream(IMHVideoStream videoStream, boolean sendEvent) {

        // setStreamStatus only publishes when the status really differs; a null stream keeps the
        // last status.
        if (videoStream != null) {
            this.setStreamStatus(videoStream.getStatus());
        }

        if (sendEvent) {
            notifyIfChanged();
        }
    }


    @Override
    @NonNull
    public IMHParticipant getParticipant() {
        return this.participant;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IMHParticipant.CallStatus getCallStatus() {
        return callStatus;
    }

    /**
     * Example: in the conference, not speaking, and muted gives IS_MUTED. Speaking wins over
     * muted, and any participant not in the conference gets NONE_STATUS.
     */
    @Override
    public TalkingStatus getTalkingStatus() {
        if (inConf) {
            return speaking ? TalkingStatus.IS_TALKING : confMuted ? TalkingStatus.IS_MUTED : TalkingStatus.IS_SILENT;
        }
        return TalkingStatus.NONE_STATUS;
    }

    @Override
    public ConventioneerType getConventioneerType() {
        // Only ChairMan or OrdinaryMan is produced here.
        return conference != null && chairman ? ConventioneerType.ChairMan : ConventioneerType.OrdinaryMan;
    }

    @Override
    public boolean isAssistant() {
        return getConventioneerType() == ConventioneerType.Assistant;
    }

    @Override
    public boolean isApplyFloored() {
        // True if the floor was applied for through either path.
        return appliedFloor || appliedFloorForEdu;
    }

    @Override
    public boolean isMuted() {
        // Reflects the local microphone state, which is only tracked when this view is your own.
        return micMuted;
    }

    @Override
    public boolean isTalking() {
        return speaking;
    }

    @Override
    public boolean isChairman() {
        return chairman;
    }

    @Override
    public boolean hasCamera() {
        return cameraExists;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoTurnedOn;
    }

    @Override
    public IMHVideoStream.Status getVideoStatus() {
        // Reads the field directly; the base class reads and writes the same field by reflection.
        return streamStatus;
    }

    @Override
    public MHStreamDescription.LevelEnum getStreamLevel() {
        return this.level;
    }

    @Override
    public boolean isMyself() {
        return participant != null && participant.isMyself();
    }

    @Override
    public boolean isInConf() {
        return inConf;
    }

    @Override
    public boolean isPinned() {
        // Being pinned is the same as the locked state from the conference info model.
        return locked;
    }

    @Override
    public boolean isVideoOk() {
        return videoOk;
    }

    @Override
    public boolean isLocalNetBad() {
        return localNetBad;
    }

    @Override
    public boolean isRemoteVideoLoseRateHigh() {
        return remoteVideoLoseRateHigh;
    }

    @Override
    public IMHQosStatusVideo.SizeEnum getVideoSize() {
        return videoSize;
    }

    @Override
    public void removeWatcher(IMHWatcher watcher) {
        // After the watcher is removed, every SDK and EventBus registration this view holds is
        // also dropped, so the view stops updating.
        super.removeWatcher(watcher);
        unregisterWatchers();
    }

    /**
     * Field initializers copy the outer fields when the object is built, so each instance is a
     * frozen snapshot taken at construction.
     */
    private class AttributesToCheckIfChanged {

        /**
         * A null name is stored as an empty string so equals can call name.equals safely; null and
         * "" therefore compare as equal.
         */
        private String name = MHMemberViewModelImpl.this.name == null ? "" : MHMemberViewModelImpl.this.name;

        private boolean inConf = MHMemberViewModelImpl.this.inConf;
        private boolean chairman = MHMemberViewModelImpl.this.chairman;
        private boolean appliedFloor = MHMemberViewModelImpl.this.appliedFloor;
        private boolean appliedFloorForEdu = MHMemberViewModelImpl.this.appliedFloorForEdu;
        private boolean confMuted = MHMemberViewModelImpl.this.confMuted;
        private boolean micMuted = MHMemberViewModelImpl.this.micMuted;
        private boolean speaking = MHMemberViewModelImpl.this.speaking;
        private boolean locked = MHMemberViewModelImpl.this.locked;
        private boolean videoTurnedOn = MHMemberViewModelImpl.this.videoTurnedOn;// 视频打开状态
        private boolean cameraExists = MHMemberViewModelImpl.this.cameraExists;
        private boolean videoOk = MHMemberViewModelImpl.this.videoOk;
        private boolean remoteVideoLoseRateHigh = MHMemberViewModelImpl.this.remoteVideoLoseRateHigh;
        private boolean localNetBad = MHMemberViewModelImpl.this.localNetBad;
        private IMHParticipant.CallStatus callStatus = MHMemberViewModelImpl.this.callStatus;
        private IMHVideoStream.Status streamStatus = MHMemberViewModelImpl.this.streamStatus;

        private IMHQosStatusVideo.SizeEnum videoSize = MHMemberViewModelImpl.this.videoSize;

        /**
         * Enums and booleans are compared with ==; any single differing field makes the snapshots
         * unequal.
         */
        @Override
        public boolean equals(Object otherObj) {
            return otherObj instanceof AttributesToCheckIfChanged &&
                    (name.equals(((AttributesToCheckIfChanged) otherObj).name)) &&
                    inConf == ((AttributesToCheckIfChanged) otherObj).inConf &&
                    chairman == ((AttributesToCheckIfChanged) otherObj).chairman &&
                    appliedFloor == ((AttributesToCheckIfChanged) otherObj).appliedFloor &&
                    appliedFloorForEdu == ((AttributesToCheckIfChanged) otherObj).appliedFloorForEdu &&
                    confMuted == ((AttributesToCheckIfChanged) otherObj).confMuted &&
                    micMuted == ((AttributesToCheckIfChanged) otherObj).micMuted &&
                    speaking == ((AttributesToCheckIfChanged) otherObj).speaking &&
                    locked == ((AttributesToCheckIfChanged) otherObj).locked &&
                    videoTurnedOn == ((AttributesToCheckIfChanged) otherObj).videoTurnedOn &&
                    cameraExists == ((AttributesToCheckIfChanged) otherObj).cameraExists &&
                    videoOk == ((AttributesToCheckIfChanged) otherObj).videoOk &&
                    remoteVideoLoseRateHigh == ((AttributesToCheckIfChanged) otherObj).remoteVideoLoseRateHigh &&
                    localNetBad == ((AttributesToCheckIfChanged) otherObj).localNetBad &&
                    callStatus == ((AttributesToCheckIfChanged) otherObj).callStatus &&
                    videoSize == ((AttributesToCheckIfChanged) otherObj).videoSize &&
                    streamStatus == ((AttributesToCheckIfChanged) otherObj).streamStatus;
        }
    }

    @Override
    public String toString() {
        // Lists the same fields that the change snapshot compares.
        return " |name:" + name +

                " |isInConf:" + inConf +
                " |isChaiMan:" + chairman +
                " |isApplayFloor:" + this.appliedFloor +
                " |isApplayFloorForEdu:" + this.appliedFloorForEdu +
                " |isConfMuted:" + confMuted +

                " |isMicMuted:" + micMuted +
                " |isSpeaking:" + speaking +
                " |isLocked:" + locked +

                " |isVideoTurnedOn:" + videoTurnedOn +
                " |isVideoOK:" + videoOk +
                " |isCameraExists:" + cameraExists +
                " |isRemoteVideoStreamLoserateHigh:" + remoteVideoLoseRateHigh +
                " |islocalNetBad:" + this.localNetBad +
                " |callstatus:" + callStatus +
                " |videoSize:" + videoSize +
                " |streamStatus:" + streamStatus;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unregisterWatchers();
    }

    /**
     * Each unregister call is guarded by a null check, because initWatchers may have returned
     * before setting these references.
     */
    private void unregisterWatchers() {
        EventBus.getDefault().unregister(this);
        if (conferenceService != null) {
            this.conferenceService.unregisterWatcher(this.conferenceServiceWatcher);
        }
        if (conference != null) {
            conference.removeWatcher(this.confWatcher);
        }
        if (participant != null) {
            participant.removeWatcher(this.participantWatcher);
            participant.removeWatcher(this.videoStreamWatcher);
            participant.removeWatcher(this.videoQosWatcher);
        }

        if (audioQosStatus != null) {
            audioQosStatus.removeWatcher(audioQosWatcher);
        }
    }
}
