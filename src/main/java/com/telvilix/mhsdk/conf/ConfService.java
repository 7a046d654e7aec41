/*
 * Runs the conference layer of the SDK as a process-wide singleton. It ties together server
 * pushes, HTTP requests built by ConfRequestUtil, Linphone call events and watcher callbacks.
 * Creating or joining a conference first gets an MHConf from ConfManager and sends the server
 * request. Once the server answers and the conference push connection is up, a SIP call is placed
 * and bound to that conference. From then on, call-state changes and media events arrive on the
 * service thread and update the conference found through getConfByCall or getCurrentConf. The
 * service keeps shared state: the watcher set, the last stream selections sent to the server, the
 * group-to-conference id map and the cached microphone mute flags.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHPushConnectionInfo;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.newtork.push.MHPushconnectionManager;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHISessionFactory;
import com.telvilix.mhsdk.session.MHWatch4SessionFactory;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.video.RequestLabAddComment;
import com.telvilix.mhsdk.voiceai.MHIVoiceAiCallback;
import com.telvilix.mhsdk.voiceai.RequestVoiceAiReportText;
import com.telvilix.mhsdk.voiceai.VoiceAi;
import com.telvilix.mhsdk.voiceai.VoiceAiRequestUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.MHLinphonePreference;
import org.linphone.StatusListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreImpl;
import org.linphone.core.Reason;

/**
 * Implementing the Linphone call-state listener lets every SIP state change for any call reach
 * this one object. The object then maps the call back to its MHConf through ConfManager before
 * acting on it.
 */
