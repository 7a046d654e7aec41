/*
 * Backs a session: it tracks the conference tied to one session, switches audio between speaker
 * and earpiece, and turns SDK watcher callbacks and broadcasts into the EventBus messages declared
 * in SessionActivityModel. The constructor registers a realname watcher (for group sessions only),
 * a conference-service watcher and a headset broadcast receiver, and destroy() undoes each of
 * them, so the two calls must be paired on the same activity. refreshConference() swaps the
 * watched conference through updateConference, which moves the conference and participant watchers
 * from the old conference to the new one. Record uploads go through RecordRequestUtil and report
 * back through AddRecordResult.
 */
package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.phonecall.BluetoothManager;
import cn.com.dormetra.ui.fragment.SessionImFragment;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.TvAppMixUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupService;
import com.telvilix.mhsdk.group.MHWatch4RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.HashMap;

import junit.framework.Assert;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;

class SessionActivityModelImpl implements SessionActivityModel {

    /**
     * May be null per the constructor, which checks it, as do destroy() and getInConfStatus();
     * most other methods call into it directly and need a session.
     */
    private MHISession session;
    /**
     * Used for the receiver, system services and the proximity listener; the constructor calls it
     * without a null check.
     */
    private Activity activity;
    private IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
    /**
     * The conference whose watchers are attached; it is assigned only in updateConference, so
     * watchers are attached to at most one conference.
     */
    private IMHConference conference;

    /**
     * Latest proximity reading; together with the wired headset state it decides the speaker
     * output in proximityListener.
     */
    private boolean proximityNear = false;
    /**
     * Set from the last plug broadcast; proximityListener asks AudioManager instead of reading
     * this flag.
     */
    private boolean headsetPlugged = false;

    /**
     * 用于在proximity为near时保持屏幕关闭
     */
    private PowerManager.WakeLock wakeLock = null;

    SessionActivityModelImpl(@Nullable MHISession session, @Nullable Activity activity) {
        this.session = session;
        this.activity = activity;

        // destroy() checks the same condition, so the watcher is removed exactly when it was
        // registered.
        if (session != null && session.isGroup()) {
            //noinspection ConstantConditions
            session.getGroup().registerWatcher(realnameWatcher);
        }
        conferenceService.registerWatcher(conferenceServiceWatcher);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Initial route: speaker on unless a wired headset is plugged; unlike handleHeadsetPlug,
        // Bluetooth is not checked here.
        LinphoneManager.getLc().enableSpeaker(!isWiredHeadsetOn());
        // The filter holds only the headset plug action; destroy() unregisters the receiver from
        // the same activity.
        activity.registerReceiver(headsetReceiver, intentFilter);
    }

    @Override
    public void destroy() {
        if (session != null && session.isGroup()) {
            //noinspection ConstantConditions
            session.getGroup().removeWatcher(realnameWatcher);
        }
        // Releases the wake lock and proximity listener if startProximityMode ran; otherwise it
        // does nothing.
        stopProximityMode();
        // Passing null detaches the conference and participant watchers and clears the field.
        updateConference(null);
        conferenceService.unregisterWatcher(conferenceServiceWatcher);
        activity.unregisterReceiver(headsetReceiver);
    }

    @Override
    public void refreshConference() {
        // A null lookup detaches from the previous conference; the same conference object leaves
        // the watchers untouched.
        updateConference(conferenceService.getConference(session));
    }

    @Override
    public void leaveGroupConference() {
        // With a null callback, the outcome of the refresh is not reported to the caller.
        MHCore.getInstance().getGroupService().refreshGroupWithoutMembers(session.getGroup(), null);
    }

