/*
 * Holds the control state for one conference and turns user actions into conference service calls.
 * It is built through MHConferenceControlModelFactory; construction looks up the conference and
 * its info model, registers on EventBus and works out chairman state. Two modes decide where
 * syncLayout pushes the info model's layout: screen layout, which wins, or remote control of one
 * contact set by startControl. Request methods check state first and show a toast instead of
 * acting when blocked, while the plain action methods call the service directly.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.Nullable;

import cn.com.dormetra.phonecall.ConfControlLocal;
import cn.com.dormetra.phonecall.ConfControlPollList;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.others.AppManager;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHConferenceControlModel {
    /**
     * Shared by all instances and seeded from the clock when the class loads. Each control command
     * takes the next value, so versions keep rising across conferences in one process.
     */
    private static long versionCounter = System.currentTimeMillis();
    private IMHConference conference;
    /**
     * Left null when the conference id is unknown.
     */
    private IMHConferenceInfoModel infoModel;

    /**
     * The contact being controlled remotely. It is set by startControl, cleared by stopControl,
     * and read by syncLayout and sendControlCommand.
     */
    private MHIContact controlContact;
    private boolean controlling = false;

    private boolean screenLayoutActive = false;

    private IMHConferenceService conferenceService;
    private boolean isChairman = false;

    /**
     * Package-private, so only code in this package, such as the factory, creates instances. The
     * model registers with EventBus, so unregisterEvents must be called when it is dropped.
     */
    MHConferenceControlModel(String confId) {
        conferenceService = MHCore.getInstance().getConferenceService();
        conference = conferenceService.getConference(confId);
        // With no conference found, infoModel stays null; syncLayout would then throw, while the
        // request methods return early.
        if (conference != null) {
            infoModel = MHConferenceModelFactory.getInstance().getConferenceInfoModel(conference);
        }
        EventBus.getDefault().register(this);
        initChairmanState();
    }

    void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    public void setControlMode(boolean serialMode) {
        // Only a failure is reported, with a toast; success is silent.
        conferenceService.setControlMode(conference, serialMode, new MHOperationCallback.JsonCallback() {
            @Override
            public void onFailure(int code, @Nullable JsonObject assist) {
                super.onFailure(code, assist);
                WidgetUtil.showToast("操作失败，请重试");
            }
        });
    }

    public void postMemberFilter(){
        EventBus.getDefault().post(new MHConferenceModel.MessageEventMemberFilter());
    }

    public void callAllMembers(boolean chainCall) {
        conferenceService.callAll(conference, chainCall, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onDone() {
                WidgetUtil.showToast("呼叫全员成功");
            }

            @Override
            public void onError(int code) {
                WidgetUtil.showToast("呼叫失败.." + code);
            }
        });
    }

    public IMHConference getConference() {
        return conference;
    }

    /**
     * Sets local video through the service, then posts the new state on EventBus for local
     * listeners.
     */
    public void setLocalVideoEnabled(boolean enableVid) {
        conferenceService.setLocalVideoStatus(conference, null, enableVid, null);
        EventBus.getDefault().post(new MHConferenceModel.MessageEventVideoEnable(enableVid));
    }

    public void requestFloor(boolean request) {
        conferenceService.applyFloor(conference, request, null);
    }

    /**
     * Runs on the main thread whenever a MessageEventShowPipSmalls is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventShowPipSmalls event) {
        syncLayout();
    }

    public boolean isControlling() {
        return controlling;
    }

    public boolean isScreenLayoutActive() {
        return screenLayoutActive;
    }

    public boolean isAnyControlActive() {
        return isControlling() || isScreenLayoutActive();
    }

    /**
     * Returns in-conference participants whose contact id matches a key of
     * BoxOrderInfo.useDevicesByContact, in the conference set's iteration order.
     */
    public List<IMHParticipant> getInConfUsedDeviceParticipants() {
        Set<IMHParticipant> participants = conference.getParticipants();
        List<IMHParticipant> result = new ArrayList<>();
        for (IMHParticipant participant : participants) {
            if (!participant.isInConf()) {
                continue;
            }
            Set<MHIContact> contacts = BoxOrderInfo.useDevicesByContact.keySet();

            for (MHIContact contact : contacts) {
                if (contact.getId() == participant.getContactId()) {
                    result.add(participant);
                }
            }

        }
        return result;
    }

    /**
     * The flag and contact are set before syncLayout, which reads both to pick the target member.
     */
    public void startControl(MHIContact contact) {
        MxLog.debug("remotecontrol: start to control");
        controlling = true;
        controlContact = contact;
        syncLayout();
    }

    /**
     * Ends the mode without a new layout sync.
     */
    public void stopControl() {
        controlling = false;
        controlContact = null;
    }

    public MHIContact getControlContact() {
        return controlContact;
    }

    /**
     * True only while a contact is controlled and that contact is the conference chairman.
     */
    public boolean isControllerChairman() {
        final IMHParticipant chairman = conference.getChairman();
        return chairman != null
                && controlContact != null
                && chairman.getContactId() == controlContact.getId();
    }

    /**
     * Does nothing when neither mode is on. Screen layout is checked first, so it takes effect
     * even while a contact is controlled. The two calls differ in the target member (null versus
     * the controlled one) and in the first of the two trailing flags.
     */
    public void syncLayout() {
        IMHConference.LayoutType layoutType = infoModel.getLayoutType();
        List<IMHParticipant> selects = infoModel.getParticipants();
        boolean isMuteAll = infoModel.isMuteAll();

        IMHConference.PollType pollType = infoModel.getPollType();
        if (isScreenLayoutActive()) {
            conferenceService.syncScreenLayout(conference
                    , null, layoutType, isMuteAll, pollType
                    , selects
                    , infoModel.getCandidateIds(), true, false);
        } else if (isControlling()) {
            IMHParticipant pRemote = conference.getMemberByUserId(controlContact.getId());
            conferenceService.syncScreenLayout(conference
                    , pRemote, layoutType, isMuteAll, pollType, selects, infoModel.getCandidateIds(), false, false);
        }
    }

    /**
     * Only sets the flag; the next syncLayout sends the layout.
     */
    public void markScreenLayoutActive() {
        screenLayoutActive = true;
    }

    /**
     * Clears the flag before telling the service, so a later syncLayout falls back to control mode
     * if a contact is still controlled.
     */
    public void cancelScreenLayout() {
        screenLayoutActive = false;
        conferenceService.cancelScreenLayout(conference);
    }

    /**
     * 发送远控指令
     */
    public void sendControlCommand(ConfControlLocal.Command command, JsonObject extraInfo) {
        // With no contact under control, no command is sent.
        if (controlContact != null) {
            // Each notify gets the next version from the shared counter, the conference id and the
            // P2P message name. It is then turned into a JsonObject and passed along with the
            // single controlled contact id.
            ConfControlLocal.ControlNotify notify = new ConfControlLocal.ControlNotify();
            notify.version = versionCounter++;
            notify.confid = conference.getId();
            notify.command = command;
            notify.name = IMHPushService.P2PMessage.MX_CONF_CONTROL_LOCAL.name;
            notify.extraParams = extraInfo;
            MHCore.getInstance().getContactService()
                    .filterLegalReceivers(Collections.singletonList(controlContact.getId())
                            , (JsonObject) MHConstants.gson.toJsonTree(notify)
                            , null);
        }
    }

    /**
     * Sends to any given contact id straight through the push service, with no control-contact
     * check and no version number.
     */
    public void sendPollList(long targetContactId, IMHConference.LayoutType layout, IMHConference.PollType interval, List<Long> participantIds) {
        ConfControlPollList notify = new ConfControlPollList();
        notify.confid = conference.getId();
        notify.layout = layout;
        notify.interval = interval;
        notify.candidates = participantIds;
        MHCore.getInstance().getPushService()
                .sendJson(IMHPushService.P2PMessage.MX_CONF_CONTROL_POLL_LIST
                        , targetContactId
                        , (JsonObject) MHConstants.gson.toJsonTree(notify));
    }

    /**
     * Blocked when the models are missing, when the user only attaches to an open group, or when
     * the conference is chair-controlled, the chairman is present and the user is not the
     * chairman. Every blocked case except the first shows a toast.
     */
    public void requestMuteParticipant(IMHParticipant futureParticipant, boolean toMute) {
        if (infoModel == null || conference == null) {
            return;
        }
        if (refuseIfSelfOpenGroupAttacher()) {
            return;
        }

        // 检查主席上会状态
        IMHParticipant chairman = conference.getChairman();
        boolean chairOnline = chairman != null && chairman.isInConf();
        if (conference.isChairControl() && !conference.imChairman() && chairOnline) {
            WidgetUtil.showToast("主席已入会，无法操作");
            return;
        }


        muteParticipant(futureParticipant, toMute);
    }

    /**
     * Only participants still in the conference are handled; a departed one gets a toast instead.
     */
    public void requestAttendance(IMHParticipant futureParticipant, boolean inConf) {
        if (!futureParticipant.isInConf()) {
            WidgetUtil.showToast("用户已离会");
            return;
        }
        takeAttendance(futureParticipant, inConf);
    }

    public void lockParticipant(IMHParticipant futureParticipant, boolean lock) {
        if (infoModel == null || conference == null) {
            return;
        }
        // Locking can fail when the info model has no free slot, which gets a toast. The result of
        // unlocking is not used.
        if (lock) {
            final boolean success = infoModel.lockParticipant(futureParticipant, true);
            if (!success) {
                WidgetUtil.showToast("锁定位已满，请先解锁一位成员");
            }
        } else {
            infoModel.lockParticipant(futureParticipant, false);
        }
    }

    public void inviteParticipant(IMHParticipant futureParticipant) {
        if (infoModel == null || conference == null) {
            return;
        }
        if (refuseIfSelfOpenGroupAttacher()) {
            return;
        }
        // P2P conferences are skipped without a toast, and a participant already being called gets
        // a toast and is not called again.
        if (conference.isTypeP2p()) {
            return;
        }
        if (futureParticipant.getCallStatus() == IMHParticipant.CallStatus.INVITING) {
            WidgetUtil.showToast("正在呼叫...");
            return;
        }
        callParticipant(futureParticipant);
    }

    public void requestHangup(IMHParticipant futureItem) {
        if (infoModel == null || conference == null) {
            return;
        }
        // 检查主席上会状态
        IMHParticipant chairman = conference.getChairman();
        boolean chairOnline = chairman != null && chairman.isInConf();
        // Unlike requestMuteParticipant, this does not look at chair control: whenever the
        // chairman is present, only the chairman may hang up.
        if (!conference.imChairman() && chairOnline) {
            WidgetUtil.showToast("主席已入会，无法结束会议");
            return;
        }
        hangupParticipant(futureItem);
    }

    public void requestMicMuted(boolean muted) {
        if (infoModel == null || conference == null) {
            return;
        }
        setMicMuted(muted);
    }

    /**
     * Returns true, after showing a toast, only when the conference group exists and marks the
     * user as an attacher of an open group. Missing models give false.
     */
    private boolean refuseIfSelfOpenGroupAttacher() {
        boolean selfOpenGroupAttacher = false;
        if (infoModel != null && conference != null) {
            MHIGroup group = conference.getGroup();
            if (group != null && group.isSelfOpenGroupAttacher()) {
                WidgetUtil.showToast("您不是本群的正式成员，无法进行此操作");
                selfOpenGroupAttacher = true;
            }
        }

        return selfOpenGroupAttacher;
    }

    public void muteParticipant(IMHParticipant futureParticipant, boolean toMute) {
        conferenceService.muteConfMember(conference, futureParticipant, toMute, null);
    }

    public void takeAttendance(IMHParticipant futureParticipant, boolean inConf) {
        conferenceService.takeAttendance(conference, futureParticipant, null);
    }

    public void callParticipant(IMHParticipant futureParticipant) {
        conferenceService.callConfMember(conference, futureParticipant, null);
    }

    /**
     * The service takes a set, so the single participant is wrapped in one.
     */
    public void hangupParticipant(IMHParticipant futureParticipant) {
        Set<IMHParticipant> hangupList = new HashSet<>();
        hangupList.add(futureParticipant);
        conferenceService.hangupConfMember(conference, hangupList, null);
    }

    /**
     * 本地麦克风静音
     */
    public void setMicMuted(boolean muted) {
        // Goes through AppManager, not the conference service.
        AppManager.getInstance().setMuted(muted);
    }

    public boolean isChairman() {
        return isChairman;
    }

    /**
     * isChairman stays false without a conference, without a chairman, or when the chairman's
     * contact is not found. It is true if the user is the chairman. Otherwise it starts from the
     * contact's box membership check and is replaced when checkAuthPush succeeds, so it can change
     * after the constructor returns; a failed check keeps the first value.
     */
    private void initChairmanState() {
        if (conference == null) {
            return;
        }
        IMHParticipant chairman = conference.getChairman();
        if (chairman != null) {
            if (chairman.isMyself()) {
                isChairman = true;
            } else {
                final MHIContact contact = ContactUtil.contactById(chairman.getContactId());
                if (contact != null) {
                    isChairman = contact.isSelfAdminOrMemberOfBox(true, true);
                    MHCore.getInstance().getContactService().checkAuthPush(chairman.getContactId(), new MHOperationCallback<Boolean, Types.Ignored>() {
                        @Override
                        public void onSuccess(@Nullable Boolean arg) {
                            // A null result counts as false.
                            isChairman = arg != null && arg;
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable Types.Ignored assist) {
                        }
                    });
                }
            }
        }
    }

}