public class ConfService extends MHWatch4ConfService.WatchableConfService
        implements IMHConferenceService, LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    /**
     * Built eagerly when the class is initialised. The constructor's push handler, Linphone
     * listener and event bus registrations therefore happen exactly once, on first use of the
     * class.
     */
    private static final ConfService instance = new ConfService();
    /**
     * Package-private accessor for other conference classes; handleIncomingConf below also reads
     * do-not-disturb through it.
     */
    static ConfService getInstance(){return instance;}

    private final ConfManager confManager;
    /**
     * Registers everything the service reacts to. First come push handlers keyed by topic string,
     * then the Linphone call and status listeners, then both event buses, then the session factory
     * watcher. No other method here registers anything, so a topic missing from this block never
     * reaches the service.
     */
    private ConfService() {
        // Conference: receive conference status push
        {
            // One ConfStatusHandler instance serves the start, ginfo and end topics. Any state it
            // keeps is therefore shared across those three pushes.
            PushHandler.ConfStatusHandler handler = new PushHandler.ConfStatusHandler();

            MHPushDispatcher.getInstance().addHandler("mx.conf3.startconf", handler);
            MHPushDispatcher.getInstance().addHandler("mx.conf3.ginfo", handler);
            MHPushDispatcher.getInstance().addHandler("mx.conf3.endconf", handler);

            // The member and addconf topics share a single MemberStatusHandler instance.
            PushHandler.MemberStatusHandler handler1 = new PushHandler.MemberStatusHandler();
            MHPushDispatcher.getInstance().addHandler("mx.conf3.member", handler1);
            MHPushDispatcher.getInstance().addHandler("mx.conf3.addconf", handler1);

            MHPushDispatcher.getInstance().addHandler("mx.conf3.mss", new PushHandler.StreamSelectedHandler());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.members", new PushHandler.MemberListHandler());

            MHPushDispatcher.getInstance().addHandler("mx.conf3.afs", new PushHandler.AppliedFloorListHandler());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.speaking", new PushHandler.SpeakingListHandler());

            MHPushDispatcher.getInstance().addHandler("mx.conf3.invite", new PushHandler.ConfInviteHandler());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.eduAfs", new PushHandler.AppliedFloorForEduListHandler());

            MHPushDispatcher.getInstance().addHandler("mx.conf3.reenterConfer", new PushHandler.MemberReenterHandler());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.rostrum", new PushHandler.RostrumSet());

            // The same layout handler is registered under a push topic and under the P2P message
            // constant. syncScreenLayout sends its non-server layout message as MX_CONF_UI_LAYOUT,
            // so a layout sent by a peer lands in this handler.
            PushHandler.MainScreenLayoutControl homeControl = new PushHandler.MainScreenLayoutControl();
            MHPushDispatcher.getInstance().addHandler("mx.conf3.layout", homeControl);
            MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_CONF_UI_LAYOUT, homeControl);
            //会议录像
            MHPushDispatcher.getInstance().addHandler("mx.conf.startRecording", new PushHandler.ChangeRecordVideoStateHandler());
            MHPushDispatcher.getInstance().addHandler("mx.conf.startBroadcast", new PushHandler.ChangeLiveStateHandle());
            MHPushDispatcher.getInstance().addHandler("mx.conf.requireLiveQRInfo", new PushHandler.RequireLiveQRInfoHandle());
            MHPushDispatcher.getInstance().addHandler("mx.conf.startlive", new PushHandler.StartConfLiveHandle());
            MHPushDispatcher.getInstance().addHandler("mhedu.lab.exam.slave.status", new PushHandler.ExamDeviceNotify());
            MHPushDispatcher.getInstance().addHandler("mhedu.lab.exam.master.broadcast", new PushHandler.ExamMasterBroadcast());
            MHPushDispatcher.getInstance().addHandler("mhedu.lab.exam.master.extend", new PushHandler.ExamMasterExtend());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.live.web", new PushHandler.StartConfLiveByWebHandle());
            MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_REMOTE_ALLOW_TO_LOACL_CONTROL, new PushHandler.AllowLocalControlHandle());

            MHPushDispatcher.getInstance().addHandler("mx.conf3.lmsfm.selector.update", new PushHandler.LanStreamSelectedHandle());

            MHPushDispatcher.getInstance().addHandler("mx.conf3.children.update", new PushHandler.ConfChildrenChange());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.parent.offline", new PushHandler.ConfParentOffline());

            MHPushDispatcher.getInstance().addHandler("mx.conf3.global.mss.update", new PushHandler.ConfGlobalMssUpdate());
            MHPushDispatcher.getInstance().addHandler("mx.conf3.root.offline", new PushHandler.ConfRootOffline());
            MHPushDispatcher.getInstance().addHandler("mx.schedule.stop", new PushHandler.ReservationMeetingTimeOutHandle());
        }
        // Registers this object for onCallStateChanged and statusListener for mute changes
        // reported by the core. Without these, micMuted and every conference call-state transition
        // would never update.
        LinphoneManager.addListener(this);
        LinphoneCoreImpl.addListener(statusListener);

        // Registers on both the Linphone event bus and the SDK event bus, so that the @Subscribe
        // methods further down receive events posted on either one.
        LinphoneManager.getEventBus().register(this);
        MHCore.getInstance().getEventBus().register(this);

        // ConfManager owns the conference objects; every lookup, create, update and removal in
        // this class goes through this reference.
        confManager = ConfManager.getInstance();

        // Watches the session cache so that removing or clearing sessions ends their conferences,
        // and adding group sessions queries whether those groups have a running conference.
        MHCore.getInstance().getSessionService().addFactoryWatcherCombined(sessionFactoryWatcher);

        // make sure the call chat content classes are initialized
        ChatContentCall.ensureLoaded();
        ChatContentCallFailed.ensureLoaded();
    }

    /**
     * Watchers are held in a HashSet, so registering the same watcher twice keeps one entry and it
     * is notified once. Notifications iterate over a copy from copyWatchers.
     */
    private final HashSet<Watcher> watchers = new HashSet<>();
    @Override
    public void registerWatcher(@Nullable IMHConferenceService.Watcher watcher) {
        // A null watcher is dropped instead of being stored, so the notification loops never meet
        // a null entry.
        if (watcher != null) watchers.add(watcher);
    }

    @Override
    public void unregisterWatcher(@Nullable Watcher watcher) {
        // Removing null or a watcher that was never registered leaves the set unchanged.
        watchers.remove(watcher);
    }

    @NonNull
    private Collection<Watcher> copyWatchers(){
        return new HashSet<>(watchers);
    }

    // leave the conference of a removed session, query the conferences of added group sessions
    private MHWatch4SessionFactory.SessionFactoryWatcherCombined sessionFactoryWatcher = new MHWatch4SessionFactory.SessionFactoryWatcherCombined() {
        // Walks every event of one change batch. It gathers the ids of added group sessions, and
        // handles removed or cleared sessions as it meets them. The gathered ids are then sent as
        // a single batch query.
        @Override
        public void onChanged(@NonNull MHISessionFactory factory, MHChangedInfo info) {
            // A set, so a group added twice in one batch is queried only once.
            HashSet<String> groupIds = new HashSet<>();
            for (WatchEvent event : info.getEvents()) {
                if (event instanceof MHWatch4SessionFactory.CachedSessions.Added) {
                    MHWatch4SessionFactory.CachedSessions.Added added = (MHWatch4SessionFactory.CachedSessions.Added) event;
                    if (added.item.isGroup()) {
                        groupIds.add(added.item.getGroupId());
                    }
                }
                if (event instanceof MHWatch4SessionFactory.CachedSessions.Removed) {
                    onSessionRemoved(factory, (MHWatch4SessionFactory.CachedSessions.Removed) event);
                }
                if (event instanceof MHWatch4SessionFactory.CachedSessions.Cleared) {
                    onSessionsCleared(factory, (MHWatch4SessionFactory.CachedSessions.Cleared) event);
                }
            }
            // The batch query runs only when some watcher is registered and at least one group was
            // added. queryConfIdByGroups asserts the main thread, so reaching this branch requires
            // the change to be delivered there.
            if (ConfService.this.watchers.size() > 0 && !groupIds.isEmpty()) {
                ConfService.this.queryConfIdByGroups(groupIds, null);
            }
        }

        // Looks the removed session's conference up without creating one. A session with no
        // conference therefore causes no exit and no call termination.
        void onSessionRemoved(MHISessionFactory factory, MHWatch4SessionFactory.CachedSessions.Removed removed) {
            MHISession item = removed.item;
            IMHConference conference = ConfService.this.getConference(item);
            if (conference != null) {
                ConfService.this.exitConf(conference);
            }
        }

        // Exits whatever conference is current. If there is none, getCurrentConf returns null and
        // exitConf(null) terminates all calls directly.
        void onSessionsCleared(MHISessionFactory factory, MHWatch4SessionFactory.CachedSessions.Cleared cleared) {
            ConfService.this.exitConf(ConfService.this.getCurrentConf());
        }
    };

    @Nullable
    @Override
    public IMHConference getConference(@Nullable LinphoneCall call) {
        // Delegates to getConfByCall, which returns null for a null call.
        return getConfByCall(call);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable String confId) {
        //noinspection ConstantConditions
        return confManager.findOrCreateConf(confId, false);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable MHISession session) {
        //noinspection ConstantConditions
        return confManager.findOrCreateConfBySession(session, false);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable MHIGroup group) {
        // A null group returns null before ConfManager is asked; otherwise the group's id is
        // looked up without creating.
        if (group == null) return null;
        //noinspection ConstantConditions
        return confManager.findOrCreateConfByGroupId(group.getId(), false);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable MHIContact contact) {
        // A null contact returns null; otherwise the contact id is looked up without creating a
        // conference.
        if (contact == null) return null;
        //noinspection ConstantConditions
        return confManager.findOrCreateConfByContact(contact.getId(), false);
    }
    @Nullable
    public MHConf getConfByCall(@Nullable LinphoneCall call) {
        // Resolves a Linphone call to the MHConf it was bound to by applyCall or bindCall; null
        // input short-circuits to null.
        return call == null ? null : confManager.findConfByCall(call);
    }

    @Nullable
    public MHConf getCurrentConf(){
        // Picks the active call for the conference. The core's current call is used when there is
        // one. Otherwise the single existing call is used and its state is logged as unexpected.
        // With no core, no calls, or two or more calls and none current, the result is null.
        final LinphoneCore lc = LinphoneManager.getLc();
        if (lc == null) return null;
        LinphoneCall call = lc.getCurrentCall();
        if (call == null) {
            LinphoneCall[] calls = lc.getCalls();
            if (calls == null || calls.length != 1) return null;
            call = calls[0];
            MxLog.error("unexpected state:", call.getState());
        }
        return getConfByCall(call);
    }

    @Nullable
    @Override
    public IMHConference getCurrentConference() {
        return getCurrentConf();
    }

    //---------------------------------------------------------------
    //! site sequence

    @MainThread @Nullable @Override
    public IMHConference createAdminConference(@NonNull final MHISession session,final String sourcePortName,final String meetingRoomName, final boolean audioOnly, final boolean egov,
                                               Set<RequestCreateGroupConf.CallMember> callMembers,final String confName ,final String  debutTime, final String duraTime,final String confId,
                                               @Nullable final MHOperationCallback.ErrorMessageCallback callback) {
        // Passes all scheduling and member fields straight through; createConference passes null
        // for the ones it does not use.
        return createConfInternal(session,sourcePortName,meetingRoomName,audioOnly,egov,callMembers,confName,debutTime,duraTime,confId,callback);
    }

    /**
     * create conference with creator give
     * @param session session use to create conference
     * @return the reference if conference create successfully otherwise null
     */
    @MainThread @Nullable
    private IMHConference createConfInternal(@NonNull final MHISession session,final String sourcePortName,final String meetingRoomName, final boolean audioOnly, final boolean egov,
                                     Set<RequestCreateGroupConf.CallMember> callMembers,final String confName,final String  debutTime,
                                     final String duraTime,final String confId,
                                     @Nullable final MHOperationCallback.ErrorMessageCallback errorCallback) {
        // Both the session check and the ConfManager mutation below expect the main thread; the
        // assertion catches other callers early.
        ThreadUtil.assertMainThread();
        MxLog.info2(session, audioOnly);
        // test if the session is valid

        if (!session.isConferenceAllowed()){
            MxLog.info2("not allow");
            if (errorCallback != null) errorCallback.onFailure(-4, null);
            return null;
        }

        // create the conference object
        final MHConf conference = confManager.findOrCreateConfBySession(session, true);
        // Ends every existing call before a new one is started. getCurrentConf needs at most one
        // call to find the conference without a current call.
        LinphoneManager.getLc2().terminateAllCalls();

        // create, response will arrive, go into onCreateOrJoinSuccess
        ConfRequestUtil.createConfForSession(session,sourcePortName,meetingRoomName,callMembers, !audioOnly, egov
                ,confName,debutTime,duraTime,confId
                , new HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp>(){
                    // On server failure the placeholder conference is removed. The caller gets the
                    // server's msg, or an empty string when no error body arrived.
                    @Override
                    protected void onFailure(int code, CreateOrJoinConfFailureRsp errorBody) {
                        super.onFailure(code, errorBody);
                        // delete the conference
                        confManager.removeConf(conference);
                        if (errorCallback != null) {
                            errorCallback.onFailure(code, errorBody != null ? errorBody.msg : "");
                        }
                    }

                    @Override
                    protected void onSuccess(CreateOrJoinConfSuccessRsp rsp) {
                        onCreateOrJoinSuccess(conference, rsp, errorCallback);
                        if (session.isP2p() || (!rsp.hicap && audioOnly)) {
                            for (final MHConfMember member : conference.getMemberSet()) {
                                if (member != null && !member.isMyself()) {
                                    member.setInviting(true);
                                }
                            }
                        }

                    }
                });
        // These flags are set right after the request is sent, before any response. The returned
        // conference already carries them while creation is still pending, and it may later be
        // removed by a failure.
        conference.setIsMyelfControlMode(egov);
        conference.setOpNumber(confName);
        return conference;
    }

    @MainThread @Nullable @Override
    public IMHConference createConference(@NonNull final MHISession session, final boolean isAudioOnly, final boolean isEgov,
                                          @Nullable final MHOperationCallback.ErrorMessageCallback callback) {
        // Plain creation: no source port, room, member list, name, times or conference id are
        // sent.
        return createConfInternal(session,null,null, isAudioOnly, isEgov,null,null,null,null,null,callback);
    }

    @Override
    public void modMeetingTime(final IMHConference  conference, long time, @Nullable final MHOperationCallback.JsonCallback callback) {
        // The cast assumes every IMHConference given here is an MHConf. A null conference sends
        // nothing and never calls back.
        final MHConf conf = (MHConf)conference;
        if (conf !=null){
            MxLog.info2(conference.getConferenceSchid(),time);
            ConfRequestUtil.modifyMeetingTime(conf, time,new HttpJsonObjectCallback(callback, true));
        }
    };
    /**
     * continues according to conference and response
     */
    private void onCreateOrJoinSuccess(final MHConf conf, final CreateOrJoinConfSuccessRsp rsp, final MHOperationCallback.ErrorMessageCallback callback){
        MxLog.debug(conf);
        if (rsp == null) {
            confManager.removeConf(conf);
            if (callback != null) {
                callback.onFailure(-3, null);
            }
        }else{
            // update conference with server update
            confManager.updateConf(conf, MHConstants.gson.toJsonTree(rsp).getAsJsonObject());

            // With no push info, or an already connected one, the call starts immediately.
            // Otherwise a watcher waits: CONNECTED starts the call, DISCONNECTED reports -2, and
            // other states are ignored. The watcher removes itself after either outcome, so the
            // callback fires at most once.
            final MHPushConnectionInfo pushInfo = MHPushconnectionManager.getInstance().getConfPushInfo(conf.getId());
            if (pushInfo == null || pushInfo.getStatus() == MHPushConnectionInfo.Status.CONNECTED) {
                startOutgoingCall(conf, rsp, callback);
            } else {
                pushInfo.getWatchInfo().watch(new MHSimpleWatcher() {
                    @Override
                    public void onEvent(@NonNull IMHWatchable watchable, @Nullable WatchEvent event) {
                        onPushInfoChanged((MHPushConnectionInfo)watchable, event);
                    }

                    public void onPushInfoChanged(@NonNull MHPushConnectionInfo dis, @Nullable WatchEvent finder) {
                        if(dis.getStatus() == MHPushConnectionInfo.Status.CONNECTED) {
                            startOutgoingCall(conf, rsp, callback);
                            dis.removeWatcher(this);
                        }else if(dis.getStatus() == MHPushConnectionInfo.Status.DISCONNECTED){
                            if(callback != null){
                                callback.onFailure(-2, null);
                            }
                            dis.removeWatcher(this);
                        }
                    }
                }, MHThreadModeEnum.POSTING, 0);
            }
        }
    }

    /**
     * Places the SIP call with my contact id, the conference's extra info and group id. A created
     * call is bound to the conference through applyCall, which lets getConfByCall find it when its
     * states arrive. If no call could be created, the failure is posted and -2 is reported.
     */
    private void startOutgoingCall(MHConf conf, CreateOrJoinConfSuccessRsp rsp, MHOperationCallback.ErrorMessageCallback callback) {
        final long uid = MHCore.getInstance().getContactService().getMyId();
        final LinphoneCall call = LinphoneManager.getInstance().newOutgoingCall(uid, conf.getConfExtraInfo(), conf.getGroupId(), true);
        if(call != null) {
            confManager.applyCall(conf, call);
            if (callback != null) {
                callback.onSuccess(rsp);
            }
        } else {
            // Posts on the default EventBus instance, not the SDK bus used elsewhere, so
            // subscribers must be registered there to see it.
            EventBus.getDefault().post(new IMHConferenceService.MessageCallInitFail());
            MxLog.error("init call failed!");
            // The conference is removed only when it never got a call; a conference still holding
            // an earlier call is kept.
            if(conf.getCurrentCall() == null) {
                confManager.removeConf(conf);
            }

            if (callback != null) {
                callback.onFailure(-2, null);
            }
        }
    }

    /**
     * end a comference now
     * @param conference the conference to destroy
     * @param callback the callback to give the result, can be null
     */
    @MainThread
    @Override
    public void endConf(@Nullable final IMHConference conference, @Nullable final MHOperationCallback.JsonCallback callback) {
        // Asks the server to end the conference and then terminates the local call. A null
        // conference sends nothing and never calls back.
        ThreadUtil.assertMainThread();
        MxLog.info2(conference);
        final MHConf conf = (MHConf) conference;
        if (conf != null) {
            ConfRequestUtil.endConf(conf, new HttpJsonObjectCallback(true) {
                // The local call is terminated before the base handling and before the caller's
                // callback, so the caller sees success only after the call teardown has started.
                @Override
                protected void onSuccess(JsonObject json) {
                    terminateCall(conf);
                    super.onSuccess(json);
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }

                @Override
                protected void onFailure(int code, @Nullable JsonObject json) {
                    // A 404 is handled as success: the local call is still terminated and the
                    // caller receives onSuccess(null). Other codes go through the base failure
                    // handling and then to the caller.
                    if (code == 404) {
                        onSuccess((JsonObject) null);
                    } else {
                        super.onFailure(code, json);
                        if (callback != null) {
                            callback.onFailure(code, json);
                        }
                    }
                }
            });
        }
    }

    /**
     * terminate the call associate with the conference
     *
     * @param conference the conference whose call want to be terminated
     */
    @MainThread
    void terminateCall(@NonNull MHConf conference) {
        // Does nothing when the core is gone or the conference has no call, so it is harmless to
        // call on a conference that never connected.
        final LinphoneCore linphoneCore = LinphoneManager.getLc();
        final LinphoneCall call = conference.getCurrentCall();
        if (linphoneCore != null && call != null) {
            linphoneCore.terminateCall(call);
        }
    }

    /**
     * decline current incoming conference
     *
     * @param conference the incoming conference to decline
     * @param withBusy if withBusy is true, this call is declined with the busy reason, else with the declined reason
     */
    @MainThread
    private void declineCallWithReason(@NonNull MHConf conference, boolean withBusy) {
        // Declines with Reason.Busy or Reason.Declined. As with terminateCall, a missing core or
        // call makes this a no-op.
        final LinphoneCore linphoneCore = LinphoneManager.getLc();
        final LinphoneCall call = conference.getCurrentCall();
        if (linphoneCore != null && call != null) {
            linphoneCore.declineCall(call, withBusy ? Reason.Busy : Reason.Declined);
        }
    }

    /**
     * Fetches conference info for a group id and merges it into ConfManager before the caller's
     * callback runs; a null group id sends nothing. Call states and pushes reach it on the
     * service thread, the request itself may go out from any thread.
     */
    @AnyThread
    private void requestConfInfo(@Nullable String groupId, boolean getGroup, boolean getMembers,
                                  boolean getGinfo, boolean getMssOnly, @Nullable final MHOperationCallback.JsonCallback callback){
        // The getGroup, getMembers, getGinfo and getMssOnly flags are passed unchanged to the
        // request; each caller picks which parts of the conference info it wants.
        MxLog.debug(groupId, getGroup, getMembers, getGinfo, getMssOnly);
        if (groupId != null) {
            ConfRequestUtil.getConfInfo(groupId, getGroup, getMembers, getGinfo, getMssOnly, new HttpJsonObjectCallback(callback, false) {
                @Override
                protected void onSuccess(JsonObject json) {
                    // The merge into ConfManager happens before super.onSuccess, so whatever
                    // callback the base class forwards to already sees the updated conference.
                    confManager.onGroupInfoChanged(json);
                    super.onSuccess(json);
                }
            });
        }
    }

    @MainThread
    void refreshConf(@NonNull MHConf conf, @Nullable MHOperationCallback.JsonCallback callback) {
        // Requests the group, ginfo and mss parts but not the members; the conference's id is what
        // goes out as the request's group id argument.
        requestConfInfo(conf.getId(), true, false,true,true, callback);
    }

    /**
     * query conference id by group id
     * @param groupId the id of the conference's group
     */
   @MainThread
    @Override
    public void queryConfIdByGroup(@Nullable final String groupId, @Nullable final MHOperationCallback.StringCallback callback) {
        // Wraps a single id into the batch query. A null group id sends nothing and never calls
        // back.
        ThreadUtil.assertMainThread();
        if (groupId != null) {
            Set<String> groups = new HashSet<>();
            groups.add(groupId);

            queryConfIdByGroups(groups, new MHOperationCallback.JsonCallback(){

                @Override
                public void onSuccess(@Nullable JsonObject json) {
                    // The batch handler has already stored the mapping before this runs. Storing
                    // the same id again makes put return the old value, so watchers are not told
                    // twice. Example: g1 gets c5, the batch put returns null and notifies start,
                    // and this second put returns c5 and stays silent. A missing id gives -3.
                    if (callback!=null){
                        final String confId = GsonUtil.getString(json, groupId);
                        updateGroupConfId(groupId, confId, true);
                        if (confId != null){
                            callback.onSuccess(confId);
                        }else{
                            callback.onFailure(-3, null);
                        }
                    }
                }

                @Override
                public void onFailure(int code, @Nullable JsonObject errorBody) {
                    if (callback!=null){
                        callback.onFailure(code, null);
                    }
                    // Only positive codes drop the stored mapping; a zero or negative code leaves
                    // the last known conference id for the group in place.
                    if (code > 0) {
                        updateGroupConfId(groupId, null, false);
                    }
                }
            });
        }
    }

    @MainThread
    @Override
    public void queryConfIdByGroups(@Nullable Set<String> groups, @Nullable final MHOperationCallback.JsonCallback callback) {
        // Sends one request for all groups. The answer is a JSON object keyed by group id, with
        // either a string or an array whose first element is the conference id. A null group set
        // sends nothing.
        ThreadUtil.assertMainThread();
        if (groups != null) {
            ConfRequestUtil.queryConfIdByGroup(groups, new HttpJsonObjectCallback(callback, false) {
                @Override
                protected void onSuccess(@Nullable JsonObject json) {
                    if (json != null) {
                        // parse data in json
                        List<String> result = new ArrayList<>();
                        // Example: for groups {g1, g2, g3}, the answer {"g1":["c9"],"g2":"c7"}
                        // stores g1→c9 and g2→c7, and the loop below removes g3. An entry that
                        // throws while parsing is logged and skipped. Its group id is already in
                        // result, so it is not removed either.
                        for(Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            try {
                                final String groupId = entry.getKey();
                                result.add(groupId);
                                final JsonElement element = entry.getValue();
                                final String confId = element.isJsonArray()
                                        ? GsonUtil.getStringAt(element.getAsJsonArray(), 0)
                                        : element.getAsString();
                                updateGroupConfId(groupId, confId, true);
                            } catch (Exception e) {
                                MxLog.info2(null,e);
                            }
                        }
                        // 返回值里面如果没有该groupid说明groupid没有加入会议
                        for (String groupId : groups) {
                            if (!result.contains(groupId)) {
                                updateGroupConfId(groupId, null, false);
                            }
                        }
                    }
                    // The base success handling runs after all map updates, so a wrapped callback
                    // such as the one in queryConfIdByGroup reads a map that already holds this
                    // answer.
                    super.onSuccess(json);
                }
            });
        }
    }

    /**
     * join a conference with group id
     * @param group the group to join
     * @param callback the callback to give the conference if sucessfully joined
     * @return the conference reference if conference joined successfully otherwise null
     */
    @MainThread
    @Override
    public IMHConference joinConference(final MHIGroup group, boolean isObserved, @Nullable final MHOperationCallback.ErrorMessageCallback errorCallback){
        // Gets or creates the group's conference and checks the session. If the same group is
        // already current, the method returns that conference. Otherwise it ends all calls, looks
        // up the conference id, and joins with that id. The conference object is returned at once,
        // before the join completes.
        ThreadUtil.assertMainThread();
        MxLog.info2(group);
        if (group != null){
            // get the existing conference
            final MHConf conf = confManager.findOrCreateConfByGroupId(group.getId(), true);
            if (conf != null) {
                final MHISession session = conf.getSession();
                // Without a session the method falls through and returns null without calling
                // errorCallback.
                if (session != null) {
                    // check if the foot hold is valid
                    if (!session.isConferenceAllowed()){
                        if(errorCallback != null){
                            errorCallback.onFailure(-4, null);
                        }
                        return null;
                    }
                    // same conference is already joined
                    final IMHConference target = getCurrentConf();
                    // Groups are compared by reference with ==, so a different MHIGroup object for
                    // the same group does not count as already joined. In the already-joined case
                    // the caller gets onSuccess(null) and no request is sent.
                    if (target != null && target.getGroup() == group) {
                        if(errorCallback != null){
                            errorCallback.onSuccess(null);
                        }
                        target.setIsMyelfControlMode(isObserved);
                        return target;
                    }
                    //noinspection ConstantConditions
                    LinphoneManager.getLc2().terminateAllCalls();
                    // The join needs a conference id, so the group is resolved first. Failures of
                    // that lookup go to the StringCallback base class, since only onSuccess is
                    // overridden here, and do not reach errorCallback. An empty id sends no join
                    // request.
                    this.queryConfIdByGroup(group.getId(), new MHOperationCallback.StringCallback(){
                       @Override
                        public void onSuccess(@Nullable String confId) {
                           super.onSuccess(confId);
                           if (!TextUtils.isEmpty(confId)) {
                               ConfRequestUtil.joinConf(confId, isObserved, new HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp>(){
                                   @Override
                                   protected void onSuccess(CreateOrJoinConfSuccessRsp rsp) {
                                       // Same continuation as creation: merge the response, wait
                                       // for the push connection, then place the call.
                                       onCreateOrJoinSuccess(conf, rsp, errorCallback);
                                       super.onSuccess(rsp);
                                   }

                                   @Override
                                   public void onFailure(int code, CreateOrJoinConfFailureRsp errorBody) {
                                       // The conference object created for this join is removed
                                       // from ConfManager before the failure is passed on.
                                       confManager.removeConf(conf);
                                       super.onFailure(code, errorBody);
                                       if (errorCallback != null) {
                                           errorCallback.onFailure(code, errorBody != null ? errorBody.msg : "");
                                       }
                                   }
                               });
                           }
                       }
                    });
                    //noinspection ConstantConditions
                    conf.setIsMyelfControlMode(isObserved);
                    return conf;
                }
            }
        }
        return null;
    }



    @MainThread
    @Override
    public @Nullable IMHConference joinConference(MHIGroup group, IMHConference.ConfMode confMode, @Nullable MHOperationCallback.ErrorMessageCallback errorCallback) {
        // Same flow as the boolean overload, but the mode maps onto two flags. CONTROL sets
        // control true and observed false. OBSERVED sets the reverse. Any other mode clears both.
        // These flags later decide whether the microphone is muted when the call connects.
        ThreadUtil.assertMainThread();
        MxLog.info2(group);
        if (group != null){
            // get the existing conference
            final MHConf conf = confManager.findOrCreateConfByGroupId(group.getId(), true);
            if (conf != null) {
                final MHISession session = conf.getSession();
                if (session != null) {
                    // check if the foot hold is valid
                    if (!session.isConferenceAllowed()){
                        if(errorCallback != null){
                            errorCallback.onFailure(-4, null);
                        }
                        return null;
                    }
                    // same conference is already joined
                    final IMHConference target = getCurrentConf();
                    if (target != null && target.getGroup() == group) {
                        if(errorCallback != null){
                            errorCallback.onSuccess(null);
                        }
                        // In the already-joined branch the flags are written on the looked-up
                        // conf, while the method returns target from getCurrentConf.
                        conf.setIsMyelfControlMode(confMode == IMHConference.ConfMode.CONTROL);
                        conf.setIsMyelfObservedMode(confMode == IMHConference.ConfMode.OBSERVED);
                        return target;
                    }
                    //noinspection ConstantConditions
                    LinphoneManager.getLc2().terminateAllCalls();
                    this.queryConfIdByGroup(group.getId(), new MHOperationCallback.StringCallback(){
                        @Override
                        public void onSuccess(@Nullable String confId) {
                            super.onSuccess(confId);
                            if (!TextUtils.isEmpty(confId)) {
                                // Sends the conference mode itself to the server instead of a
                                // single observed flag.
                                ConfRequestUtil.joinConfWithMode(confId,confMode, new HttpCallbackX<CreateOrJoinConfSuccessRsp,CreateOrJoinConfFailureRsp>(){
                                    @Override
                                    protected void onSuccess(CreateOrJoinConfSuccessRsp rsp) {
                                        onCreateOrJoinSuccess(conf, rsp, errorCallback);
                                        super.onSuccess(rsp);
                                    }

                                    @Override
                                    public void onFailure(int code, CreateOrJoinConfFailureRsp errorBody) {
                                        confManager.removeConf(conf);
                                        super.onFailure(code, errorBody);
                                        if (errorCallback != null) {
                                            errorCallback.onFailure(code, errorBody != null ? errorBody.msg : "");
                                        }
                                    }
                                });
                            }
                        }
                    });
                    //noinspection ConstantConditions
                    conf.setIsMyelfControlMode(confMode == IMHConference.ConfMode.CONTROL);
                    conf.setIsMyelfObservedMode(confMode == IMHConference.ConfMode.OBSERVED);
                    return conf;
                }
            }
        }
        return null;
    }
    //---------------------------------------------------------------
    //! site participant

    @MainThread
    @Override
    public void setLocalVideoStatus(@Nullable final IMHConference conference, final Boolean streaming, final Boolean audio, @Nullable final MHOperationCallback.JsonCallback callback) {
         // A null conference is ignored. The video level argument is passed as null, so only the
         // streaming and audio states can change.
         MxLog.info2(streaming, audio);
         if (conference != null) {
             setLocalMediaState((MHConf)conference,streaming,audio,null,callback);
         }
    }

    @MainThread
    private void setLocalMediaState(@Nullable MHConf conf, Boolean streaming, Boolean audio, MHQosVideo.LevelEnum videoQos, @Nullable final MHOperationCallback.JsonCallback callback){
        MxLog.debug(streaming, audio, videoQos);
        if (conf != null) {
            final MHMyself myself = conf.getMyselfMember();
            if (myself != null){
                // update local video and audio state
                if (streaming != null) {
                    myself.setStreaming(streaming);
                }
                if (audio != null) {
                    myself.setAudioEnabled(audio);
                    conf.notifyMyselfChanged();
                }
                if (videoQos != null) {
                    myself.setVideoLevel(videoQos);
                }
                if (myself.isInConf()) {
                    ConfRequestUtil.updateVideoStatus(conf, myself, new HttpJsonObjectCallback(callback, true));
                }
            }
        }
    }

    /**
     * set the role of myself in the conference
     */
    @MainThread
    @Override
    public void setLocalRole(IMHConference conference, Boolean userOrAdmin, @Nullable final MHOperationCallback.SimpleCallback callback){
        // true maps to role 1 and false to 0. A member id of zero or less means no server-side
        // member yet, so nothing is set or sent. The local role is changed before the request and
        // is not rolled back on failure.
        MxLog.info2(userOrAdmin);
        if (conference != null) {
            final MHMyself myself = (MHMyself) conference.getMyself();
            if (myself != null && myself.getMemberId() > 0){
                myself.setRole(userOrAdmin ? 1 : 0);
                ConfRequestUtil.updateRole((MHConf) conference,new HttpJsonObjectCallback(callback, true));
            }
        }
    }

    @Override
    public void addMemberToConf(@Nullable boolean isConfer, @Nullable IMHConference conference, @Nullable Set<Long> members,@Nullable final MHOperationCallback.JsonCallback callback){
        ThreadUtil.assertMainThread();
        MxLog.info2(conference, members);
        if (conference != null && members !=null ){
            ConfRequestUtil.addMembers(isConfer,(MHConf) conference,members,new HttpJsonObjectCallback(callback, true){
                @Override
                protected void onSuccess(@Nullable JsonObject json) {
                    super.onSuccess(json);
                }

                @Override
                protected void onFailure(int code, @Nullable JsonObject json) {
                    super.onFailure(code, json);
                }
            });
        }
    }

    @Override
    public void setControlMode(@Nullable IMHConference conference,boolean isControlMode, @Nullable final MHOperationCallback.JsonCallback callback){
        ThreadUtil.assertMainThread();
        MxLog.info2(conference, isControlMode);
        if (conference != null){
            ConfRequestUtil.setControlMode((MHConf) conference, isControlMode, new HttpJsonObjectCallback(callback, true));
        }
    }

    @MainThread
    @Override
    public void applyFloor(@Nullable final IMHConference conference, final boolean applyFloor, @Nullable final MHOperationCallback.JsonCallback callback) {
        ThreadUtil.assertMainThread();
        MxLog.info2(conference);
        if (conference != null){
            ConfRequestUtil.applyFloor((MHConf) conference, applyFloor, new HttpJsonObjectCallback(callback, true));
        }
    }

    @MainThread
    @Override
    public void applyFloorForEdu(@Nullable final IMHConference conference, final boolean applyFloor, @Nullable final MHOperationCallback.JsonCallback callback) {
        ThreadUtil.assertMainThread();
        MxLog.info2(conference);
        if (conference != null){
            ConfRequestUtil.applyEduFloor((MHConf) conference, applyFloor, new HttpJsonObjectCallback(callback, true));
        }
    }

    /**
     * Last set passed to loadStream. The egov stream request, QoS collection and
     * reloadStreamsForMember all read it, and it is cleared when a call connects.
     */
    @NonNull
    private Set<MHStreamDescription> streamDescriptions = new HashSet<>();
    /**
     * Layout and participant list from the last loadStream call; the egov request sends them and
     * skips sending when the list is empty.
     */
    private IMHConference.LayoutType layoutType =null;
    private List<IMHParticipant> lastParticipantList = null;
    /**
     * The sets the server last accepted for the multi-stream and plain requests. A new request is
     * skipped when its set equals the matching one of these.
     */
    private final Set<MHStreamDescription> selectedStreams = new HashSet<>();
    private final Set<MHStreamDescription> lastUnselectedStreams = new HashSet<>();

    @Override
    public void loadStream(@Nullable final IMHConference conference, @Nullable final Set<MHStreamDescription> streamDescriptions,IMHConference.LayoutType layoutType,
                           @Nullable  final List<IMHParticipant> participantList) {
        ThreadUtil.assertMainThread();
        MxLog.info2(conference, streamDescriptions);
        if(conference != null){
            final Set<MHStreamDescription> streams;
            if(streamDescriptions==null){
                streams = new HashSet<>();
            }else{
                // The caller's set object itself is stored, so later changes the caller makes to
                // it are seen by retries and QoS collection.
                streams = streamDescriptions;
            }
            final MHConf conf = (MHConf)conference;
            MHMyself myself = conf.getMyselfMember();
            // Clears my stream selection state before the new one is applied, so streams not in
            // the new set do not stay selected.
            if (myself != null) {
                myself.resetStreamSelection();
            }

            conf.getVideoStreamManager().updateStreams(streams);
            this.streamDescriptions = streams;
            this.layoutType = layoutType;
            this.lastParticipantList = participantList;

            loadStreams(conf, streams, 3);
            boolean hasSelf = false;
            for (MHStreamDescription stream : streams) {
                if (stream.participant.isMyself()) {
                    hasSelf = true;
                    break;
                }
            }
            if (!hasSelf) {
                // no stream of myself is loaded, show the default preview window
                LinphoneManager.getLc2().setPreviewWindow(getPreviewView());
            }
        }
    }

    /**
     * Picks by multiStreamMode. Mode 1 needs a string cache entry for the uid, mode 2 needs the
     * uid in the filter, mode 3 needs both, and any other value allows nothing. Example: in mode
     * 3, a uid in the filter but without a cache entry is not allowed and goes to the plain
     * request.
     */
    private boolean isStreamAllowed(long uid) {
        final boolean hasCache = MHAppRuntimeInfo.hasStringCache(uid);
        final boolean inFilter = MHAppRuntimeInfo.containsId(uid);
        switch ((int) MHSDKPreference.getInstance().multiStreamMode.getValue()) {
            case 1:
                return hasCache;
            case 2:
                return inFilter;
            case 3:
                return inFilter && hasCache;
            default:
                return false;
        }
    }

    /**
     * Static and only ever switched off, by a 404 on a multi-stream request. After that, every
     * stream goes into the plain request for the rest of the process.
     */
    private static boolean multiStreamSupported = true;
    /**
     * Egov conferences ignore the given set and use the stored stream fields through
     * loadStreamWithRetry. Otherwise allowed streams go to the multi-stream request and the rest
     * to the plain one. Each request takes a fresh version from the stream manager and is sent
     * only if its set differs from the last accepted one. Example: A allowed and B not gives multi
     * {A} and plain {B}.
     */
    private void loadStreams(@NonNull final MHConf conference, Set<MHStreamDescription> streamDescriptions, final int retry) {
        if (conference.isEGov()){
            loadStreamWithRetry(conference, retry);
            return;
        }
        final Set<MHStreamDescription> multiStreams = new HashSet<>();
        final Set<MHStreamDescription> singleStreams = new HashSet<>(streamDescriptions);

        // split the stream descriptions into multi-stream (selected) and other (non-selected) ones
        if(multiStreamSupported && ((int)MHSDKPreference.getInstance().multiStreamMode.getValue()) != 0){
            for(MHStreamDescription desc : streamDescriptions) {
                if (isStreamAllowed(desc.participant.getContactId())) {
                    multiStreams.add(desc);
                    singleStreams.remove(desc);
                }
            }
            // check if the selected stream set is the same as the previous one
            if(multiStreams.equals(selectedStreams)){
                MxLog.debug("no change, ignore:", multiStreams);
            }else{
                // send selected request
                sendStreamSelection(conference, true, conference.getVideoStreamManager().nextVersion(true), retry, multiStreams);
            }
        }

        // check if the non-selected stream set is the same as the previous one
        if(singleStreams.equals(lastUnselectedStreams)){
            MxLog.debug("no change, ignore:", singleStreams);
        }else{
            // send non-selected request
            sendStreamSelection(conference, false, conference.getVideoStreamManager().nextVersion(false), retry, singleStreams);
        }
    }

    /**
     * Sends one selection request with its version. A 404 on a multi-stream request turns
     * multi-stream off and reloads the stored set with two attempts. Other failures retry after
     * one second while retry is above 1 and the version is still the newest. Example: retry 3
     * gives at most three sends, and a newer selection stops the retries.
     */
    private void sendStreamSelection(@NonNull final MHConf conference, final boolean selected, final int version, final int retry, @NonNull final Set<MHStreamDescription> streamDescriptions) {
        MxLog.debug(conference, retry, selected, streamDescriptions);

        final HttpJsonObjectCallback request = new HttpJsonObjectCallback(new MHOperationCallback.JsonCallback() {
            @Override
            public void onFailure(int code, @Nullable JsonObject json) {
                if(selected && multiStreamSupported && code == 404){
                    MxLog.warn("server doesn't support, disable");
                    multiStreamSupported = false;
                    loadStreams(conference, ConfService.this.streamDescriptions, 2);
                }else if(retry > 1 && version == conference.getVideoStreamManager().getVersion(selected)){
                    ThreadUtil.runOnMainThreadDelayed(1000L, new Runnable() {
                        @Override
                        public void run() {
                            sendStreamSelection(conference, selected, version, retry-1, streamDescriptions);
                        }
                    });

                }
            }

            @Override
            public void onSuccess(@Nullable JsonObject json) {
                super.onSuccess(json);
                // Only an accepted request updates the remembered set, so a failed request is not
                // treated as sent and an identical later selection will be sent again.
                final Set<MHStreamDescription> lastStreams = selected ? ConfService.this.selectedStreams : lastUnselectedStreams;
                lastStreams.clear();
                lastStreams.addAll(streamDescriptions);
            }
        }, true);
        // Multi-stream selections go through loadStreamsLan, plain ones through loadStreams; both
        // receive the same version and handler.
        if (selected){
            ConfRequestUtil.loadStreamsLan(conference, streamDescriptions, version, request);
        }else {
            ConfRequestUtil.loadStreams(conference, streamDescriptions, version, request);
        }
    }
    /**
     * Egov stream request. It sends the stored descriptions, layout and participant list and
     * applies the mss answer. With no participants it sends nothing. Failures other than 404 retry
     * after a random 2 to 3 seconds while retry is above 1, so retry 3 means up to three sends.
     */
    private void loadStreamWithRetry(@NonNull final MHConf conference, final int retry){
        if (conference.isEGov() && (lastParticipantList == null || lastParticipantList.size() <= 0)){
            MxLog.debug("return conf.isEGov() and lastParticipantList is null or lastParticipantList.size() <= 0");
            return;
        }
        ConfRequestUtil.loadStreamsSavingBw(conference, streamDescriptions, layoutType, lastParticipantList, new HttpJsonObjectCallback(new MHOperationCallback.JsonCallback() {
            @Override
            public void onFailure(int code, @Nullable JsonObject json) {
                super.onFailure(code, json);
                if (code != 404 && retry > 1){
                    ThreadUtil.runOnMainThreadDelayed((long)(2000d + Math.random() * 1000d), new Runnable() {
                        @Override
                        public void run() {
                            loadStreamWithRetry(conference, retry-1);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(@Nullable final JsonObject json) {
                super.onSuccess(json);
                // The answer is applied only while the conference is still egov and the body is
                // present; otherwise it is just logged.
                if (json!=null && conference.isEGov()){
                    applyMssResponse(json, conference);

                }else{
                    MxLog.debug("loadStreamUntil response is null");
                }
            }
        },true));
    }

    /**
     * Parses the mss answer of an egov conference. A non-OK ret schedules a new round with three
     * attempts after two seconds. An OK ret records my multicast label and switches off NACK. It
     * then either marks this node as root, or as a leaf pointed at the root's RTP address and its
     * parent. Finally it applies the member stream selections.
     */
    private void applyMssResponse(@NonNull JsonObject json, @NonNull final MHConf conference){
        if (conference.isEGov()) {
            ConfParentMssBean confParentMssBean = GsonUtil.getGson().fromJson(json, ConfParentMssBean.class);
            if (confParentMssBean != null && confParentMssBean.mssData != null) {
                if (confParentMssBean.getRet() == ConfParentMssBean.ConfMssRetCode.MSG_OK.getValue()) {
                    ConfParentMssBean.MssData.Root root = confParentMssBean.mssData.getRoot();
                    // Filled from the stored description that belongs to myself. Each match
                    // replaces the label, level and member id and hands the object to the
                    // conference through setMyselfLabel.
                    MyselfMulticast multicast  = new MyselfMulticast();
                    if (streamDescriptions != null) {
                        for (MHStreamDescription description : streamDescriptions) {
                            IMHVideoStream videoStream =  description.participant.getVideoStream(description.level);
                            // 保存上一次的广播信息
                            if (videoStream != null && description.participant != null && description.participant.isMyself()) {
                                multicast.label = videoStream.getLabel();
                                multicast.level = description.getLevel().getValue();
                                multicast.mid = description.participant.getMemberId();
                                conference.setMyselfLabel(multicast);
                            }
                        }
                    }

                    try{
                        LinphoneCore lc = LinphoneManager.getLc();
                        if(lc != null) {
                            // NACK is switched off on the core for egov conferences. Any exception
                            // from the core here is printed and the rest of the answer is still
                            // applied.
                            lc.enableNack(false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    if (ConfParentMssBean.ConfMssSchema.MSG_ROOT.getValue().equals(confParentMssBean.getMssData().schema)) {
                        conference.setConfMyselfCharacter(ConfParentMssBean.ConfMssSchema.MSG_ROOT.getValue());
                    } else {
                        if (root != null){
                            try {
                                LinphoneCore lc = LinphoneManager.getLc();
                                if(lc != null) {
                                    LinphoneCall call = lc.getCurrentCall();
                                    // The root's RTP port comes as a string. A value that is not a
                                    // number throws NumberFormatException, which the surrounding
                                    // catch prints, and the remote address stays unchanged.
                                    if (call != null && !StringUtil.isEmpty(root.getRtpPort())) {
                                        call.setRemoteAddr(root.getRtpIP(), Integer.valueOf(root.getRtpPort()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        conference.setConfMyselfCharacter(ConfParentMssBean.ConfMssSchema.MSG_LEAF.getValue());
                        if (confParentMssBean.mssData !=null){
                            ConfParentMssBean.MssData.Parent parent = confParentMssBean.mssData.getParent();
                            if (parent !=null){
                                conference.setConfNodeUid(parent.getUid());
                            }
                            // only apply a newer global mss version
                            if (confParentMssBean.getMssData().getVersion() >conference.getGlobalMssVersion()){
                                conference.setGlobalMssVersion((long) confParentMssBean.getMssData().getVersion());
                                if (confParentMssBean.mssData.getMss()!=null){
                                    conference.applyParentMss(confParentMssBean.mssData);
                                }
                            }else {
                                MxLog.info2("return because mss version:"+confParentMssBean.getMssData().getVersion(),"conf.getGlobalMssVersion():"+conference.getGlobalMssVersion());
                            }
                        }
                    }
                    // The children list is replaced only when the answer carries a non-empty one,
                    // so an empty list keeps the previous children.
                    if (confParentMssBean.mssData.getChildrenList()!=null && confParentMssBean.mssData.getChildrenList().size()>0){
                        conference.setConfChildrenList(confParentMssBean.mssData.getChildrenList());
                    }
                    IMHMyself myself = conference.getMyselfMember();
                    if (confParentMssBean.mssData != null) {
                        List<ConfParentMssBean.MssData.MemberMss> data = confParentMssBean.mssData.getMss();
                        if (conference.isEGov() && data != null) {
                            int quality = 0;
                            // All selections are cleared first, so members missing from this
                            // answer end up unselected. Entries with a negative label are not
                            // selected but can still count toward my quality.
                            conference.getVideoStreamManager().clearSelections();
                            for (ConfParentMssBean.MssData.MemberMss m : data) {
                                if(m.label >= 0) {
                                    conference.getVideoStreamManager().select(m.selected, m.label);
                                }
                                if (myself != null && myself.getMemberId() == m.selected) {
                                    // quality ORs together the levels of every entry that selects
                                    // my member id. Example: entries with levels 1 and 4 for me
                                    // give quality 5, which is passed with the answer's version to
                                    // onVideoStateChanged.
                                    quality |= m.level;
                                    // 保存上一次的广播信息
                                    multicast.label = m.label;
                                    multicast.level = m.level;
                                    multicast.mid = m.selected;
                                }
                            }
                            conference.onVideoStateChanged(confParentMssBean.mssData.version, quality);
                        }
                    }

                }else{
                    ThreadUtil.runOnMainThreadDelayed(2000L, new Runnable() {
                        @Override
                        public void run() {
                            loadStreamWithRetry(conference, 3);
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks for the initial conference info, then checks whether myself is already in the
     * conference. If not, and retry is above 1, it tries again after one second. The check runs
     * right after sending, so it reflects answers that have already arrived. Connected passes 5,
     * which means up to five requests about a second apart.
     */
    private void queryMyselfInConf(@NonNull final MHConf conference, final int retry){
        MxLog.debug(conference, "queryMyselfInConfSuccess", retry);
        conference.requestInitialInfo();
        if(retry > 1 && (conference.getMyselfMember()==null || !conference.getMyselfMember().isInConf())) {
            ThreadUtil.runOnMainThreadDelayed(1000L, new Runnable() {
                @Override
                public void run() {
                    queryMyselfInConf(conference, retry - 1);
                }
            });

        }
    }

    /**
     * Reloads all stored streams with two attempts, but only when the member exists and at least
     * one stored description belongs to it. The break keeps it to one reload even if the member
     * has several streams.
     */
    void reloadStreamsForMember(@NonNull MHConf conference, int memberId) {
        final MHConfMember member = conference.getMemberById(memberId);
        if(member != null) {
            for(MHStreamDescription desc:streamDescriptions) {
                if(desc.participant != null && desc.participant.getMemberId() == memberId) {
                    loadStreams(conference, streamDescriptions, 2);
                    break;
                }
            }
        }
    }

    @MainThread
    @Override
    public void muteConfMember(@Nullable final IMHConference conference, @Nullable final IMHParticipant member, final boolean mute, @Nullable final MHOperationCallback.JsonCallback callback) {
        // The main-thread assertion runs only when both arguments are present; null arguments
        // return silently without invoking the callback.
        MxLog.info2(conference, member, mute);
        if (conference != null && member != null) {
            ThreadUtil.assertMainThread();
            ConfRequestUtil.muteMember((MHConf) conference, member,mute, new HttpJsonObjectCallback(callback, true));
        }
    }

    /**
     * assign a take attendance event
     */
    @MainThread
    @Override
    public void takeAttendance(IMHConference conference,@Nullable final IMHParticipant member,@Nullable final MHOperationCallback.SimpleCallback callback){
        // The member may be null and is passed to the request unchanged; only a null conference
        // stops the request.
        MxLog.info2(conference, member);
        if (conference != null){
            ThreadUtil.assertMainThread();
            ConfRequestUtil.takeAttendance((MHConf) conference, member, new HttpCallback0(callback));
        }
    }

    @MainThread
    @Override
    public void muteAllExceptConfMember(@Nullable final IMHConference conference, @Nullable final IMHParticipant member, @Nullable final MHOperationCallback.JsonCallback callback) {
        // Sends one request muting every participant except the given one; null arguments send
        // nothing.
        MxLog.info2(conference, member);
        if (conference != null && member != null){
            ThreadUtil.assertMainThread();
            ConfRequestUtil.muteOthers((MHConf) conference, member, new HttpJsonObjectCallback(callback, true));
        }
    }

    @MainThread
    @Override
    public void callConfMember(@Nullable final IMHConference conference, @Nullable final Collection<IMHParticipant> members, @Nullable final MHOperationCallback.JsonCallback callback) {
        MxLog.info2(conference, members);
        if (conference != null && members != null){
            ThreadUtil.assertMainThread();
            for (IMHParticipant confMember : members) {
                if (confMember instanceof MHConfMember) {
                    ((MHConfMember)confMember).setInviting(true);
                }
            }
            ConfRequestUtil.callMembers((MHConf) conference, members, new HttpJsonObjectCallback(callback, true){
                @Override
                protected void onFailure(int code, @Nullable JsonObject json) {
                    super.onFailure(code, json);
                    for (IMHParticipant confMember : members) {
                        if (confMember != null && !confMember.isMyself()) {
                            ((MHConfMember)confMember).setInviting(false);
                        }
                    }
                }
            });
        }
    }

    @MainThread
    @Override
    public void callConfMember(@Nullable final IMHConference conference, @Nullable final IMHParticipant member, @Nullable final MHOperationCallback.JsonCallback callback) {
        // A single member is wrapped into a one-element set; a null member becomes a set holding
        // null, which the loops above skip.
        MxLog.info2(conference, member);
        final HashSet<IMHParticipant> members = new HashSet<>();
        members.add(member);
        callConfMember(conference, members, callback);
    }

    @MainThread
    @Override
    public void callAll(IMHConference conference, boolean all, @Nullable MHOperationCallback.SimpleCallback callback) {
        MxLog.info2(conference);
        if (conference != null){
            ThreadUtil.assertMainThread();
            final MHConf conf = (MHConf) conference;
            for (MHConfMember confMember : conf.getMemberSet()) {
                confMember.setInviting(true);
            }
            ConfRequestUtil.callAll(conf,all, new HttpCallback0(callback){
                @Override
                protected void notifyFailure(int code) {
                    for (MHConfMember confMember : conf.getMemberSet()) {
                        confMember.setInviting(false);
                    }
                    super.notifyFailure(code);
                }
            });
        }
    }

    /**
     * Keeps myself, every member whose id appears in the conference's video member ids, and every
     * member in the latest list, compared with equals. All others are removed. Example: with video
     * ids {3} and latest [member 5], member 7 is removed, while 3 and 5 stay.
     */
    private void removeStaleParticipants(MHConf conf, List<IMHParticipant> latest) {
        Set<Integer> mids = conf.collectVideoMemberIds();
        for (MHConfMember member : conf.getMemberSet()) {
            int mid = member.getMemberId();
            if (member.isMyself() || mids.contains(mid) || latest.contains(member)) {
                continue;
            }
            conf.removeMember(member);
        }
    }

    @Override
    public void queryParticipants(IMHConference conference, int first, int last, long[] stats, long[] flags, boolean needClear, MHOperationCallback<QueryParticipantsResult, Types.Ignored> resultCallback){
        MxLog.info2(conference, first, last);
        final MHConf conf = (MHConf) conference;
        ConfRequestUtil.getMembersInRange(conf, first, last, stats, flags, new HttpCallback1<RequestMembersInRange.SuccessRsp>(){

            // The members are updated here, on the service thread like the pushes; the caller
            // (the conference screens, which set their member views) is told on the main thread.
            @Override
            protected void notifyFailure(int code) {
                super.notifyFailure(code);
                if(resultCallback!=null){
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.onFailure(code, null);
                        }
                    });
                }
            }

            @Override
            protected void onSuccess(RequestMembersInRange.SuccessRsp rsp) {
                List<IMHParticipant> members = conf.updateMembersFromRange(rsp,false);
                if (needClear){
                    removeStaleParticipants(conf, members);
                }
                subscribeUntilSuccess(conf, 3);
                super.onSuccess(rsp);
                if(resultCallback != null){
                    final QueryParticipantsResult result = new QueryParticipantsResult();
                    result.totalCount = rsp.total;
                    result.participants = members;
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.onSuccess(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void queryPollParticipants(IMHConference conference, int size, long[] stats, long[] flags, boolean needClear, MHOperationCallback<List<IMHParticipant>, Types.Ignored> resultCallback) {
        final MHConf conf = (MHConf) conference;
        ConfRequestUtil.getMembersForPoll(conf, size, stats, flags, new HttpCallback1<RequestMembersForPoll.SuccessRsp>(){

            @Override
            protected void notifyFailure(int code) {
                super.notifyFailure(code);
                if(resultCallback!=null){
                    resultCallback.onFailure(code, null);
                }
            }

            @Override
            protected void onSuccess(RequestMembersForPoll.SuccessRsp rsp) {
                List<IMHParticipant> members = conf.updateMembersFromRange(rsp,false);

                conf.setNextSeq(rsp.nextseq);
                if (needClear){
                    MxLog.debug("clear other");
                    removeStaleParticipants(conf, members);
                }
                subscribeUntilSuccess(conf, 3);

                super.onSuccess(rsp);
                if(resultCallback != null){
                    resultCallback.onSuccess(members);
                }
            }
        });
    }

    @Override
    public void queryParticipantsByUid(IMHConference registeredConf, final List<MHIContact> contacts, final boolean needClear, MHOperationCallback<List<IMHParticipant>, Types.Ignored> resultCallback) {
        if (registeredConf == null || contacts == null || contacts.size() == 0) {
            if(resultCallback != null) {
                resultCallback.onFailure(-4, null);
            }
            return;
        }

        final MHConf conf = (MHConf) registeredConf;
        ConfRequestUtil.getMembersByContacts(conf, contacts, new HttpJsonObjectCallback(false){

            @Override
            protected void onSuccess(JsonObject json){
                final JsonArray membersJs = (json != null && json.isJsonObject() && json.getAsJsonObject().has("members"))
                        ? json.getAsJsonObject().get("members").getAsJsonArray() : null;
                List<IMHParticipant> members = conf.updateMembersFromJson(membersJs, false);

                if (needClear) {
                    removeStaleParticipants(conf, members);
                }
                subscribeUntilSuccess(conf, 3);

                super.onSuccess(json);
                if(resultCallback != null){
                    resultCallback.onSuccess(members);
                }
            }

            @Override
            protected void onFailure(int code, @Nullable JsonObject json) {
                super.onFailure(code, json);
                if(resultCallback!=null){
                    resultCallback.onFailure(code, null);
                }
            }
        });
    }


    @Override
    public void refreshFilterCountOfInConf(IMHConference registeredConf, long[] flags, MHOperationCallback<Integer, Types.Ignored> resultCallback) {
        if (registeredConf == null || flags == null || flags.length == 0) {
            if(resultCallback != null) {
                resultCallback.onFailure(-4, null);
            }
            return;
        }

        final MHConf conf = (MHConf) registeredConf;
        ConfRequestUtil.countInConf(conf, flags,new HttpCallback1<RequestCountOfInConf.SuccessRsp>(){
            @Override
            protected void onSuccess(RequestCountOfInConf.SuccessRsp value) {
                super.onSuccess(value);
                if (resultCallback !=null){
                    resultCallback.onSuccess((int)value.count);
                }
            }

            @Override
            protected void notifyFailure(int code) {
                super.notifyFailure(code);
                if (resultCallback !=null){
                    resultCallback.onFailure(code,null);
                }
            }
        });
    }


    @Override
    public void queryParticipantsForPatrol(@NonNull IMHConference conference, String domain, int pageNum, int pageSize, boolean needClear, long[] stats, long[] flags, MHOperationCallback<PatrolInfo, Types.Ignored> resultCallback) {
        if (conference == null) {
            if(resultCallback != null){
                resultCallback.onFailure(-4, null);
            }
            return;
        }
        final MHConf conf = (MHConf) conference;
        ConfRequestUtil.getPatrolInfos(conference, domain, pageNum, pageSize, stats, flags, new HttpCallback1<RequestPatrolInfos.SuccessRsp>(){

            @Override
            protected void notifyFailure(int code) {
                super.notifyFailure(code);
                if(resultCallback!=null){
                    resultCallback.onFailure(code, null);
                }
            }

            @Override
            protected void onSuccess(RequestPatrolInfos.SuccessRsp rsp) {
                List<Integer> xaxisList = new ArrayList<>();

                int length = rsp.length;
                int progress = rsp.progress;
                Map<String, Double> nameRanks = rsp.nameRanks;
                if (nameRanks != null) {
                    for (Map.Entry<String, Double> entry : nameRanks.entrySet()) {
                        try {
                            final double doubleValue = entry.getValue();
                            xaxisList.add((int) doubleValue);
                        } catch(NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(xaxisList);
                }

                List<IMHParticipant> members = conf.updateMembersFromPatrol(rsp,false);
                if (needClear){
                    removeStaleParticipants(conf, members);
                }
                subscribeUntilSuccess(conf, 3);


                super.onSuccess(rsp);
                if(resultCallback != null){
                    PatrolInfo info = new PatrolInfo(members, xaxisList, length, progress);
                    resultCallback.onSuccess(info);
                    MxLog.info2("patrolInfo===" + info);

                }
            }
        });
    }

    @Override
    public void setMySelfConfStateToPPT(@NonNull IMHConference conference, boolean isPPTState, MHOperationCallback<Object, Types.Ignored> callback) {
        // Starts with retry 3; setPptState retries while retry is at least 1, so up to four
        // requests are sent.
        int retry =3;
        setPptState(conference, isPPTState, retry, callback);
    }
    /**
     * There is no delay between retries. The caller's callback gets the success, or the failure
     * once no retry is left.
     */
    private void setPptState(@NonNull final IMHConference conference, final boolean isPPTState, final int retry, final MHOperationCallback<Object, Types.Ignored> pptCallback){
        // A null conference reports -4. Each failure calls itself again at once with retry minus
        // one, so retry 3 means attempts at 3, 2, 1 and 0.
        if (conference == null) {
            if(pptCallback != null){
                pptCallback.onFailure(-4, null);
            }
            return;
        }
        ConfRequestUtil.setPptState((MHConf) conference,isPPTState,new HttpCallback1<RequestSetToPPTState.SuccessRsp>(){

            @Override
            protected void onSuccess(@Nullable RequestSetToPPTState.SuccessRsp value) {
                super.onSuccess(value);
                if (pptCallback != null) {
                    pptCallback.onSuccess(value);
                }
            }

            @Override
            protected void notifyFailure(int code) {
                super.notifyFailure(code);
                if (retry >= 1){
                    setPptState(conference, isPPTState, retry - 1, pptCallback);
                } else if (pptCallback != null) {
                    pptCallback.onFailure(code, null);
                }
            }
        });
    }

    //! site-unique members

    /** retry if failed */
    @MainThread
    @Override
    public void subscribeUntilSuccess(@NonNull final MHConf conference, final int retry) {
        // Subscribes to the union of the video member ids and every member id. Since both go into
        // one Set, an id in both is sent once. Failures retry after one second while retry is
        // above 1. No caller callback exists, so the only visible effect is the member update.
        MxLog.debug(conference, retry);
        Set<Integer> mids = conference.collectVideoMemberIds();
        for (MHConfMember member : conference.getMemberSet()) {
            mids.add(member.getMemberId());
        }
        ConfRequestUtil.subscribeMembers(conference, mids, new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject json) {
                if (json != null) {
                    // The members sit in a nested object: members.members holds the array; a
                    // missing inner object leaves the conference unchanged.
                    final JsonObject jsonObject = json.getAsJsonObject("members");
                    if (jsonObject != null) {
                        JsonArray usersJson = jsonObject.getAsJsonArray("members");
                        conference.updateMembersFromJson(usersJson, false);
                    }
                }
            }

            @Override
            protected void onFailure(int errorCode, @Nullable JsonObject json) {
                if (retry > 1) {
                    ThreadUtil.runOnMainThreadDelayed(1000L, new Runnable() {
                        @Override
                        public void run() {
                            subscribeUntilSuccess(conference, retry-1);
                        }
                    });
                }
            }
        });
    }

    @MainThread
    @Override
    public void hangupConfMember(@Nullable final IMHConference conference, @Nullable final Collection<IMHParticipant> members, @Nullable final MHOperationCallback.JsonCallback callback) {
        // Null arguments return at once; the main-thread assertion only covers calls that actually
        // send the hangup request.
        MxLog.info2(conference, members);
        if (conference != null && members !=null ){
            ThreadUtil.assertMainThread();
            ConfRequestUtil.hangupMembers((MHConf)conference, members, new HttpJsonObjectCallback(callback, true));
        }
    }

    //---------------------------------------------------------------
    //! call sequence
    private boolean isMicMutedCached(){
        if (micMutedOverride == null) {
            micMutedOverride = queryMicMuted();
        }
        return micMutedOverride;
    }
    /**
     * Static and set only by muteMic or the first lazy read, so the user's mute choice outlives
     * any single call.
     */
    private static Boolean micMutedOverride = null;
    /**
     * Last mute state known from the core. muteChange overwrites it, and it is reset to null when
     * a call starts so the next query reads the core again.
     */
    private Boolean micMuted = null;
    /**
     * With no core it returns false without caching, so a later call once the core exists still
     * reads the real state.
     */
    boolean queryMicMuted(){
        if (micMuted == null){
            final LinphoneCore lc = LinphoneManager.getLc();
            if (lc == null){
                return false;
            }
            micMuted = lc.isMicMuted();
        }
        return micMuted;
    }
    @Override
    public boolean isMicMuted() {
        return isMicMutedCached();
    }

    @Override
    public void muteMic(boolean on) {
        MxLog.info2(on);
        micMutedOverride = on;
        applyMuteState();
    }

    /**
     * The core microphone is muted when either the local choice or the server's mute flag on
     * myself says so. Example: local unmuted but muted by the server still mutes the core.
     */
    void applyMuteState(){
        //noinspection ConstantConditions
        final MHConf conf = getCurrentConf();
        final boolean memberMute = conf != null
                && conf.getMyselfMember() != null
                && conf.getMyselfMember().isMute();

        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.muteMic(isMicMutedCached() || memberMute);
        }
    }

    @MainThread
    @Override
    public void answer() {
        // Accepts the core's current call with default parameters and video always switched on;
        // without a current call nothing happens.
        ThreadUtil.assertMainThread();
        MxLog.info2();

        LinphoneCore core  = LinphoneManager.getLc();
        if (core != null) {
            LinphoneCall call  = core.getCurrentCall();
            if (call != null) {
                LinphoneCallParams params = core.createDefaultCallParameters();
                params.setVideoEnabled(true);
                LinphoneManager.getInstance().acceptCallWithParams(call, params);
            }
        }

    }

    @MainThread
    @Override
    public void decline(@Nullable IMHConference conference, boolean withBusy) {
        // The CALLEE_REJECT cause is recorded only while the call is still ringing in; logConfChat
        // later uses it as the release cause for a peer-to-peer conference.
        ThreadUtil.assertMainThread();
        MxLog.info2();

        final MHConf conf = (MHConf) conference;
        if (conf != null) {
            if (conf.getCallState() == LinphoneCall.State.IncomingReceived) {
                conf.setReleaseCause(IMHConference.ReleaseCause.CALLEE_REJECT);
            }
            declineCallWithReason(conf,withBusy);
        }
    }


    @Override
    public boolean isInConf(){
        LinphoneCore lc = LinphoneManager.getLc();
        return lc == null || lc.getCallsNb() > 0;
    }

    //---------------------------------------------------------------

    private boolean doNotDisturb = false;
    @Override
    public boolean isDoNotDisturb(){
        return doNotDisturb;
    }

    @Override
    public void setDoNotDisturb(boolean dnd){
        doNotDisturb = dnd;
    }


    /**
     * Decode errors are ignored. A mute change updates micMuted and is passed to every watcher; an
     * exception from one watcher is logged and the rest are still notified.
     */
    private final StatusListener statusListener = new StatusListener(){
        @Override
        public void onDecodeError(int id, String callid) {

        }
        @Override
        public void muteChange(boolean ismute) {
            ConfService.this.micMuted = ismute;
            for(IMHConferenceService.Watcher watcher:copyWatchers()){
                try {
                    watcher.onMicMuted(ismute);
                }catch (Exception e){
                    MxLog.info2(null, e);
                }
            }
        }
    };

    @AnyThread
    @Override
    public void onCallStateChanged(@NonNull final LinphoneCall call, @NonNull final LinphoneCall.State state, @Nullable final String message) {
        ThreadUtil.runOnServiceThread(new Runnable(){
            @Override
            public void run() {
                MxLog.debug("confservice: " + call.getRemoteAddress(), state);

                MHConf conf = getConfByCall(call);
                if (conf == null && state == LinphoneCall.State.IncomingReceived) {
                    conf = ConfManager.getInstance().bindCall(call);
                }
                if (conf != null) {
                    conf.onCallStateChanged(state);
                    if (state == LinphoneCall.State.OutgoingInit) {
                        micMuted = null;
                    } else if (state == LinphoneCall.State.IncomingReceived) {
                        micMuted = null;

                        // Incoming calls go through do-not-disturb and watcher notification only
                        // after the conference has a bound call.
                        handleIncomingConf(call, conf);
                    } else if (state == LinphoneCall.State.Connected) {
                        // In control or observed mode the microphone is muted locally and through
                        // the platform AudioManager, which is put into communication mode first.
                        if (conf.getMyselfMember() != null
                                && (conf.isMySelfControlMode() || conf.isMySelfObservedMode())) {
                            MxLog.debug("control mode create or join conf, mute.");
                            muteMic(true);
                            AudioManager audioManager = (AudioManager) MHAppRuntimeInfo.getApplication().getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager != null) {
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                audioManager.setMicrophoneMute(true);
                            }
                        }
                        queryMyselfInConf(conf, 5);
                        VoiceAi.getImpl().setCallback(voiceAiCallback);
                        // The remembered stream sets are emptied on connect, so the first
                        // loadStream of the new call compares against empty sets. Example: an
                        // empty multi-stream set then counts as unchanged and is not sent.
                        streamDescriptions.clear();
                        selectedStreams.clear();
                        lastUnselectedStreams.clear();
                    } else if (state == LinphoneCall.State.StreamsRunning) {
                        AudioManager audioManager = (AudioManager) MHAppRuntimeInfo.getApplication().getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.setSpeakerphoneOn(true);
                        }

                        // The mute watcher is attached to myself here and keeps the voice
                        // buffering in step with later mute changes; the buffering starts or stops
                        // now from the current mute flag.
                        MHMyself myself = conf.getMyselfMember();
                        if (myself != null) {
                            myself.addParticipantWatcher(participantWatcher);

                            // VoiceAi start
                            if (myself.isMute()) {
                                VoiceAi.getImpl().stopBuffering(call);
                            } else {
                                VoiceAi.getImpl().startBuffering(call);
                            }
                        }


                        // For that device model, when not a deputy, HDMI audio is unmuted on the
                        // core and muted locally.
                        if (MHAppRuntimeInfo.isModelM4S() && !MHAppRuntimeInfo.isDeputy()) {
                            LinphoneManager.getLc2().muteHdmiAudio(false);
                            LinphoneManager.getLc2().muteHdmiAudioLocal(true);
                        }
                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
                        // The conference is first marked not started through the same bean path
                        // the server state uses, and only then removed from ConfManager.
                        final ConfBean bean = new ConfBean();
                        bean.setStarted(Boolean.FALSE);
                        confManager.applyConfBean(conf, bean);
                        confManager.removeConf(conf);

                        // VoiceAi callEnd
                        VoiceAi.getImpl().stopBuffering(call);
                    } else if (state == LinphoneCall.State.Pausing) {
                        // Pausing drops my video level to NONE and resuming restores GOOD;
                        // setLocalMediaState reports either one to the server only while myself is
                        // in the conference.
                        setLocalMediaState(conf,null,null, MHQosVideo.LevelEnum.NONE,null);
                    } else if (state == LinphoneCall.State.Resuming) {
                        setLocalMediaState(conf,null,null, MHQosVideo.LevelEnum.GOOD,null);
                    }
                    // a deputy device mutes the microphone once connected
                    if (MHAppRuntimeInfo.isDeputy() && state == LinphoneCall.State.Connected) {
                        muteMic(true);
                    }

                    // Chat log entries are written on connect, end and error, unless the
                    // conference is flagged to skip them.
                    if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                        if (!conf.isIgnoreChatLog()){
                            logConfChat(call, state, conf);
                        }
                    }
                }
            }
        });
    }

    /**
     * Connected opens or reuses the log entry for the call. End or error records it with a cause:
     * peer-to-peer conferences use the cause stored on the conference, such as CALLEE_REJECT set
     * by decline, while others take it from the call.
     */
    private void logConfChat(@NonNull LinphoneCall call, @NonNull LinphoneCall.State state, @NonNull MHConf conf) {
        long inviter = conf.getInviterIdOrMyUid();
        if (state == LinphoneCall.State.Connected) {
            ConfChatLog.getOrCreateLog(conf.getSession(), inviter, call, conf.isVideoConference());
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error){
            IMHConference.ReleaseCause cause;
            if(conf.isTypeP2p()){
                cause = conf.getReleaseCause();
            }else{
                cause = ConfChatLog.getReleaseCause(call);
            }
            ConfChatLog.recordLog(conf.getSession(), inviter, call, conf.isVideoConference(),cause);
        }
    }

    /**
     * With do-not-disturb on, the call is declined as busy and watchers hear nothing. Otherwise
     * the group part of the conference info is refreshed and every watcher is told about the new
     * incoming conference.
     */
    private void handleIncomingConf(LinphoneCall call, @NonNull MHConf conf) {
        if (ConfService.getInstance().isDoNotDisturb()) {
            MxLog.warn("dnd is set, decline.");
            decline(conf, true);
        } else {
            // refresh the conference info
            requestConfInfo(conf.getId(), true, false, false, false, null);

            // notify all the watchers
            for (final Watcher watcher : copyWatchers()) {
                try {
                    watcher.onNewIncomingConference(conf);
                } catch (Exception e) {
                    MxLog.info2(null, e);
                }
            }
        }
    }

    void handleCalleeBusy(@NonNull MHConf conf) {
        // Records a CALLEE_BUSY log with no call attached, then fetches the group info to pick up
        // the op number.
        final long senderId = conf.getInviterIdOrMyUid();
        final IMHConference.ReleaseCause cause = IMHConference.ReleaseCause.CALLEE_BUSY;
        ConfChatLog.recordLog(conf.getSession(), senderId, null, conf.isVideoConference(), cause);

        requestConfInfo(conf.getId(), true, false, false, false, new MHOperationCallback.JsonCallback(){
            @Override
            public void onSuccess(@Nullable JsonObject json) {
                // A null or malformed body throws inside the try and is printed, so the missed
                // notification still goes out below.
                try {
                    JsonElement ginfoData = json.get("ginfo");
                    if (ginfoData != null && ginfoData.getAsJsonObject().get("opNumber") != null) {
                        String opNumber = ginfoData.getAsJsonObject().get("opNumber").getAsString();
                        conf.setOpNumber(opNumber);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Watchers are notified on both success and failure, so a busy callee is always
                // reported once the info request completes.
                notifyMissedIncomingConf(conf);
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject errorBody) {
                notifyMissedIncomingConf(conf);
            }
        });

    }

    private void notifyMissedIncomingConf(@NonNull MHConf conf) {
        // notify all the watchers
        for (final Watcher watcher : copyWatchers()) {
            try {
                watcher.onMissedIncomingConference(conf);
            } catch (Exception e) {
                MxLog.info2(null, e);
            }
        }
    }

    @Override
    public void exitConf(@Nullable final IMHConference conference){
        MxLog.info2(conference);
        if (conference == null) {
            LinphoneManager.getLc2().terminateAllCalls();
        } else {
            ThreadUtil.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    final MHConf conf = (MHConf) conference;
                    MHMyself self = conf.getMyselfMember();
                    if(self != null) {
                        self.setCause("NORMAL_CLEARING");
                    }
                    terminateCall(conf);
                }
            });
        }
    }

    @Override
    public void timeoutContinue(@NonNull IMHConference conference, MHOperationCallback.JsonCallback callback) {
        MxLog.info2(conference);

        ThreadUtil.assertMainThread();
        // Passes 120 to the continue request. On success the conference's timeout warning is
        // cleared before the base handling and the caller's callback.
        ConfRequestUtil.timeoutContinue((MHConf)conference, 120, new HttpJsonObjectCallback(callback, true) {
            @Override
            protected void onSuccess(JsonObject json) {
                ((MHConf)conference).setTimeoutWarning(false);
                super.onSuccess(json);
            }
        });
    }

    //---------------------------------------------------------------
    //! local preview
    private WeakReference<SurfaceView> previewView = null;
    SurfaceView getPreviewView(){
        return previewView == null ? null : previewView.get();
    }

    @Override
    public void setDefaultPreviewWindow(SurfaceView view) {
        MxLog.debug(view);

        // The surface callback moves from the old view to the new one, so only the current preview
        // view triggers surfaceCreated handling.
        final SurfaceView old = getPreviewView();
        if(old != null){
            old.getHolder().removeCallback(previewCallback);
        }

        //noinspection ConstantConditions
        if(view == null){
            previewView = null;
        }else{
            previewView = new WeakReference<>(view);
            view.getHolder().addCallback(previewCallback);
        }
    }

    // force to set my preview window
    private SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback(){
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            final LinphoneCore lc = LinphoneManager.getLc();
            if (lc != null) {
                final SurfaceView target = getPreviewView();
                //noinspection ConstantConditions
                if (lc.getPreviewWindow() == target) {
                    lc.setPreviewWindow(target);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    //---------------------------------------------------------------
    //! events
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneCoreImpl.MessageEventLocalWinAreaUpdated event) {
        // Each handler below receives events on the posting thread and moves the work to the
        // service thread used for call-state changes.
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                applyLocalWinArea(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoStreamReceived event) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                applyVideoStreamReceived(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventEncoderLevelChanged event) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                applyEncoderLevel(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoSizeChanged event) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                applyVideoSizeChanged(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventReselectVideoStream event) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                reselectVideoStream(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(@NonNull final LinphoneManager.MessageEventQosNotify event) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                // The loss rates are always applied. Only when the QoS upload preference is on is
                // the same data copied into an upload event and collected.
                applyQosNotify(event);
                if ((boolean)MHLinphonePreference.getInstance().IS_UPLOAD_QOS.getValue()) {
                    handleQosUpload(new LinphoneManager.MessageEventUpdateQosNotify(event.call,event.issend,event.type,event.label
                            ,event.level,event.memberid, event.loserate));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVoiceNotify event){
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                feedVoiceData(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventTickerNotify event){
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                applyTickerNotify(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MHPushConnectionInfo.Status status){
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                // When the push connection comes back, the current conference is refreshed if
                // myself is still in it; other statuses are ignored.
                if (status == MHPushConnectionInfo.Status.CONNECTED) {
                    final MHConf conf = getCurrentConf();
                    if (conf != null && conf.getMyselfMember() != null && conf.getMyselfMember().isInConf()) {
                        refreshConf(conf, null);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MHILoginService.MessageEventLoginStatus event){
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                MHILoginService.LoginStatus status = MHCore.getInstance().getLoginService().getLoginStatus();
                // Logging out, or being logged in on another device, exits the current conference
                // through exitConf.
                if(status == MHILoginService.LoginStatus.LOGGED_OUT || status == MHILoginService.LoginStatus.LOGGED_ON_OTHER_DEVICE){
                    final MHConf conf = getCurrentConf();
                    if(conf != null) {
                        exitConf(conf);
                    }
                }
            }
        });
    }

    /**
     * Elapsed-realtime of the last login success, used to damp the retry event. The retry event is
     * posted five seconds later only if the previous success was more than five seconds ago.
     * Example: successes at 10 s and 13 s post once, and each success resets the timestamp.
     */
    private long lastLoginTime;
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MHILoginService.MessageEventLoginSucced event){
        MxLog.info2("MessageEventLoginSucced---");
        if (SystemClock.elapsedRealtime() - lastLoginTime > 5_000){
            ThreadUtil.runOnMainThreadDelayed(5_000, new Runnable() {
                @Override
                public void run() {
                    MHCore.getInstance().getEventBus().post(new IMHConferenceService.MessageTryAgainJoinConferenceEvent());
                }
            });
        }
        lastLoginTime = SystemClock.elapsedRealtime();
    }


    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoPlayError4Camera videoPlayError4Camera) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                final MHConf conf = getConfByCall(videoPlayError4Camera.call);
                if (conf != null){
                    final MHMyself myself = conf.getMyselfMember();
                    if (myself != null) {
                        if (videoPlayError4Camera.errorCode == 1 || videoPlayError4Camera.errorCode == 2) {
                            myself.setCameraOccupied(videoPlayError4Camera.occurs);
                        }
                        if (myself.isInConf()) {
                            ConfRequestUtil.updateVideoStatus(conf, myself, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards the local window area to the current conference's stream manager; without a current
     * conference the event is dropped.
     */
    private void applyLocalWinArea(@NonNull LinphoneCoreImpl.MessageEventLocalWinAreaUpdated event) {
        //noinspection ConstantConditions
        MHConf conf = getCurrentConf();
        if (conf != null) {
            conf.getVideoStreamManager().onLocalWinAreaUpdated(conf, event.rect);
        }
    }

    /**
     * Tells the stream manager that the stream with this label id has started arriving.
     */
    private void applyVideoStreamReceived(@NonNull LinphoneManager.MessageEventVideoStreamReceived event) {
        //noinspection ConstantConditions
        MHConf conf = getCurrentConf();
        if (conf != null) {
            conf.getVideoStreamManager().onStreamReceived(event.labelid);
        }
    }

    /**
     * Reports the encoder's new level as my video level to the server, then stores the raw level
     * on myself.
     */
    private void applyEncoderLevel(@NonNull LinphoneManager.MessageEventEncoderLevelChanged event) {
        //noinspection ConstantConditions
        MHConf conf = getCurrentConf();
        if (conf != null) {
            setLocalMediaState(conf,null,null, MHQosVideo.fromLevel(event.levelAfter),null);
            final MHMyself myself = conf.getMyselfMember();
            if(myself != null){
                myself.setEncoderLevel(event.levelAfter);
            }
        }
    }

    /**
     * Passes the new size for the labelled stream to the stream manager.
     */
    private void applyVideoSizeChanged(@NonNull LinphoneManager.MessageEventVideoSizeChanged event) {
        //noinspection ConstantConditions
        MHConf conf = getCurrentConf();
        if (conf != null) {
            conf.getVideoStreamManager().onVideoSizeChanged(event.label, event.newSize);
        }
    }

    /**
     * Asks the stream manager for a new stream set for the label and action. A non-null result is
     * sent with a single attempt. Action 1 is reported as a QoS-up reload and any other action as
     * a QoS-down reload.
     */
    private void reselectVideoStream(@NonNull LinphoneManager.MessageEventReselectVideoStream event) {
        //noinspection ConstantConditions
        MHConf conf = getCurrentConf();
        if (conf != null) {
            Set<MHStreamDescription> temp = conf.getVideoStreamManager().reselect(event.label, event.action);
            if (temp != null){
                loadStreams(conf, temp, 1);
                if (event.action == 1) {
                    conf.onEvent(new MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP());
                } else {
                    conf.onEvent(new MHWatch4Conf.RELOAD_STREAM_BY_QOS_DOWN());
                }
            }
        }
    }

    /**
     * Builds one QoS record per stored description, with every field as a string. Type 0 sending
     * blanks the level and type 0 receiving blanks the label. oid is filled only when the
     * description's stream matches the event's label and level. Type 1 receiving records without a
     * match are skipped.
     */
    private void collectQosEvents(@NonNull LinphoneManager.MessageEventUpdateQosNotify event,@NonNull MHConf conf,Set<MHStreamDescription> streamDescriptions) {
        if (streamDescriptions != null && streamDescriptions.size()>0) {
            for (MHStreamDescription description:streamDescriptions) {

                RequestUploadQosEvent.QosEvents qos = new RequestUploadQosEvent.QosEvents();
                qos.memberid = String.valueOf(event.memberid);
                qos.type = String.valueOf(String.valueOf(event.type));
                qos.direct = event.issend == 1?"up":"down";
                qos.level = String.valueOf(event.level);
                qos.label = String.valueOf(event.label);
                qos.value = String.valueOf(event.loserate);
                if (event.issend == 1 && event.type==0){
                    qos.level = "";
                }
                if (event.issend == 0 && event.type==0){
                    qos.label = "";
                }
                qos.timestamp = String.valueOf(System.currentTimeMillis());
                IMHVideoStream videoStream = description.participant.getVideoStream(description.level);
                if (videoStream != null && videoStream.getLabel() == event.label && description.getLevel().getValue() == event.level ) {
                    qos.oid = description.getParticipant().getUserId();
                }
                if (1==event.type && event.issend==0 && StringUtil.isEmpty(qos.oid)) {
                    // received video qos without a matching stream is skipped
                    continue;
                }
                conf.getQosEventSet().add(qos);

            }
        }

    }

    /**
     * Picks the member the event is about: sending events and type 0 events belong to myself, the
     * rest to the member id. Type 1 updates the video stream's loss rate, and an unknown stream
     * posts InvalidStream. Type 0 updates the loss rate of the audio stream for that direction.
     */
    private void applyQosNotify(@NonNull LinphoneManager.MessageEventQosNotify event) {
        MHConf conf = getCurrentConf();
        if (conf != null) {
            final MHConfMember member;
            if(event.issend == 1 || event.type == 0) {
                member = conf.getMyselfMember();
            } else {
                member = conf.getMemberById(event.memberid);
            }

            if(member != null) {
                if(event.type == 1) {
                    int level = event.level;
                    // Level 6 is mapped onto a concrete stream level. Example: it becomes 4 when
                    // the member has a HIGH stream and 2 otherwise, before the stream is looked
                    // up.
                    if(event.level == 6) {
                        level = 4;
                        if(member.findVideoStream(MHStreamDescription.LevelEnum.HIGH) == null){
                            level = 2;
                        }
                    }

                    final  VideoStream vs = member.findVideoStream(MHStreamDescription.LevelEnum.valueOf(level));
                    if(vs == null) {
                        MxLog.error("invalid stream: mid=%d, level=%d", new Object[]{member.getMemberId(), level});
                        MHCore.getInstance().getEventBus().post(new IMHStream.InvalidStream(conf.getId(),
                                                                                         member.getUserId(),
                                                                                         member.getMemberId(),
                                                                                         event.memberid,
                                                                                         event.label,
                                                                                         level));
                    } else {
                        vs.getQosVideo().setLossRate(event.loserate);
                        if (event.issend != 0 && !member.isMyself()) {
                            MxLog.error("unexpected data");
                        }
                    }
                } else if (event.type == 0) {
                    AudioStream as = member.createAudioStream(event.issend != 0);
                    if(as != null) {
                        as.getQosStatus_2().setLossRate(event.loserate);
                    }
                }
            }

        }
    }

    /**
     * QoS records are collected only while a current conference exists; they are matched against
     * the stored stream descriptions.
     */
    private void handleQosUpload(@NonNull LinphoneManager.MessageEventUpdateQosNotify event) {
        MHConf conf = getCurrentConf();
        if (conf != null) {
            collectQosEvents(event,conf,streamDescriptions);
        }
    }

    /**
     * Type 1 selects the audio stream created with true, and any other type the one created with
     * false; the event's delay is stored on it.
     */
    private void applyTickerNotify(@NonNull LinphoneManager.MessageEventTickerNotify event) {
        MHConf conf = getCurrentConf();
        if (conf != null) {
            final MHMyself myself = conf.getMyselfMember();
            if(myself != null) {
                AudioStream as = myself.createAudioStream(event.type == 1);
                as.getQosStatus_2().setDelay(event.delay);
            }
        }
    }

    @Override
    public void setVideoSource(IMHConference conference, String videoType, @Nullable MHOperationCallback.SimpleCallback callback) {
        ThreadUtil.assertMainThread();
        MxLog.info2(conference, videoType);
        if (conference != null){
            ConfRequestUtil.setVideoSource((MHConf) conference, videoType, new HttpCallback0(callback));
        }
    }

    /**
     * Raw voice buffers are passed to VoiceAi only while a current conference with myself exists.
     */
    private void feedVoiceData(@NonNull LinphoneManager.MessageEventVoiceNotify event){
        //noinspection ConstantConditions
        MHConf conf = getCurrentConf();
        if(conf != null && conf.getMyselfMember() != null){
            byte[] voiceData = event.buf;
            VoiceAi.getImpl().writeVoiceData(voiceData);
        }
    }

    // start or stop the voice ai buffering when myself is muted or unmuted
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.MUTE mute) {
            if (getCurrentConf() != null) {
                MHMyself myself = (MHMyself) participant;
                final LinphoneCall call = getCurrentConf().getCurrentCall();
                if (myself.isMute()) {
                    ThreadUtil.runOnWorkerThread(new Runnable() {
                        @Override
                        public void run() {
                            MxLog.info2("voiceai: muted. stop voiceai buf");
                            VoiceAi.getImpl().stopBuffering(call);
                        }
                    });
                } else {
                    ThreadUtil.runOnWorkerThread(new Runnable() {
                        @Override
                        public void run() {
                            MxLog.info2("voiceai: unmuted. start voiceai buf");
                            VoiceAi.getImpl().startBuffering(call);
                        }
                    });
                }
            }
        }
    };

    /**
     * Most events are only logged. A finished sentence is sent to the server as one row:
     * conference id, my user id, my name, a millisecond timestamp and the text.
     */
    private MHIVoiceAiCallback voiceAiCallback = new MHIVoiceAiCallback() {
        @Override
        public void onTranscriptionStarted(String taskId,int statusCode) {
            MxLog.debug("VoiceAi start to transcription");
        }

        @Override
        public void onTranscriptionStopped(String taskId,int statusCode) {
            MxLog.debug("VoiceAi stop to transcription");
        }

        @Override
        public void onResultChanged(String results,int totalTime) {
            MxLog.debug("VoiceAi transcription result change");
        }

        @Override
        public void onSentenceBegin(String taskId,int statusCode) {
            MxLog.debug("VoiceAi transcription OnSentenceBegin");
        }

        @Override
        public void onSentenceEnd(String text,int time) {
            MxLog.debug("VoiceAi transcription OnSentenceEnd. text is " + text);
            MHConf conf = getCurrentConf();
            if (conf != null) {
                List<String> param = new ArrayList<>(5);
                param.add(conf.getId());
                param.add(conf.getMyselfMember().getUserId());
                param.add(conf.getMyselfMember().getName());
                param.add(String.valueOf(System.currentTimeMillis()));
                param.add(text);

                // The report takes a list of rows, so the single sentence row is wrapped in an
                // outer list.
                List<List<String>> payload = new ArrayList<>();
                payload.add(param);
                VoiceAiRequestUtil.sendReportText(getCurrentConf().getId(),
                        payload, new HttpCallback1<RequestVoiceAiReportText.SuccessRsp>() {
                            @Override
                            protected void notifyFailure(int code) {
                                super.notifyFailure(code);
                                MxLog.error("send subtitles fail.");
                            }

                            @Override
                            protected void onSuccess(RequestVoiceAiReportText.SuccessRsp value) {
                                super.onSuccess(value);
                            }
                        });
            }
        }

        @Override
        public void onTaskFailed(String reason,int code) {
            MxLog.debug("VoiceAi transcription OnTaskFailed.reason: "+reason+". code: "+code);
            if(getCurrentConf() != null) {
            }
        }

        @Override
        public void onChannelClosed(String taskId,int statusCode) {
            MxLog.debug("VoiceAi transcription OnChannelClosed");
        }
    };

    /**
     * Watchers are told only when the presence of a mapping changes. Example: adding g1→c1
     * notifies start, storing g1→c1 again is silent, and so is changing g1→c1 to g1→c2. Removing
     * an existing entry notifies end. The end notification carries a null conference id at every
     * call site in this class.
     */
    void updateGroupConfId(@NonNull String groupId, @Nullable String confId, boolean create){
        boolean result = false;
        if(create && confId != null){
            // remember the conference of the group
            result = groupConfIds.put(groupId, confId) == null;
        }else{
            result = groupConfIds.remove(groupId) != null;
        }
        if(result) {
            for(IMHConferenceService.Watcher watcher:copyWatchers()){
                try {
                    if (create && confId!=null){
                        watcher.onGroupConferenceStart(groupId, confId);
                    }else{
                        watcher.onGroupConferenceEnd(groupId, confId);
                    }
                }catch (Exception e){
                    MxLog.info2(null, e);
                }
            }
        }
    }

    @Override
    public void syncScreenLayout(IMHConference conference,IMHParticipant controllerMember,IMHConference.LayoutType layoutType, Boolean showSmallsInPip, IMHConference.PollType type, List<IMHParticipant> members, long[] pollFlags, boolean needto, boolean isStrictSync) {
        final MHIContact myself = MHCore.getInstance().getContactService().getCurrentContact();
        if (myself != null){
            layoutVersion++;

            ConfLayoutControl layoutControl = new ConfLayoutControl();

            layoutControl.version = layoutVersion;
            layoutControl.confid = conference.getId();
            layoutControl.lecturer = null;
            layoutControl.attendee = null;
            layoutControl.controlInfo = new ConfLayoutControl.ControlInfo();
            layoutControl.controlInfo.controller = ""+myself.getId();
            // A missing layout type is sent as "-1".
            layoutControl.controlInfo.layoutType = (layoutType != null ? ""+layoutType.getValue() : "-1");
            layoutControl.controlInfo.showSmallsInPip = showSmallsInPip;
            layoutControl.controlInfo.poll = type.getValue();
            List<Long> memberList = new LinkedList<>();
            for(IMHParticipant member : members) {
                if(member != null) {
                    memberList.add(member.getContactId());
                }
            }
            layoutControl.controlInfo.isStrictSync = isStrictSync;
            layoutControl.controlInfo.memberList = memberList;
            layoutControl.controlInfo.locks = SundryUtil.toLongList(pollFlags);

            if (!needto) {
                JsonObject json = (JsonObject) MHConstants.gson.toJsonTree(layoutControl);
                MHCore.getInstance().getPushService().sendJson(IMHPushService.P2PMessage.MX_CONF_UI_LAYOUT, controllerMember.getContactId(), json);
            } else {
                List<String> memberList_ = new ArrayList<>();
                List<String> memberLock_ = new ArrayList<>();

                for (Long contactId : layoutControl.controlInfo.memberList){
                    memberList_.add(String.valueOf(contactId));
                }
                for (Long contactLock : layoutControl.controlInfo.locks){
                    memberLock_.add(String.valueOf(contactLock));
                }
                HttpJsonObjectCallback request = new HttpJsonObjectCallback(true) {

                    @Override
                    protected void onSuccess(@Nullable JsonObject json) {
                        MxLog.info2("ConfService","callback---onSuccess json="+json);

                    }

                    @Override
                    protected void onFailure(int code, @Nullable JsonObject json) {
                        MxLog.info2("ConfService","callback---onFailure json="+json+" code="+code);

                    }
                };
                MHRequestExecutor.execute(new RequestSyncControl(String.valueOf(layoutControl.confid), String.valueOf(layoutControl.controlInfo.controller),String.valueOf(layoutControl.controlInfo.layoutType),
                        layoutControl.controlInfo.showSmallsInPip,layoutControl.controlInfo.poll,memberList_, memberLock_,!needto?null:request));
            }
        }
    }

    //结束主会场同步
    @Override
    public void cancelScreenLayout(IMHConference conference) {
        // Nothing is sent when the conference id is empty; results are only logged.
        String confId = conference.getId();
        if (!StringUtil.isEmpty(confId)){
            HttpJsonObjectCallback request = new HttpJsonObjectCallback(true) {

                @Override
                protected void onSuccess(@Nullable JsonObject json) {
                    MxLog.info2("ConfService","callBack---onSuccess json="+json);

                }

                @Override
                protected void onFailure(int code, @Nullable JsonObject json) {
                    MxLog.info2("ConfService","callBack---onFailure json="+json+" code="+code);

                }
            };
            MHRequestExecutor.execute(new RequestCancelSysncControl(conference.getId(),request));
        }
    }

    /**
     * Seeded with the wall-clock time in milliseconds when the class loads, then raised by one on
     * each layout sync.
     */
    private static long layoutVersion = System.currentTimeMillis();

    /**
     * Group id to conference id, written only by updateGroupConfId. getAllInConfGroups hands out a
     * copy so callers cannot change it.
     */
    private Map<String, String> groupConfIds = new HashMap<>();

    @Override
    public String getConfId(String groupId) {
        // Returns null for a group with no known conference; isGroupInConf treats null and empty
        // the same.
        return groupConfIds.get(groupId);
    }

    @Override
    public boolean isGroupInConf(String groupId) {
        return !StringUtil.isEmpty(getConfId(groupId));
    }

    @Override
    public Map<String, String> getAllInConfGroups() {
        return new HashMap<>(groupConfIds);
    }

    @Override
    public void updateConfParentMss(@NonNull IMHConference imhConference) {
        if(imhConference.isEnded()) {
            MxLog.info2("conf is Ended");
            return;
        }
        if(!imhConference.isEGov()) {
            MxLog.info2("conf is not EGov");
            return;
        }
        LinphoneCore core  = LinphoneManager.getLc();
        if(core == null || core.getCallsNb() <= 0) {
            return;
        }
        LinphoneCall call = core.getCurrentCall();
        if(call == null) {
            return;
        }
        List<ConfChildrenChangeBean.ConfChildren> list = imhConference.getConfChildrenList();

        call.clearMulticastAddr();
        MyselfMulticast myselfMulticast = imhConference.getMyselfLabel();
        if (myselfMulticast != null) {
            call.enableMulticast(true);
            // 我的广播信息
            call.setSelfMulticast(myselfMulticast.mid, myselfMulticast.label, myselfMulticast.level);
        }
        //子节点广播配置
        if( null != list && list.size() > 0) {
            for (ConfChildrenChangeBean.ConfChildren childBean : list) {
                MxLog.info2("multicast rtpIP", childBean.rtpIP, "confChildren.rtpPort", childBean.rtpPort);
                if(!TextUtils.isEmpty(childBean.rtpIP) && !TextUtils.isEmpty(childBean.rtpPort)) {
                    // A port that is not a number throws NumberFormatException here; nothing in
                    // this method catches it.
                    int port = Integer.valueOf(childBean.rtpPort);
                    call.enableMulticast(true);
                    call.addMulticastAddr(childBean.rtpIP, port);
                }
            }
        }
        imhConference.updateVideoSelectState();
    }

    @Override
    public void uploadQosEvents(@NonNull final IMHConference imhConference, final int retryCount) {
        final MHIContact myself = MHCore.getInstance().getContactService().getCurrentContact();
        if (myself != null){
            final Set<RequestUploadQosEvent.QosEvents> qosEvents =  imhConference.getQosEventSet();
            if (qosEvents.size()<=0){
                MxLog.debug("qosEventsList");
                return;
            }
            MxLog.info2("qosEventsList sise",qosEvents.size());
            MHRequestExecutor.execute(new RequestUploadQosEvent(imhConference.getId(),String.valueOf(myself.getId()),qosEvents,new HttpJsonObjectCallback(true) {
                @Override
                protected void onSuccess(@Nullable JsonObject json) {
                    super.onSuccess(json);
                    qosEvents.clear();
                }

                @Override
                protected void onFailure(int code, JsonObject json) {
                    super.onFailure(code, json);
                    if (code == 404){
                        qosEvents.clear();
                        return;
                    }
                    if (retryCount <= 1){
                        qosEvents.clear();
                        return;
                    }
                    ThreadUtil.runOnMainThreadDelayed(1000L, new Runnable() {
                        @Override
                        public void run() {
                            uploadQosEvents(imhConference, retryCount - 1);
                        }
                    });

                }
            }));

        }
    }

    @Override
    public void addAddLabComment(@NonNull RecordFileCommentBean bean,CallbackX<RequestLabAddComment.SuccessRsp, ?> callback) {
        // Builds the lab comment request from the bean's fields and sends it with the caller's
        // callback.
        MHRequestExecutor.execute(new RequestLabAddComment(bean.getCommentId(),bean.getLabUuid(),bean.getOffset(),bean.getCommentType(),bean.getRemark(),callback));
    }

    @Override
    public void updateMbrType(String confId, int mid, String type, ICallback callback) {
        HashSet<RequestUpdateMbrType.MemberInfo> memberInfos = new HashSet<>();
        RequestUpdateMbrType.MemberInfo memberInfo = new RequestUpdateMbrType.MemberInfo();
        memberInfo.mid = mid;
        memberInfo.mbrType = type;
        memberInfos.add(memberInfo);
        MHRequestExecutor.execute(new RequestUpdateMbrType(confId,memberInfos,callback));
    }

    @Override
    public void requestMySelfInfo(String confId, int contactId, @Nullable CallbackX<RequestGetMyInfo.SuccessRsp, ?> callback) {
        // Only the conference id goes into the request; the contact id is not sent.
        MHRequestExecutor.execute(new RequestGetMyInfo(confId,callback));
    }
}