    @Override
    public void addRecordWithDetails(String fileName, String opName, String keyword, String startTime, String endTime, String filePath, String uploadFileUrl, AddRecordResult result) {
        // For a response {"opNumber":"A1"} the result gets onResult("A1", uploadFileUrl); a
        // JSON-null body or any failure code gives onNoResult.
        RecordRequestUtil.addHistoryRecord(fileName, opName, keyword, startTime, endTime, filePath, uploadFileUrl, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject object) {
                super.onSuccess(object);
                // A JsonNull body is reported the same way as a failure.
                if (!object.isJsonNull()){
                    String opNumber = object.get("opNumber").getAsString();
                    result.onResult(opNumber, uploadFileUrl);
                }else{
                    result.onNoResult();
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject object) {
                super.onFailure(code, object);
                result.onNoResult();
            }
        });
    }

    @Override
    public void addCounselingRecord(String fileName, String opNumber, String uploadFileUrl, AddRecordResult result) {
        // Unlike addRecordWithDetails, success reports the fixed type "lawcounseling" instead of
        // the upload URL.
        RecordRequestUtil.addAdvisoryHistoryRecord(fileName, opNumber, uploadFileUrl, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject object) {
                super.onSuccess(object);
                if (!object.isJsonNull()){
                    String returnOpNumber = object.get("opNumber").getAsString();
                    result.onResult(returnOpNumber, "lawcounseling");
                }else{
                    result.onNoResult();
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject object) {
                super.onFailure(code, object);
                result.onNoResult();
            }
        });
    }

    @Override
    public void updateLawRecord(String fileName, String contentData, String filePath, AddRecordResult result) {
        // Response handling matches addCounselingRecord, again reporting "lawcounseling" as the
        // type.
        RecordRequestUtil.addNotaryAdvisoryHistoryRecord(fileName, contentData, filePath, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject object) {
                super.onSuccess(object);
                if (!object.isJsonNull()){
                    String returnOpNumber = object.get("opNumber").getAsString();
                    result.onResult(returnOpNumber, "lawcounseling");
                }else{
                    result.onNoResult();
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject object) {
                super.onFailure(code, object);
                result.onNoResult();
            }
        });
    }

    /**
     * Acts only when the reference changes: the old conference's watchers are removed before the
     * field is replaced, and the new ones are added after. Calling it twice with conference A
     * therefore does nothing the second time, and A is never watched twice.
     */
    private void updateConference(IMHConference c) {
        if (conference != c) {
            MxLog.debug(c);
            if (conference != null) {
                conference.removeWatcher(conferenceWatcher);
                conference.removeWatcher(participantWatcher);
            }
            conference = c;
            if (c != null) {
                conference.addConfWatcher(conferenceWatcher);
                conference.addParticipantWatcher(participantWatcher);
            }
        }
    }

    @Override
    public void joinConference() {
        // Needs a group session; getGroup() is used without a null check.
        MHIGroup group = session.getGroup();
        // Refreshes the group's detail when the group is not an open group or the current user is
        // a normal member of it, before fetching its members' names.
        if (!group.isOpenGroup() || group.isSelfOpenGroupNormalMember()) {
            MHCore.getInstance().getGroupService().refreshGroupDetail(group, false, null);
        }
        // Member names are fetched in every case, with no callback.
        MHCore.getInstance().getGroupService().fetchMemberNames(group, null);
    }

    private void handleHeadsetPlug(Intent intent) {
        // The "state" extra counts as plugged only when it is 1; a missing extra defaults to 0,
        // which counts as unplugged.
        headsetPlugged = intent.getIntExtra("state", 0) == 1;
        // The speaker is on only when neither a wired nor a Bluetooth headset is connected.
        LinphoneManager.getLc().enableSpeaker(!headsetPlugged && !BluetoothManager.getInstance().isBluetoothHeadsetConnected());
    }


    /**
     * Handles the headset plug action and a group-dismissed action. Any other action trips an
     * assertion on dev or test servers, or when the internal upgrade preference is set, and is
     * ignored otherwise.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    // 耳机状态改变
                    handleHeadsetPlug(intent);
                    break;

                case "cn.com.homedoorbroadcast.groupdismissed":
                    String groupId = intent.getStringExtra("cn.com.dormetra.phonecall.MHIGroup.groupDissMiss");
                    MHIGroup group = session.getGroup();
                    // groupId is dereferenced directly, so the broadcast must carry that extra.
                    if (group !=null && groupId.equals(group.getId())){
                        DialogUtil.showOkDialogAsync(context, null, "您所在会议团队已被解散，会议结束", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The activity is not finished here; a MessageEventFinishActivity
                                // with no message is posted after the user confirms, and the
                                // subscriber finishes it.
                                EventBus.getDefault().post(new MessageEventFinishActivity());
                            }
                        });
                    }
                    break;

                default:
                    if (TvAppMixUtil.isDevOrTestServer() || MHAppPreference.getInstance().internalUpgrade.getValue()) {
                        // assertTrue with false always fails, throwing junit's
                        // AssertionFailedError in those environments.
                        Assert.assertTrue("Unsupport broadcast", false);
                    }
                    break;
            }
        }
    };

    @Override
    public IMHConference getCurrentConference() {
        // This is the service-wide current conference, which may differ from the session-bound one
        // held in the conference field.
        return conferenceService.getCurrentConference();
    }

    @Override
    public void pushSessionUpdate() {
        // p2p 或者群
        if (session.isP2p() || session.isGroup()) {
            HashMap<String, String> map = new HashMap<>();
            boolean pushAllowed = true;
            // For a p2p session with contact id 42 the params become session_id="42" and
            // flag="contact"; for a live group, session_id is the session key and flag is "group".
            if (session.isP2p()) {
                map.put("session_id", String.valueOf(session.getContactId()));
                map.put("flag", "contact");
            }else if (session.isGroup()){
                // Dismissed groups send no push at all.
                if (session.getGroup().isDismissed()){
                    pushAllowed = false;
                }else {
                    map.put("session_id", session.getKey());
                    map.put("flag", "group");
                }
            }
            if (pushAllowed) {
                // Sent once, with the current contact's id as the second argument.
                MHCore.getInstance().getPushService().sendParams(
                        IMHPushService.P2PMessage.MX_SESSION_UPDATE,
                        ContactUtil.currentContact().getId(), map);
            }
        }
    }


    @Override
    public boolean isSessionInConference() {

        boolean bInConf = false;
        // Looks the conference up from the service instead of using the watched field, so the
        // answer does not depend on refreshConference having run.
        IMHConference conference = conferenceService.getConference(session);
        if (conference != null) {
            // A p2p conference matches on the peer's contact id and any other on the group id; the
            // non-p2p branch expects session.getGroup() to be non-null.
            if (conference.isTypeP2p()) {
                if (session.getContact().getId() == conference.getP2pPeer().getContactId()) {
                    bInConf = true;
                }
            } else {
                if (session.getGroup().getId() == conference.getGroup().getId()) {
                    bInConf = true;
                }
            }
        }
        return bInConf;
    }

    @Override
    public SessionImFragment.SessionImListener.InConfStatus getInConfStatus() {

        // Gives NOT_IN_CONF unless the current unended conference belongs to this session; in that
        // case it gives IN_CONF when myself is present and in the conference, and CONNECTING
        // otherwise.
        SessionImFragment.SessionImListener.InConfStatus inConfStatus = SessionImFragment.SessionImListener.InConfStatus.NOT_IN_CONF;
        IMHConference conference = conferenceService.getCurrentConference();
        if (conference != null && session != null && !conference.isEnded()) {
            if (conference.getSession().getId() == session.getId()) {
                IMHMyself myself = conference.getMyself();
                if (myself != null && myself.isInConf()) {
                    inConfStatus = SessionImFragment.SessionImListener.InConfStatus.IN_CONF;
                } else {
                    inConfStatus = SessionImFragment.SessionImListener.InConfStatus.CONNECTING;
                }
            }
        }
        return inConfStatus;
    }

    @Override
    public void attachToConference(MHOperationCallback.SimpleCallback callback) {
        // Captured so shouldKeepAlive can stop the keep-alive if the session was switched or the
        // activity is finishing meanwhile.
        final MHISession originalSession = session;
        final MHIGroupService.AttachOpenGroupCallback attachCallback = new MHIGroupService.AttachOpenGroupCallback() {
            @Override
            protected boolean shouldKeepAlive() {
                // Keep-alive continues only while the model still holds the original session and
                // the activity is not finishing.
                return session == originalSession && !activity.isFinishing();
            }

            @Override
            protected void onKeepAliveFailure(int result) {
                // Failure code -1 posts nothing; any other code posts a finish event with a
                // message.
                if (result != -1) {
                    EventBus.getDefault().post(new MessageEventFinishActivity("会议已结束"));
                }
            }

            @Override
            public void onDone() {
                // After attaching, asks for the group's conference id, then reports to the caller.
                queryConferenceId();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int error) {
                // Either error finishes the activity, and code -1 gets a different message from
                // the others.
                if (error == -1) {
                    EventBus.getDefault().post(new MessageEventFinishActivity("加入会议失败，您可以再试一次"));
                } else {
                    EventBus.getDefault().post(new MessageEventFinishActivity("加入会议失败"));
                }

                // The callback receives onSuccess(null) on errors too, so it signals only that
                // attaching has finished.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        };
        // Starts the attach for this session's group with an empty string as the second argument;
        // all outcomes arrive through attachCallback.
        MHCore.getInstance().getGroupService().attachOpenGroup(session.getGroup(), "", attachCallback);
    }

    @Override
    public void queryConferenceId() {
        // Non-group sessions do nothing here.
        if (session.isGroup()) {
            //群组会议，通过sessionid获取群组id,进一步获取confid
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread with a null callback, so the id is not returned to
                    // this method.
                    conferenceService.queryConfIdByGroup(String.valueOf(session.getGroup().getId()), null);
                }
            });
        }
    }

    private MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher realnameWatcher = new MHWatch4RealnameGroupApplication.SimpleRealnameGroupApplicationWatcher() {
        @Override
        public boolean filterEvent(RealnameGroupApplication source, WatchEvent event) {
            // Compares the group objects by reference and returns true whether or not they match.
            if (source.getGroup() == session.getGroup()) {
                EventBus.getDefault().post(new MessageEventRefreshInviteAppBar());
            }
            return true;
        }
    };

    /**
     * Package-private unlike the other watchers; startProximityMode registers it and
     * stopProximityMode removes it.
     */
    LinphoneManager.ProximityChangedListener proximityListener = new LinphoneManager.ProximityChangedListener() {
        @Override
        public void onProximityChanged(boolean near) {
            MxLog.verbose(near);

            proximityNear = near;

            // Near turns the speaker off; when far, the speaker is on unless a wired headset is
            // on. Bluetooth is not consulted here.
            LinphoneManager.getLc().enableSpeaker(!proximityNear && !isWiredHeadsetOn());
        }
    };

    private MHWatch4Conf.ConfWatcher conferenceWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        // Connect events are ignored by this watcher.
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED status) {
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED status) {
            EventBus.getDefault().post(new MessageEventConferenceEnd(conference));
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.SESSION status) {
            // Each SESSION event hands this model and the conference to subscribers for a refresh.
            EventBus.getDefault().post(new MessageEventRefreshSession(SessionActivityModelImpl.this, conference));
        }
    };

    IMHConferenceService.Watcher conferenceServiceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String groupId, String conferenceId) {
            // Matches the group id against the session key, so only events for this group session
            // are posted.
            if (session.isGroup() && session.getKey().equals(groupId)) {
                EventBus.getDefault().post(new MessageEventGroupConferenceStatus(groupId, conferenceId));
            }
        }

        @Override
        public void onGroupConferenceEnd(String groupId, String conferenceId) {
            if (session.isGroup() && session.getKey().equals(groupId)) {
                // The end event carries a null conference id, which subscribers read as the
                // conference having ended.
                EventBus.getDefault().post(new MessageEventGroupConferenceStatus(groupId, null));
            }
        }
    };

    @Override
    public void startProximityMode() {
        // The wake lock doubles as the on flag, so a second start while it exists does nothing.
        if (wakeLock == null) {
            LinphoneManager.registerProximityChangedListener(activity, proximityListener);
            LinphoneManager.getInstance().routeAudioToSpeakerButKeepBluetooth();
            LinphoneManager.getLc().setPlaybackGain(4.0f);
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // The lock is created and acquired here; stopProximityMode releases it only if
            // held.
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VideoApp:");
            wakeLock.acquire();
        }
    }

    @Override
    public void stopProximityMode() {
        if (wakeLock != null) {
            LinphoneManager.deregisterProximityChangedListener(activity, proximityListener);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Clearing the field lets a later startProximityMode run again.
            wakeLock = null;
        }
    }

    public boolean isWiredHeadsetOn() {
        AudioManager audioManager = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // Without an AudioManager the headset is treated as absent.
        return audioManager != null ? audioManager.isWiredHeadsetOn() : false;
    }

    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher(){
        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.IN_CONF status) {
            // Only the local user's in-conference changes are posted; other participants are
            // ignored.
            if (participant.isMyself()){
                // 监听是否在会议
                EventBus.getDefault().post(new MessageEventMySelfInConfChanged());
            }
        }
    };

}
