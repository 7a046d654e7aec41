/*
 * Wraps one SDK conference, looked up by id, for the conference screens. It fetches the conference
 * and its shared info model, and while the conference is still running it attaches watchers for
 * conference, participant, self and service events. Those watchers turn SDK callbacks into
 * EventBus messages (mostly a UI refresh request) or into toasts, so views subscribe to the bus
 * instead of the SDK. Actions such as invite, exit, end and mute are forwarded to the conference
 * service or to AppManager. release detaches the watchers and resets the info model when the
 * holder is done.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.util.CameraUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.others.AppManager;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Myself;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

public class MHConferenceModel {

    /**
     * Null when the service knows no conference for the id; isValid reports this, and the methods
     * that use it assume it is set.
     */
    private IMHConference conference;
    /**
     * Shared per conference through MHConferenceModelFactory, so other holders of the same
     * conference get the same instance; it stays null when the conference was not found.
     */
    private IMHConferenceInfoModel conferenceInfoModel;
    /**
     * Read at registration and again on every SESSION event, so getGroup follows the conference's
     * current group.
     */
    private MHIGroup group;

    public MHConferenceModel(String confId){
        // conferenceService is assigned here in the constructor body. The watcher fields are
        // already built by then because field initializers run first, so registerWatchers can pass
        // them on.
        conferenceService = MHCore.getInstance().getConferenceService();
        conference = conferenceService.getConference(confId);
        if (conference == null) {
            MxLog.debug("conference null ", confId);
        } else {
            conferenceInfoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModel(conference);
        }
        // Watchers are attached only when the conference exists and has not ended. An ended
        // conference still gets its info model but receives no callbacks.
        if (isValid()) {
            registerWatchers();
        } else {
            MxLog.warn("conference is invalid.");
        }

    }

    /**
     * Shows a toast naming the new quality tier when the encoder capability changes. CIF and QCIF
     * share the lowest tier, and NONE replaces the whole message with a notice that video was
     * turned off for lack of upload bandwidth.
     */
    private MHWatch4Myself.MyselfWatcher myselfWatcher = new MHWatch4Myself.SimpleMyselfWatcher(){
        @Override
        public void onEvent(@NonNull IMHMyself from, @NonNull MHWatch4Myself.ENCODER_CAPABILITY classify) {
            String info = "网络发生变化,您的画质被调整为：";
            switch (from.getEncoderCapability()) {
                case _1080:
                    info += "超清";
                    break;
                case _720:
                    info += "高清";
                    break;
                case VGA:
                    info += "标清";
                    break;
                case CIF:
                case QCIF:
                    info += "低清";
                    break;
                case NONE:
                    info = "上传带宽不足，为保证通话质量，您的视频已被关闭";
                    break;

            }
            WidgetUtil.showToast(info);
        }
    } ;
    /**
     * Any field-level change on a participant requests a UI refresh. The watcher returns true for
     * every event, whether or not it is a field change.
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher(){
        @Override
        public boolean onAnyEvent(@NonNull IMHParticipant from, @NonNull WatchEvent event) {
            if (event instanceof WatchEventField){
                EventBus.getDefault().post(new MessageEventRefreshUI());
            }
            return true;
        }
    };
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.TIMEOUT_WARNING classify) {
            EventBus.getDefault().post(new MessageEventConfTimeOut(from.isTimeoutWarning(), from.getId()));
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS classify) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.RESERVATION_MEETING_TIME_OUT classify) {
            EventBus.getDefault().post(new MessageEventReservationConfTimeOut());
        }

        // Re-reads the group, then posts as the invite result the contact ids of every other
        // participant not yet in the conference. For example, with self and A in the conference
        // and B not yet joined, the set holds only B's id.
        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.SESSION classify) {
            group = from.getGroup();
            Set<IMHParticipant> participants = from.getParticipants();
            Set<Long> invitedIds = new HashSet<>();
            for (IMHParticipant participant : participants) {
                if (participant.isMyself()) continue;
                if (!participant.isInConf())
                    invitedIds.add(participant.getContactId());
            }
            EventBus.getDefault().post(new MessageEventInviteFinish(invitedIds));
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.PPT_SHARING_CHANGED classify) {
            EventBus.getDefault().post(new MessageEventPPTChanged());
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.CONTROL_MODE classify) {
            // Control-mode changes that arrive after the conference has ended are ignored, so no
            // refresh or toast appears while leaving.
            if (from.isEnded()) return;
            EventBus.getDefault().post(new MessageEventRefreshUI());
            if (from.isChairControl()) {
                WidgetUtil.showToast("会议已切换为控制发言模式");
            } else {
                WidgetUtil.showToast("会议已切换为自由发言模式");
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP classify) {
            WidgetUtil.showToast("已根据网络情况上调视频质量");
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.RELOAD_STREAM_BY_QOS_DOWN classify) {
            WidgetUtil.showToast("已根据网络情况下调视频质量");

        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED classify) {
            EventBus.getDefault().post(new MessageEventConferenceEnd(from.getId()));

        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.CONFERENCE_ALLOW_LOCAL_CONTROL classify) {
            // Forwards whether local control is allowed, together with the control box id.
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventLocalControl(from.isAllowToLocalControl(),from.getControlBoxId()));
        }

        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF classify) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        // Collection events (as opposed to field changes) trigger a refresh and return true; every
        // other event returns false.
        @Override
        public boolean onAnyEvent(@NonNull IMHConference from, @NonNull WatchEvent event) {
            if (event instanceof WatchEventCollection) {
                EventBus.getDefault().post(new MessageEventRefreshUI());
                return true;
            }
            return false;
        }


    };
    private IMHConferenceService conferenceService;
    /**
     * A mic mute change from the service only requests a refresh; views read the state back
     * through isMicMuted.
     */
    private IMHConferenceService.Watcher conferenceServiceWatcher = new IMHConferenceService.SimpleWatcher(){
        @Override
        public void onMicMuted(boolean muted) {
            super.onMicMuted(muted);
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }
    };


    /**
     * Watchers are attached first, and then the current camera availability and own video flag are
     * pushed to the service. When the own participant is not known yet, video is treated as
     * enabled. The group is read last so getGroup works before any SESSION event.
     */
    private void registerWatchers() {
        conference.addConfWatcher(confWatcher);
        conference.addParticipantWatcher(participantWatcher);
        conference.addMyselfWatcher(myselfWatcher);
        conferenceService.registerWatcher(conferenceServiceWatcher);
        IMHParticipant participant = conference.getMyself();
        conferenceService.setLocalVideoStatus(conference,CameraUtil.getCameraAvailable(), participant == null || participant.isVideoEnabled(),null);
        group = conference.getGroup();
    }

    public boolean isValid() {
        return conference != null && !conference.isEnded();

    }

    public IMHConference getConference(){
        return this.conference;
    }

    public MHIGroup getGroup(){return this.group;}

    /**
     * Detaches each watcher that registerWatchers attached and resets the shared info model by
     * clearing its state and setting its streams to null. The model stays in the factory's map
     * until the conference disconnects.
     */
    public void release(){
        if(conference != null){
            conferenceService.unregisterWatcher(conferenceServiceWatcher);
            conference.removeWatcher(confWatcher);
            conference.removeWatcher(participantWatcher);
            conference.removeWatcher(myselfWatcher);
            if (conferenceInfoModel != null) {
                conferenceInfoModel.clearState();
                conferenceInfoModel.setStreams((Set)null);
            }
        }
    }

    /**
     * The checks run in this order, so a muted participant is reported as having no speak right
     * even while it is talking. A null participant or one not in the conference also gets
     * NO_SPEAK_RIGHT.
     */
    public SpeakStatusEnum getSpeakStatus(IMHParticipant participant) {
        if (participant == null || !participant.isInConf()) return SpeakStatusEnum.NO_SPEAK_RIGHT;
        if (participant.isMute()) return SpeakStatusEnum.NO_SPEAK_RIGHT;
        if (participant.isTalking()) return SpeakStatusEnum.SPEAKING;
        return SpeakStatusEnum.HAS_SPEAK_RIGHT;
    }

    public boolean isMicMuted(){
        return conferenceService.isMicMuted();
    }
    /**
     * The invite-finished message is posted as soon as the request is sent, without waiting for
     * the callback, and it is skipped for point-to-point conferences.
     */
    public void inviteMembers(Set<Long> memberIds, MHOperationCallback.JsonCallback callback) {
        conferenceService.addMemberToConf(false,this.conference,memberIds,callback);
        if(!conference.isTypeP2p()) EventBus.getDefault().post(new MessageEventInviteFinish(memberIds));


    }

    public enum SpeakStatusEnum {SPEAKING,HAS_SPEAK_RIGHT,NO_SPEAK_RIGHT}


    public void exitConference() {
        conferenceService.exitConf(conference);
    }

    /**
     * The mute state is set through AppManager, not through the conference service that isMicMuted
     * reads.
     */
    public void setMicMuted(boolean b) {
        AppManager.getInstance().setMuted(b);
    }

    private boolean isChairman() {
       return conference.imChairman();
    }

    private boolean isChairmanInConf() {
        IMHParticipant chairman = conference.getChairman();
        return chairman != null && chairman.isInConf();
    }

    /**
     * The end request is sent when the local user is chairman, or when no chairman is present
     * because none is set or the chairman is not in the conference. Otherwise a toast says the
     * chairman has joined and nothing is sent.
     */
    public void endConference() {
        if(isChairman()||!isChairmanInConf()) {
            conferenceService.endConf(conference, null);
        } else {
            WidgetUtil.showToast("主席已入会，无法结束会议");
        }
    }

    public void switchCamera(){
        try {
            LinphoneCore lc = LinphoneManager.getLc();
            if (lc != null) {
                int id = lc.getVideoDevice();

                // Steps to the next camera index and wraps around: with two cameras, device 1
                // becomes (1 + 1) % 2 = 0. With no cameras the modulo divides by zero, and the
                // ArithmeticException branch logs it.
                id = (id + 1) % AndroidCameraConfiguration.retrieveCameras().length;
                lc.setVideoDevice(id);
                // Switch the stream instantly
                CallManager.getInstance().updateCall();
            }
        }catch (ArithmeticException e){
            MxLog.error("Cannot switch camera : no camera");
        } catch (Exception e) {
            e.printStackTrace();
            MxLog.error("e.getMessage()---" + e.getMessage());
        }

    }

    public void setSpeakerMode(boolean speakerMode){
        // Relies on conferenceInfoModel, which is set only when the conference was found.
        conferenceInfoModel.setSpeakerMode(speakerMode);
    }

    public static class MessageEventMemberFilter {
    }

    public class MessageEventPPTChanged {
    }

    public static class MessageEventVideoEnable {
        private final boolean enable;

        MessageEventVideoEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnabled() {
            return enable;
        }
    }

    /**
     * Non-static, like most messages here, so creating one needs an MHConferenceModel instance;
     * RefreshUiCallback does this with model.new.
     */
    public class MessageEventRefreshUI {
    }

    public class MessageEventRefreshPoll{}

    /**
     * Carries the conference's timeout-warning flag at the moment of the event plus its id, so
     * subscribers can tell conferences apart.
     */
    public class MessageEventConfTimeOut {
        private final boolean timeoutWarning;
        private final String conferenceId;

        MessageEventConfTimeOut(boolean timeoutWarning, String id) {
            this.timeoutWarning = timeoutWarning;
            this.conferenceId = id;
        }

        public boolean isTimeoutWarning() {
            return timeoutWarning;
        }

        public String getConferenceId() {
            return conferenceId;
        }
    }

    public class MessageEventReservationConfTimeOut {
    }

    /**
     * Keeps the set exactly as passed in; the constructor makes no copy.
     */
    public class MessageEventInviteFinish {
        private final Set<Long> invitedMemberIds;

        MessageEventInviteFinish(Set<Long> memberIds) {
            this.invitedMemberIds = memberIds;
        }

        public Set<Long> getInvitedIds() {
            return invitedMemberIds;
        }
    }

    /**
     * Posted when the SDK reports the conference disconnected; the id lets subscribers match the
     * message to their own conference.
     */
    public class MessageEventConferenceEnd {
        private final String conferenceId;

        MessageEventConferenceEnd(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public String getConferenceId(){
            return  conferenceId;
        }
    }

    /**
     * 获取会议信息Model
     * @return IMHConferenceInfoModel
     */
    @Nullable
    public IMHConferenceInfoModel getConferenceInfoModel() {
        return conferenceInfoModel;
    }

}
