/*
 * Keeps the client-side state of one video conference and merges server updates into it: session
 * and group, chairman, PPT shower, member cache, floor requests, speakers, layout control and the
 * video level sent to the Linphone call. Most update sources carry a version counter, and equal or
 * older versions are dropped so late pushes cannot roll state back. Changes reach watchers through
 * fireEvent. The instance also watches its own conference and participant events to fetch missing
 * members, end the call when the conference ends and retry refreshes until isConfReady holds.
 * Instances come from createById or createBySession.
 */
package com.telvilix.mhsdk.conf;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.lab.LabDeviceStatus;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Most fields tagged NotifiableField are read directly here but written through setters this class
 * inherits, such as setChairmanId, setStatus, setControlMode and setLayoutControlType.
 * confChildrenList is instead changed in place and announced with its own event. Untagged fields
 * such as the version counters are assigned directly, and any event for them is fired explicitly
 * with fireEvent.
 */
class MHConf extends MHWatch4Conf.WatchableConf implements IMHConference, IMHWatchable {

    /**
     * Live style string from the conference bean; getLayoutControlPollType2 returns it and
     * isAutoLive treats anything other than "manual" as automatic.
     */
    private String liveStyle;
    /**
     * Only set from a bean's assCode; setAssCode stores null as an empty string.
     */
    private String assCode;
    private String livebox;
    private String localRecordBox;
    private String confId;
    /**
     * Version of the last applied ConfBean, -1 until the first one; applyConfBeanIfNewer skips
     * beans whose version is not greater, and isConfReady requires it to be set.
     */
    private int confVersion = -1;
    boolean callMyDeputy;
    /**
     * Member id of the chairman, -1 when unknown. isChairman matches nobody while it is negative,
     * collectVideoMemberIds adds it only when positive, and a change makes confWatcher fetch that
     * member when it is not cached.
     */
    @NotifiableField
    private int chairmanId = -1;
    /**
     * Member id of the member sharing PPT; setPptShowerId stores any id of zero or below as -1,
     * and isPPTShared depends on whether a cached member has this id.
     */
    @NotifiableField
    private int pptShowerId = -1;

    /**
     * Holds the bean's SIP URI; stays null until a bean carries one, and isConfReady requires it
     * to be non-null.
     */
    private String confExtraInfo = null;
    /**
     * Control mode text; isChairControl compares it with CHAIRCONTROL ignoring case, and
     * isConfReady needs it non-empty.
     */
    @NotifiableField
    private String controlMode = "";
    /**
     * Member id of the member taking attendance; confWatcher fetches that member when a positive
     * id has no cached member.
     */
    @NotifiableField
    private int takeAttendanceId = -1;
    @NotifiableField
    private IMHConference.Status status = IMHConference.Status.NOT_START;
    @NotifiableField
    private @Nullable
    MHISession session = null;
    /**
     * Cache of conference members, looked up both by member id and by contact id; in this class
     * only addMember and removeMember add or remove entries.
     */
    @NotifiableSet
    private final ConfMemberSet members = new ConfMemberSet();

    private String confScenes;

    @NotifiableField
    private String confNodeUid;
    @NotifiableField
    private int layoutControlPollType;
    @NotifiableField
    private int memberCountOfInConf;
    @NotifiableField
    private int memberCountOfTotal;
    /**
     * Multicast label, level and member id for myself, taken from the global MSS entry that
     * selects my member id in E-GOV conferences.
     */
    @NotifiableField
    private MyselfMulticast myselfLabel;
    @NotifiableField
    private String videoSource;
    @NotifiableField
    private final List<ConfChildrenChangeBean.ConfChildren> confChildrenList = new ArrayList<>();
    @NotifiableField
    private boolean timeoutWarning = false;
    /**
     * User id of the rostrum member, -1 when unset; getRostrum resolves it against the member
     * cache.
     */
    @NotifiableField
    private long rostrumUid = -1;
    /**
     * Version of the last accepted ConfLayoutControl; applyLayoutControl ignores anything that is
     * not newer.
     */
    private long layoutControlVersion = -1;
    @NotifiableField
    private long layoutControllerUid = -1;
    @NotifiableField
    private int layoutControlType = -1;
    @NotifiableField
    private boolean layoutControlShowSmallsInPip = true;
    /**
     * The layout lists and map below are returned by their getters as the live objects, so callers
     * see later in-place changes; setLayoutControlMemberList and setLayoutControlLockedList
     * replace contents, never the reference.
     */
    private final List<Long> layoutControlMemberList = new ArrayList<>();
    private final Map<Long, ControlMemberSelected> layoutControlMemberSelectedMap = new HashMap<>();
    private final List<ControlMemberSelected> layoutControlMemberSelectedList = new ArrayList<>();
    private final List<Long> layoutControlLockedList = new ArrayList<>();
    private final List<RequestUploadQosEvent.QosEvents> qosEventList = new ArrayList<>();
    private final Set<RequestUploadQosEvent.QosEvents> qosEventSet = new HashSet<>();
    private long rollCallTime = -1;
    private long pptStartShareTime = -1;
    private long reservedTime = -1;
    /**
     * Version of the last applied global MSS; updateGlobalMss drops pushes that are not newer.
     */
    @NotifiableField
    private long globalMssVersion = -1;
    @NotifiableField
    private boolean isStartLive = false;
    /**
     * Local control permission and control box id, both replaced by each updateLocalControlInfo
     * push.
     */
    private boolean allowLocalControl = false;
    private String controlBoxId = "";
    private Map<String, LabDeviceStatus> labDeviceStatusMap = new HashMap<>();
    private String opNumber;
    private long conferenceMeetinglength;
    private String conferenceSchid;

    /**
     * Member id mapped to floor-application timestamp, rebuilt from scratch on each accepted
     * applied-floor list; its keys are the members with a pending floor request.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Long> applyFloorTimes = new HashMap<>();
    /**
     * Same mapping for the education floor list, rebuilt by updateAppliedFloorListForEdu without
     * any version check.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Long> applyFloorForEduTimes = new HashMap<>();
    /**
     * Member ids currently speaking, replaced wholesale by updateSpeakingList; getSpeakingMembers
     * returns this set itself rather than a copy.
     */
    private final HashSet<Integer> speakingMembers = new HashSet<>();
    /**
     * Positive member ids chosen by setFocusedMembers; the starting point of
     * collectVideoMemberIds.
     */
    private final Set<Integer> focusedMemberIds = new HashSet<>();
    /**
     * User ids named by the last applied layout control info (controller, members and locks);
     * collectVideoMemberIds adds those that resolve to cached members.
     */
    private final Set<Long> layoutUids = new HashSet<>();
    /**
     * Version of the last full member set; -1 until the first snapshot, which isConfReady waits
     * for.
     */
    private int memberSetVersion = -1;
    /**
     * Version of the last accepted applied-floor list; -1 until the first, and also required by
     * isConfReady.
     */
    private int appliedFloorVersion = -1;

    @Override
    public boolean isAutoStartLocalRecord() {
        return autoStartLocalRecord;
    }

    @Override
    public void setAutoStartLocalRecord(boolean autoStartLocalRecord) {
        this.autoStartLocalRecord = autoStartLocalRecord;
    }

    @Override
    public boolean isStartRecord() {
        return (recordState & 1) > 0;
    }

    @Override
    public boolean isLocalRecord() {
        return (recordState & 2) > 0;
    }

    private boolean autoStartLocalRecord;

    @Override
    public String getConferenceSchid() {
        return conferenceSchid;
    }

    @Override
    public long getConferenceMeetinglength() {
        return conferenceMeetinglength;
    }

    @Override
    public void setConferenceMeetinglength(long conferenceMeetinglength) {
        this.conferenceMeetinglength = conferenceMeetinglength;
    }

    @Override
    public void setConferenceSchid(String conferenceSchid) {
        this.conferenceSchid = conferenceSchid;
    }

    private boolean myselfControlMode = false;

    @Override
    public void setIsMyelfControlMode(boolean myselfControlMode) {
        this.myselfControlMode = myselfControlMode;
    }

    @Override
    public boolean isMySelfControlMode() {
        return myselfControlMode;
    }

    private boolean myselfObservedMode = false;

    @Override
    public void setIsMyelfObservedMode(boolean myselfObservedMode) {
        this.myselfObservedMode = myselfObservedMode;
    }

    @Override
    public boolean isMySelfObservedMode() {
        return myselfObservedMode;
    }

    @Override
    public boolean getLiveState() {
        return isStartLive;
    }

    @Override
    public String getControlBoxId() {
        return controlBoxId;
    }

    @Override
    public boolean isAllowToLocalControl() {
        return allowLocalControl;
    }

    @Override
    public IMHParticipant getMemberByMemberId(int mid) {
        return getMemberById(mid);
    }

    @Override
    public IMHParticipant getMemberByUserId(long uid) {
        return getMemberByUid(uid);
    }

    @NotifiableField
    private String confMyselfCharacter;
    private int localFlag;

    int getLocalFlag() {
        return localFlag;
    }

    void setLocalFlag(int localFlag) {
        this.localFlag = localFlag;
    }

    @Override
    public IMHMyself getMyself() {
        return getMyselfMember();
    }

    @Override
    public IMHParticipant getPptShower() {
        return getPptShowerMember();
    }

    @Override
    public @Nullable IMHParticipant getTakeAttendance() {
        return getTakeAttendanceMember();
    }

    @Override
    public String toString() {
        return "[conf@" + Integer.toHexString(hashCode()) + "]";
    }

    /**
     * Registers confWatcher and participantWatcher on itself, so its own events drive member
     * fetches, call termination and readiness retries; a null id is stored as an empty string so
     * getId stays non-null.
     */
    private MHConf(String id, MHISession session) {
        if (id == null) {
            id = "";
        }
        confId = id;
        setSession(session);
        addConfWatcher(confWatcher, MHThreadModeEnum.POSTING, 0);
        addParticipantWatcher(participantWatcher, MHThreadModeEnum.POSTING, 0);

        MxLog.info2(this, id, session);
    }

    /**
     * Returns confVersion, the value applyConfBeanIfNewer compares incoming bean versions against.
     */
    public int getLayoutControlType2() {
        return confVersion;
    }

    @Override
    public String getLivebox() {
        return livebox;
    }

    @Override
    public String getLocalRecordBox() {
        return localRecordBox;
    }

    /**
     * Scene checks compare the confScenes string exactly and are false while no scene has arrived.
     */
    @Override
    public boolean isLabRecord() {
        return "labRecord".equals(getConfScenes());
    }
    @Override
    public boolean isEGov() {
        return "E-GOV".equals(getConfScenes());
    }

    @Override
    public boolean isStrictSync() {
        return strictSync;
    }

    /**
     * Fires STRICTSYNC_STATE_CHANGED only when the flag really changes, so repeated layout control
     * info with the same value stays silent.
     */
    @Override
    public void setIsStrictSync(boolean isStrictSync) {
        if (!ObjectUtil.objectsEqual(strictSync, isStrictSync)) {
            MxLog.debug(strictSync);
            this.strictSync = isStrictSync;
            fireEvent(new MHWatch4Conf.STRICTSYNC_STATE_CHANGED());
        }
    }

    /**
     * True unless the live style is exactly "manual"; for example null, an empty string or "auto"
     * all give true.
     */
    @Override
    public boolean isAutoLive() {
        MxLog.info2("liveStyle", getLayoutControlPollType2());

        return StringUtil.isEmpty(getLayoutControlPollType2())||
                !"manual".equals(getLayoutControlPollType2());
    }

    @Override
    public void setIgnoreChatLog(boolean ignoreChatLog) {
        this.ignoreChatLog = ignoreChatLog;
    }

    @Override
    public boolean isIgnoreChatLog() {
        return ignoreChatLog;
    }

    private void setLivebox(String livebox) {
        this.livebox = livebox;
    }

    private void setLocalRecordBox(String localRecordBox) {
        this.localRecordBox = localRecordBox;
    }

    @Override
    public String getConfScenes() {
        return confScenes;
    }

    public void setConfScenes(String confScenes) {
        this.confScenes = confScenes;
    }

    private void setRollCallTime(Long rollCallTime) {
        this.rollCallTime = rollCallTime;
    }

    @Override
    public Long getRollCallTime() {
        return rollCallTime;
    }

    void setPPTStartShareTime(Long pptStartShareTime) {
        this.pptStartShareTime = pptStartShareTime;
    }

    @Override
    public Long getPPTStartShareTime() {
        return pptStartShareTime;
    }

    @Override
    public String getOpNumber() {
        return opNumber;
    }

    public void setOpNumber(String opNumber) {
        this.opNumber = opNumber;
    }

    /**
     * Creates a conference known only by its id; a session can arrive later through switchGroup
     * when a bean names a group.
     */
    static MHConf createById(String id) {
        return new MHConf(id, null);
    }

    /**
     * Creates a conference from a session; its id stays empty until setId is called, for instance
     * from a ConfBean.
     */
    static MHConf createBySession(MHISession session) {
        return new MHConf(null, session);
    }

    void setConfVersion(int version) {
        confVersion = version;
    }

    @Override
    public @NonNull
    String getId() {
        return confId;
    }

    /**
     * Null ids become an empty string so getId can stay non-null; isConfReady still treats the
     * empty id as not ready.
     */
    void setId(String id) {
        if (id == null) {
            id = "";
        }
        confId = id;
        MxLog.info2(this, id);
    }

    public String getLayoutControlPollType2() {
        return liveStyle;
    }

    public void setLiveStyle(String liveStyle) {
        this.liveStyle = liveStyle;
    }

    @Override
    public @NonNull
    String getAssCode() {
        return assCode;
    }

    private void setAssCode(String assCode) {
        if (assCode == null) {
            assCode = "";
        }
        this.assCode = assCode;
        MxLog.debug(this, assCode);
    }

    /**
     * Returns -1 when there is no session.
     */
    int getSessionId() {
        return session == null ? -1 : session.getId();
    }

    /**
     * The group watcher is removed from the old group before super.setSession replaces the field,
     * and added to the new group afterwards, so only one group is watched at a time. If the
     * current user is not listed among the new group's members, the group details are refreshed so
     * member data becomes available.
     */
    @Override
    public void setSession(@Nullable MHISession session) {
        if (this.session != null && this.session.isGroup()) {
            this.session.getGroup().removeWatcher(groupWatcher);
        }
        super.setSession(session);
        if (this.session != null && this.session.isGroup()) {
            this.session.getGroup().watch(groupWatcher, MHThreadModeEnum.POSTING, 0);
            long myUid = MHCore.getInstance().getContactService().getMyId();
            if (!this.session.getGroup().hasMemberId(myUid)) {
                MHCore.getInstance().getGroupService().refreshGroupDetail(this.session.getGroup(), true, null);
            }
        }
    }

    @Override
    public boolean isVideoConference() {
        return true;
    }

    /**
     * Moves the conference to the session of another group; nothing happens when the id already
     * matches. An empty target means the one-to-one session with the inviter when inviterId is
     * positive, otherwise the current session is kept. Before switching, the chat log of the old
     * session is recorded; afterwards the current user is added with member id -1 if not cached,
     * so getMyselfMember keeps working in the new session.
     */
    void switchGroup(String targetGid) {
        if (!ObjectUtil.objectsEqual(targetGid, getGroupId())) {
            MxLog.info2(targetGid);

            MHISession targetSession = session;

            if (StringUtil.isEmpty(targetGid)) {
                if (inviterId > 0) {
                    MHIContact inviter = MHCore.getInstance().getContactService().findContact(inviterId);
                    targetSession = MHCore.getInstance().getSessionService().getSession(inviter);
                }
            } else {
                MHIGroup group = MHCore.getInstance().getGroupService().findGroupById(targetGid);
                targetSession = MHCore.getInstance().getSessionService().getSession(group);
            }
            if (targetSession != session) {
                if (session != null) {
                    recordChatLogOnSwitch();
                }

                setSession(targetSession);
                if (getMyselfMember() == null) {
                    MHIContact me = MHCore.getInstance().getContactService().getCurrentContact();
                    if (me != null)
                        addMember(me.getId(), Integer.valueOf(-1), me.getSortKey(), null);
                }
            }
        }
    }

    /**
     * Only the current conference records a log; the peer is the inviter, or the current user when
     * there is no inviter, and nothing is written while the Linphone core is absent.
     */
    private void recordChatLogOnSwitch() {
        if (ConfService.getInstance().getCurrentConf() == this) {
            long peerId = getInviterIdOrMyUid();
            LinphoneCore lc = LinphoneManager.getLc();
            if (lc != null) {
                LinphoneCall call = lc.getCurrentCall();
                ConfChatLog.recordCallLog(getSession(), peerId, call, isVideoConference());
            }
        }
    }

    /**
     * Contact id of the session's peer, -1 without a session; getP2pPeer looks up the member with
     * that user id.
     */
    private long getPeerContactId() {
        return session == null ? -1 : session.getContactId();
    }


    @Nullable
    @Override
    public IMHParticipant getP2pPeer() {
        return getMemberByUid(getPeerContactId());
    }

    /**
     * The session key serves as the group id, and switchGroup compares target ids with it.
     */
    @Override
    public String getGroupId() {
        return session == null ? null : session.getKey();
    }

    @Override
    public MHIGroup getGroup() {
        return session == null ? null : session.getGroup();
    }

    @Override
    public IMHParticipant getChairman() {
        return members.getMemberById(chairmanId);
    }

    /**
     * Without a group the chairman is returned; with one, the cached member whose user id equals
     * the group's main lecturer id, falling back to the chairman when that member is not cached.
     */
    @Override
    public @Nullable
    IMHParticipant getLecturer(boolean add) {
        MHIGroup group = getGroup();
        if (group == null) {
            return getChairman();
        } else {
            MHConfMember member = getMemberByUid(group.getMainLecturerId());
            if (member == null){
                MxLog.debug("lecture is null");
            }
            return member != null ? member : getChairman();
        }
    }

    /**
     * Fetches members by member id. On a valid reply, if myself is already in the conference a
     * full subscription with three attempts is started instead and the reply's members are not
     * applied; otherwise they are merged with removeUnlisted false so other cached members stay. A
     * null reply goes to onFailure with -3, and an empty or null id set sends nothing.
     */
    private void requestMembersByIds(Set<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }

        ConfRequestUtil.getMembersById(this, ids, new HttpJsonObjectCallback(false) {
            @Override
            protected void onSuccess(JsonObject rspBean) {
                if (rspBean != null && rspBean.isJsonObject()) {
                    if(getMyselfMember() != null && getMyselfMember().isInConf()){
                        MHCore.getInstance().getConferenceService().subscribeUntilSuccess(MHConf.this,3);
                    }else{
                        updateMembersFromJson(rspBean.getAsJsonArray("members"), false);
                        super.onSuccess(rspBean);
                    }

                } else {
                    onFailure(-3, null);
                }
            }
        });
    }

    /**
     * Same request, but the reply's members are always merged before the callback's onSuccess
     * runs, so callers can act once the members are cached. An empty or null id set returns
     * without calling the callback.
     */
    private void requestMembersWithCallback(Set<Integer> ids, MHOperationCallback.SimpleCallback callback) {
        if (ids == null || ids.size() == 0) {
            return;
        }

        ConfRequestUtil.getMembersById(this, ids, new HttpJsonObjectCallback(false) {
            @Override
            protected void onSuccess(JsonObject rspBean) {
                if (rspBean != null && rspBean.isJsonObject()) {
                    updateMembersFromJson(rspBean.getAsJsonArray("members"), false);
                    super.onSuccess(rspBean);
                    callback.onSuccess(null);
                } else {
                    onFailure(-3, null);
                }
            }
        });
    }

    /**
     * Asks for the current user's own member record, converts it to JSON and wraps it in a
     * one-element array so the common updateMembersFromJson path applies it without removing
     * others. When the LAN stream preference is non-zero, it also requests LAN stream selectors
     * and passes them with their version to updateLocalExchange when ret is 0.
     */
    void requestInitialInfo() {
        ConfRequestUtil.getMyInfo(this, new HttpCallback1<RequestGetMyInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestGetMyInfo.SuccessRsp data) {
                JsonObject myInfo = MHConstants.gson.toJsonTree(data).getAsJsonObject();
                JsonArray array = new JsonArray();
                array.add(myInfo);
                updateMembersFromJson(array, false);
                super.onSuccess(data);
            }
        });

        int mode = MHSDKPreference.getInstance().lanStreamMode.getValue().intValue();
        if (mode != 0) {
            ConfRequestUtil.selectLanStream(this, new HttpCallback1<RequestLanStreamSelector.SuccessRsp>() {
                @Override
                protected void onSuccess(@Nullable RequestLanStreamSelector.SuccessRsp rspBean) {
                    if (rspBean != null && rspBean.ret == 0) {
                        updateLocalExchange(rspBean.data.version, rspBean.data.selectors);
                    }
                    super.onSuccess(rspBean);
                }
            });
        }
    }

    @Override
    public boolean isStarted() {
        return getStatus() == Status.ONGOING;
    }

    @Override
    public boolean isEnded() {
        return getStatus() == Status.END;
    }

    public MHConfMember getPptShowerMember() {
        return getMemberById(getPptShowerId());
    }

    /**
     * Normalises ids of zero or below to -1, so for example 0 from the server and an absent id
     * both mean nobody is sharing.
     */
    @Override
    public void setPptShowerId(int id) {
        super.setPptShowerId(id <= 0 ? -1 : id);
    }

    String getConfExtraInfo() {
        return confExtraInfo;
    }

    private void setConfExtraInfo(String confExtraInfo) {
        this.confExtraInfo = confExtraInfo;
    }

    public @Nullable
    MHConfMember getTakeAttendanceMember() {
        return getMemberById(getTakeAttendanceId());
    }

    @Override
    public boolean isChairControl() {
        return "CHAIRCONTROL".equalsIgnoreCase(getControlMode());
    }

    private boolean groupPoll = false;

    @Override
    public boolean isGroupPoll() {
        return groupPoll;
    }

    @Override
    public void setGroupPoll(boolean isGroupPoll) {
        groupPoll = isGroupPoll;
    }

    private boolean videoCall = true;

    @Override
    public boolean isVideoCall() {
        return videoCall;
    }

    @Override
    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public boolean isCallMyDeputy() {
        return callMyDeputy;
    }

    @Override
    public void setCallMyDeputy(boolean isCallMyDeputy) {
        callMyDeputy = isCallMyDeputy;
    }

    /**
     * Set once when the chairman's member first receives a non-empty user id, so CHAIRMAN_CAPTURED
     * fires at most once per conference.
     */
    private volatile boolean chairmanCaptured = false;
    /**
     * Video select, state and media pushes each keep their own version counter, and the last
     * accepted push from any of them sets videoLevel.
     */
    private int videoSelectVersion = -1;
    /**
     * Bitmask of video levels to send; applyVideoSelect tests each LevelEnum value against it, and
     * 0 mutes video.
     */
    private int videoLevel = 0;
    private int videoStateVersion = 0;
    private int videoMediaVersion = 0;
    /**
     * LAN exchange version, -1 when unset or reset; while it is -1, updateLocalExchange accepts
     * any incoming version.
     */
    private int localExchangeVersion = -1;
    /**
     * Last selectors received; when the call or myself was missing they wait here until
     * onCallStateChanged replays them once streams run.
     */
    private List<RequestLanStreamSelector.SelectorInfo.Selector> localExchangeSelectors = null;

    /**
     * Record flags built by setVideoCallFlags: bit 0 is server recording (isStartRecord) and bit 1
     * local recording (isLocalRecord); for example 2 means local only.
     */
    private @NotifiableField
    int recordState = 0;


    private @Nullable
    LinphoneCall currentCall;
    /**
     * Why the conference ended; onParticipantCallStatus keeps the first cause, and confWatcher
     * sets CALLEE_NO_ANSWER only when none is set.
     */
    private @Nullable
    ReleaseCause releaseCause;

    /**
     * Returns a copy, so callers may change it without affecting applyFloorTimes.
     */
    @Override
    public @NonNull
    Set<Integer> getApplyFloorMemberIds() {
        return new HashSet<>(applyFloorTimes.keySet());
    }

    @Override
    public boolean isAppliedFloor(IMHParticipant member) {
        return getApplyFloorTime(member) > 0;
    }

    /**
     * True when the member's id is a key of the education floor map; the loop walks a copy of the
     * key set.
     */
    @Override
    public boolean isAppliedFloorForEdu(IMHParticipant member) {
        boolean flag = false;
        for (int mid : getApplyFloorForEduMemberIds()) {
            if (mid == member.getMemberId()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns 0 for a null member or one without an entry; isAppliedFloor needs a time above 0, so
     * a stored timestamp of 0 counts as not applied.
     */
    @Override
    public long getApplyFloorTime(IMHParticipant member) {
        if (member == null){
            return 0;
        }
        Long time = applyFloorTimes.get(member.getMemberId());
        return time == null ? 0 : time;
    }

    @Override
    public int getApplyFloorCount() {
        return applyFloorTimes.size();
    }

    @Override
    public int getApplyFoorCountForEdu() {
        return applyFloorForEduTimes.size();
    }

    @Override
    public @NonNull
    Set<Integer> getApplyFloorForEduMemberIds() {
        return new HashSet<>(applyFloorForEduTimes.keySet());
    }

    @Override
    public @NonNull
    Set<IMHParticipant> getParticipants() {
        return members.getParticipants();
    }

    public Set<MHConfMember> getMemberSet() {
        return members.getMembers();
    }

    /**
     * Prefers the server's total count when positive, then the group's member count, and for
     * sessions without a group the number of cached members; for example a total of 0 in a group
     * of 12 yields 12.
     */
    @Override
    public int getMemberCount() {
        if (memberCountOfTotal > 0) {
            return memberCountOfTotal;
        }

        MHIGroup group = getGroup();
        return group != null ? group.getMemberCount() : members.size();
    }

    @Override
    public @NonNull
    Set<Integer> getSpeakingMembers() {
        return speakingMembers;
    }

    @Override
    public long getInviterId() {
        return inviterId;
    }

    @Override
    public boolean isPPTShared() {
        return getPptShowerMember() != null;
    }

    private long inviterId = -1;

    @Override
    public @NonNull
    String getName() {
        return session == null ? "" : session.getName();
    }

    /**
     * Invited means a positive inviter other than the current user; an inviterId of -1 or equal to
     * my own id gives false.
     */
    @Override
    public boolean isInvited() {
        long myUid = MHCore.getInstance().getContactService().getMyId();
        return inviterId > 0 && inviterId != myUid;
    }

    private void setInviterId(long inviterId) {
        this.inviterId = inviterId;
    }

    @Nullable
    LinphoneCall getCurrentCall() {
        return currentCall;
    }

    void setCurrentCall(@Nullable LinphoneCall call) {
        currentCall = call;
    }

    LinphoneCall.State getCallState() {
        return currentCall == null ? null : currentCall.getState();
    }

    /**
     * Connected fires CONFERENCE_CONNECTED, while CallEnd, Error and CallReleased fire
     * CONFERENCE_DISCONNECTED. In LAN stream mode, once streams run, local exchange is enabled and
     * selectors deferred by updateLocalExchange are replayed. The field is cleared before the
     * replay so the equality check there sees a change, and the deferral left localExchangeVersion
     * at -1, so the stored version passes its version check.
     */
    void onCallStateChanged(LinphoneCall.State state) {
        MxLog.debug(this, state);
        if (state == LinphoneCall.State.Connected) {
            fireEvent(new MHWatch4Conf.CONFERENCE_CONNECTED());
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
            fireEvent(new MHWatch4Conf.CONFERENCE_DISCONNECTED());
        }
        int mode = MHSDKPreference.getInstance().lanStreamMode.getValue().intValue();
        if (mode != 0) {
            if (state == LinphoneCall.State.StreamsRunning && currentCall != null) {
                currentCall.enableLocalExchange(true);
                if (localExchangeSelectors != null) {
                    List<RequestLanStreamSelector.SelectorInfo.Selector> pending = localExchangeSelectors;
                    localExchangeSelectors = null;
                    updateLocalExchange(localExchangeVersion, pending);
                }
            }
        }
    }

    @Override
    public @Nullable
    ReleaseCause getReleaseCause() {
        return releaseCause;
    }

    void setReleaseCause(ReleaseCause cause) {
        releaseCause = cause;
    }

    /**
     * A negative chairman id or a null member never matches.
     */
    @Override
    public boolean isChairman(@Nullable IMHParticipant member) {
        int cid = getChairmanId();
        return cid >= 0 && member != null && cid == member.getMemberId();
    }

    @Override
    public boolean imChairman() {
        return isChairman(getMyselfMember());
    }

    /**
     * True when myself's conference character equals the root value of the MSS schema.
     */
    @Override
    public boolean imRootNode() {
        return ObjectUtil.objectsEqual(ConfParentMssBean.ConfMssSchema.MSG_ROOT.getValue(), getConfMyselfCharacter());
    }

    /**
     * Lecturer and main class checks compare the group's ids with the current user's id and are
     * false without a group.
     */
    @Override
    public boolean imLecturer() {
        MHIGroup group = getGroup();

        return group != null && group.getMainLecturerId() == MHCore.getInstance().getContactService().getMyId();
    }

    @Override
    public boolean imMainClass() {
        MHIGroup group = getGroup();
        return group != null && group.getMainClassId() == MHCore.getInstance().getContactService().getMyId();
    }


    /**
     * Copies each field the bean carries and keeps the rest, since a null field means absent. Id
     * and inviter are applied before switchGroup, which reads inviterId when the group id is
     * empty. Started true sets ONGOING and false sets END. The PPT shower differs: a bean without
     * one clears sharing to -1.
     */
    private void applyConfBean(ConfBean bean) {
        MxLog.debug(this, bean);
        if (bean.getVersion() != null) {
            setConfVersion(bean.getVersion().intValue());
        }
        if (bean.getId() != null) {
            setId(bean.getId());
        }
        if (bean.getInviterId() != null) {
            setInviterId(bean.getInviterId().longValue());
        }
        if (bean.getGroupId() != null) {
            switchGroup(bean.getGroupId());
        }
        if (bean.getChairmanId() != null) {
            setChairmanId(bean.getChairmanId().intValue());
        }
        if (bean.getStarted() != null) {
            if (bean.getStarted()) {
                setStatus(Status.ONGOING);
            } else {
                setStatus(Status.END);
            }
        }

        Integer pptShowerId = bean.getPptShowerId();
        setPptShowerId(pptShowerId == null ? -1 : pptShowerId);
        if (bean.getSipUri() != null) {
            setConfExtraInfo(bean.getSipUri());
        }
        if (bean.getControlMode() != null) {
            setControlMode(bean.getControlMode());
        }
        if (bean.getTakeAttendance() != null) {
            setTakeAttendanceId(bean.getTakeAttendance());
        }
        if (bean.getTimeout() != null) {
            setTimeoutWarning(bean.getTimeout());
        }

        if (bean.getAssCode() != null) {
            setAssCode(bean.getAssCode());
        }
        if (bean.getLivebox() != null) {
            setLivebox(bean.getLivebox());
        }
        if (bean.getLocalRecordBox() != null){
            setLocalRecordBox(bean.getLocalRecordBox());
        }
        if (bean.getConfScenes() != null) {
            setConfScenes(bean.getConfScenes());
        }

        if (bean.getLiveStyle() != null) {
            setLiveStyle(bean.getLiveStyle());
        }

        if (bean.getRollCalledTime() != null){
            setRollCallTime(bean.getRollCalledTime());
        }

        if (bean.getPptShareStartTime() != null){
            setPPTStartShareTime(bean.getPptShareStartTime());
        }

        if (bean.getMemberCountOfInConf()!= null){
            setMemberCountOfInConf(bean.getMemberCountOfInConf());
        }

        if (bean.getMemberCountOfTotal()!=null){
            setMemberCountOfTotal(bean.getMemberCountOfTotal());
        }

        if (bean.getOpNumber()!=null){
            opNumber = bean.getOpNumber();
        }
        if (bean.getVideoSource() != null) {
            setVideoSource(bean.getVideoSource());
        }
    }

    /**
     * With checkVersion, a bean whose version is not greater than the stored one is skipped; for
     * example stored 5 drops versions 4 and 5 and applies 6. Beans without a version, or calls
     * with checkVersion false, are always applied.
     */
    void applyConfBeanIfNewer(ConfBean bean, boolean checkVersion) {
        MxLog.debug(this, bean, checkVersion);
        if (checkVersion && bean.getVersion() != null && bean.getVersion() <= getLayoutControlType2()) {
            MxLog.debug("ignore due to old version", bean.getVersion(), "<=", getLayoutControlType2());
            return;
        }
        applyConfBean(bean);
    }

    /**
     * A snapshot holds conference info, the member set, applied floors and speakers; each part
     * passes its own version check except the speaker list, which replaces the current one
     * whenever it parses.
     */
    void applyConfSnapshot(JsonObject gmss) {
        MxLog.debug(this);
        updateConfInfo(GsonUtil.getJsonObject(gmss, "ginfo"));
        updateMemberSet(GsonUtil.getJsonObject(gmss, "members"));
        handleAppliedFloorInfo(GsonUtil.getJsonObject(gmss, "afs"));//更新举手列表
        handleSpeakingInfo(GsonUtil.getJsonObject(gmss, "sps"));
    }

    /**
     * Applies the conference bean first with a version check, then any controlInfo block, which
     * bypasses the layout control version; a parse failure there is caught and printed so the
     * already applied bean stays in effect.
     */
    void updateConfInfo(JsonObject controlEvt) {
        MxLog.debug(this, controlEvt);
        ConfBean confBean = MHConstants.gson.fromJson(controlEvt, ConfBean.class);
        applyConfBeanIfNewer(confBean, true);
        JsonObject controlInfoObj = GsonUtil.getJsonObject(controlEvt, "controlInfo");
        if (controlInfoObj != null) {
            try {
                ConfLayoutControl.ControlInfo info = MHConstants.gson.fromJson(controlInfoObj, ConfLayoutControl.ControlInfo.class);
                if (info != null) {
                    applyControlInfo(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isTypeP2p() {
        return session != null && session.isP2p();
    }

    /**
     * Finds the member whose contact id is the current user; addMember creates an MHMyself for
     * that id, which the cast relies on.
     */
    public MHMyself getMyselfMember() {
        long myUid = MHCore.getInstance().getContactService().getMyId();
        return (MHMyself) members.getMemberByContactId(myUid);
    }

    /**
     * Myself's member id, or defId when myself is not cached yet.
     */
    int getMyselfMemberIdOr(int defId) {
        MHMyself myself = getMyselfMember();
        return myself != null ? myself.getMemberId() : defId;
    }

    public MHConfMember getMemberById(int id) {
        return members.getMemberById(id);
    }

    /**
     * Members of this class are returned as they are; other participants are resolved by member
     * id, giving null when not cached.
     */
    @Nullable
    MHConfMember getConfMember(@Nullable IMHParticipant member) {
        if (member == null) return null;
        else if (member instanceof MHConfMember) {
            return (MHConfMember) member;
        } else {
            return getMemberById(member.getMemberId());
        }
    }

    public MHConfMember getMemberByUid(long uid) {
        return members.getMemberByContactId(uid);
    }

    /**
     * Reacts only to events of the current session's group. Added group members only fire
     * MEMBER_COUNT_CHANGED, since getMemberCount may fall back to the group; a removed group
     * member is dropped from the conference cache, and removeMember ignores a member that was
     * never cached.
     */
    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onMembersAdded(MHIGroup group, MHWatch4Group.CachedMembers.Added added) {
            if (session != null && session.getGroup() == group) {
                fireEvent(new MHWatch4Conf.MEMBER_COUNT_CHANGED());
            }
        }

        @Override
        public void onMembersRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed removed) {
            if (session != null && session.getGroup() == group) {
                MHConfMember member = getMemberByUid(removed.item.getId());
                removeMember(member);
            }
        }
    };

    /**
     * Looks up an existing member by member id, then by contact id; if one exists nothing changes
     * and null is returned. Otherwise the member is created (MHMyself for the current user), the
     * callback fills it before it enters the set, and MEMBERS_SET.Added fires with the filled
     * member. Its watch info is then linked to the conference's as a dependent, which removeMember
     * undoes. Negative contact ids give null.
     */
    @Nullable
    MHConfMember addMember(long contactId, @Nullable Integer memberId, @Nullable String name, @Nullable SundryUtil.IGenericCallback1<MHConfMember> callback) {
        if (contactId < 0) {
            MxLog.error("invalid uid");
            return null;
        }
        MHConfMember existing = memberId == null ? null : getMemberById(memberId);
        existing = existing == null ? getMemberByUid(contactId) : existing;
        // only a newly created member is returned
        MHConfMember member = null;
        if (existing == null) {
            member = contactId == MHCore.getInstance().getContactService().getMyId() ? new MHMyself(this, memberId, name) : new MHConfMember(this, contactId, memberId, name);
            if (callback != null) {
                callback.onResult(member);
            }
            members.addMember(member);
            fireEvent(new MHWatch4Conf.MEMBERS_SET.Added(member));
            member.getWatchInfo().addDependent(getWatchInfo());
            MxLog.debug(this, member, name);
        }

        return member;
    }

    /**
     * Removes the member, fires MEMBERS_SET.Removed and unlinks its watch info; null does nothing.
     */
    void removeMember(@Nullable MHConfMember caller) {
        MxLog.debug(this, caller);
        if (caller != null) {
            members.removeMember(caller);
            fireEvent(new MHWatch4Conf.MEMBERS_SET.Removed(caller));
            caller.getWatchInfo().removeDependent(getWatchInfo());
        }
    }

    /**
     * Matches a JSON member to the cache by member id, then by user id. The callback applies the
     * bean with a version check; for myself the server's video status and role are cleared first
     * so local state wins. Unknown members are created only with addIfNecessary; otherwise null is
     * returned and nothing changes. A bean that fails to parse also gives null.
     */
    @Nullable
    MHConfMember updateMemberFromJson(JsonObject memberJson, boolean addIfNecessary) {
        final ConfMemberBean bean = ConfMemberBean.fromJson(memberJson);
        MHConfMember member = null;

        if (bean == null) {
            return member;
        }

        member = getMemberById(bean.getMemberId());
        if (member == null) {
            member = getMemberByUid(bean.getUserIdLong());
        }

        SundryUtil.IGenericCallback1<MHConfMember> callback = new SundryUtil.IGenericCallback1<MHConfMember>() {
            @Override
            public void onResult(MHConfMember member) {
                if (member != null) {
                    if (member.isMyself()) {
                        // ignore the server's video status and role for myself
                        bean.setVideoStatus((Integer) null);
                        bean.setRole(null);
                    }
                    member.applyBeanIfNewer(bean, true);
                    if (member.getMemberId() == chairmanId && chairmanId > 0 && !member.getUserId().equals("") && !chairmanCaptured) {
                        fireEvent(new MHWatch4Conf.CHAIRMAN_CAPTURED());
                        MxLog.info2("chairman_captured");
                        chairmanCaptured = true;
                    }
                    members.updateMember(member);
                }
            }
        };

        if (member == null && addIfNecessary) {
            member = addMember(bean.getUserIdLong(), bean.getMemberId(), bean.getName(), callback);
        } else {
            callback.onResult(member);
        }

        return member;
    }

    /**
     * Accepts only a member set whose version is above the stored one; a missing "v" reads as -1,
     * which is never above it, so such sets are ignored. For example stored 7 and v 8 triggers a
     * full update that also removes unlisted members.
     */
    private void updateMemberSet(JsonObject mdo) {
        if (mdo != null) {
            int version = GsonUtil.optInt(mdo, "v", -1);
            if (version <= memberSetVersion) {
                MxLog.debug("ignore due to old version", version, "<=", memberSetVersion);
                return;
            }

            memberSetVersion = version;

            // full update
            updateMembersFromJson(GsonUtil.getJsonArray(mdo, "set"), true);
        }
    }

    /**
     * Applies each JSON object in the array, creating unknown members, and returns those applied
     * in order. With removeUnlisted, members cached before the call but absent from the array are
     * removed afterwards; for example a cache of A, B and C with a list of A and C removes B.
     * Non-object elements are skipped and a null array returns an empty list.
     */
    @NonNull
    List<IMHParticipant> updateMembersFromJson(JsonArray members, boolean removeUnlisted) {
        List<IMHParticipant> ret = new LinkedList<>();
        if (members != null) {
            // On a full update, members missing from the list are removed afterwards.
            Set<MHConfMember> mutableMembers = removeUnlisted ? getMemberSet() : null;
            for (JsonElement member : members) {
                if (member.isJsonObject()) {
                    final MHConfMember updatedMember = updateMemberFromJson(member.getAsJsonObject(), true);
                    if (updatedMember != null) {
                        ret.add(updatedMember);
                        if (removeUnlisted) {
                            mutableMembers.remove(updatedMember);
                        }
                    }
                }
            }

            if (removeUnlisted) {
                for (MHConfMember memberToRemove : mutableMembers) {
                    removeMember(memberToRemove);
                }
            }
        }
        return ret;
    }

    /**
     * Same merge for a range reply; its member list is converted to a JSON array so the
     * single-member JSON path applies each entry.
     */
    List<IMHParticipant> updateMembersFromRange(RequestMembersInRange.SuccessRsp members, boolean removeUnlisted) {
        List<IMHParticipant> ret = new ArrayList<>();
        if (members != null && members.members != null) {
            // On a full update, members missing from the list are removed afterwards.
            Set<MHConfMember> mutableMembers = removeUnlisted ? getMemberSet() : null;
            for (JsonElement member : MHConstants.gson.toJsonTree(members.members).getAsJsonArray()) {
                if (member.isJsonObject()) {
                    final MHConfMember updatedMember = updateMemberFromJson(member.getAsJsonObject(), true);
                    if (updatedMember != null) {
                        ret.add(updatedMember);
                        if (removeUnlisted) {
                            mutableMembers.remove(updatedMember);
                        }
                    }
                }
            }

            if (removeUnlisted) {
                for (MHConfMember memberToRemove : mutableMembers) {
                    removeMember(memberToRemove);
                }
            }
        }
        return ret;
    }

    /**
     * Same merge for a patrol reply, through the same JSON conversion.
     */
    List<IMHParticipant> updateMembersFromPatrol(RequestPatrolInfos.SuccessRsp members, boolean removeUnlisted) {
        List<IMHParticipant> ret = new ArrayList<>();
        if (members != null && members.members != null) {
            // On a full update, members missing from the list are removed afterwards.
            Set<MHConfMember> mutableMembers = removeUnlisted ? getMemberSet() : null;
            for (JsonElement member : MHConstants.gson.toJsonTree(members.members).getAsJsonArray()) {
                if (member.isJsonObject()) {
                    final MHConfMember updatedMember = updateMemberFromJson(member.getAsJsonObject(), true);
                    if (updatedMember != null) {
                        ret.add(updatedMember);
                        if (removeUnlisted) {
                            mutableMembers.remove(updatedMember);
                        }
                    }
                }
            }

            if (removeUnlisted) {
                for (MHConfMember memberToRemove : mutableMembers) {
                    removeMember(memberToRemove);
                }
            }
        }
        return ret;
    }

    private void handleAppliedFloorInfo(JsonObject appliedFloor) {
        updateAppliedFloorList(appliedFloor);
    }

    private void handleSpeakingInfo(JsonObject speakingInfo) {
        updateSpeakingList(speakingInfo);
    }

    /**
     * Replaces the focused ids; participants with a member id of zero or below are skipped.
     */
    @Override
    public void setFocusedMembers(Set<IMHParticipant> members) {
        focusedMemberIds.clear();
        for (IMHParticipant member : members) {
            final int id = member.getMemberId();
            if (id > 0) {
                focusedMemberIds.add(id);
            }
        }
    }

    /**
     * Builds a fresh set from the focused ids plus myself, the chairman and every layout user that
     * resolves to a cached member; for example focused {5}, myself 2, chairman 1 and a layout user
     * with member id 9 give {1, 2, 5, 9}. A missing myself or chairman is logged and left out.
     */
    Set<Integer> collectVideoMemberIds() {
        Set<Integer> ids = new HashSet<>(focusedMemberIds);

        // add myself
        int myMemberId = getMyselfMemberIdOr(-1);
        if (myMemberId > 0) {
            ids.add(myMemberId);
        } else {
            MxLog.error("Myself not initialed yet!");
        }

        // add chairman
        if (chairmanId > 0) {
            ids.add(chairmanId);
        } else {
            MxLog.error("Chairman not initialed yet!");
        }

        // add layout users
        for (Long uid : layoutUids) {
            MHConfMember member = getMemberByUid(uid);
            if (member != null) {
                ids.add(member.getMemberId());
            }
        }

        return ids;
    }

    private VideoStreamManager videoStreamManager;

    /**
     * Created on first use and then reused for this conference.
     */
    @NonNull
    VideoStreamManager getVideoStreamManager() {
        return videoStreamManager == null ? (videoStreamManager = new VideoStreamManager(this)) : videoStreamManager;
    }

    /**
     * Ignored once the conference has ended or when the version is not newer than the last select
     * version; otherwise the level replaces videoLevel and is pushed to the call.
     */
    void onVideoSelectChanged(int version, int level) {
        if (isEnded()) {
            MxLog.debug("conf is isEnded");
            return;
        }

        if (version <= videoSelectVersion) {
            MxLog.debug("ignore due to old version", version, "<=", videoSelectVersion);
            return;
        }

        videoSelectVersion = version;
        videoLevel = level;

        applyVideoSelect();
    }

    /**
     * Same version rule against its own counter, without the ended check; applyGlobalMss also
     * calls it with myself's combined levels.
     */
    void onVideoStateChanged(int version, int level) {
        if (version <= videoStateVersion) {
            MxLog.debug("ignore due to old version", version, "<=", videoStateVersion);
            return;
        }

        videoStateVersion = version;
        videoLevel = level;
        MxLog.info2(videoLevel, videoStateVersion);
        applyVideoSelect();
    }

    /**
     * Tells the watchers of myself (and through it those of the conference) that its local media
     * state changed.
     */
    void notifyMyselfChanged() {
        MHMyself myself = getMyselfMember();
        if (myself != null) {
            myself.onEvent(WatchEvent.ANONYMOUS);
        }
    }

    /**
     * The sequence the next member poll continues from (nextseq of the last poll answer).
     */
    private int nextPollSeq = 0;

    void setNextSeq(int nextSeq) {
        nextPollSeq = nextSeq;
    }

    /**
     * Media-driven level changes with their own version counter, applied the same way.
     */
    void onVideoMediaChanged(int version, int level) {
        //通过媒体类型改变 清晰度
        if (version <= videoMediaVersion) {
            MxLog.debug("ignore due to old version", version, "<=", videoMediaVersion);
            return;
        }
        MxLog.info2(videoLevel, videoMediaVersion);
        videoMediaVersion = version;
        videoLevel = level;
        applyVideoSelect();
    }

    /**
     * Returns when the conference has ended or the core exists but has no calls. A disabled camera
     * on myself forces level 0. Each local HIGH or MEDIUM stream whose bit is missing from the
     * level gets loss rate -1. When MHAppRuntimeInfo.isTypeOne() holds, the call always gets 4 for
     * select state and media level. Video is muted exactly when the final level is 0, so a
     * disabled camera mutes even when the server asked for streams.
     */
    void applyVideoSelect() {
        LinphoneCore linphoneCore = LinphoneManager.getLc();

        if (isEnded() || linphoneCore != null && linphoneCore.getCallsNb() <= 0) {
            MxLog.info2("conf is Ended return");
            return;
        }

        int appliedLevel = videoLevel;
        MxLog.debug(appliedLevel);
        MHMyself myself = getMyselfMember();

        if (myself != null) {
            if (!myself.isVideoEnabled()) {
                appliedLevel = 0;
                MxLog.debug(appliedLevel);
            }
            for (MHStreamDescription.LevelEnum level : new MHStreamDescription.LevelEnum[]{MHStreamDescription.LevelEnum.HIGH,
                    MHStreamDescription.LevelEnum.MEDIUM}) {
                LocalVideoStream stream = (LocalVideoStream) myself.findVideoStream(level);
                if ((level.getValue() & appliedLevel) == 0 && stream != null) {
                    stream.getQosVideo().setLossRate(-1);
                }
            }

        }


        // The core is fetched again here; without a core nothing is pushed or muted.
        linphoneCore = LinphoneManager.getLc();
        if (linphoneCore != null) {
            LinphoneCall currentCall = linphoneCore.getCurrentCall();
            if (currentCall != null) {
                if (MHAppRuntimeInfo.isTypeOne()) {
                    currentCall.setVideoSelectState(4, 0);
                    currentCall.setVideoMediaLevel(4, 0);
                    appliedLevel = 4;
                } else {
                    currentCall.setVideoSelectState(appliedLevel, 0);
                }
            }
            boolean disableVideo = appliedLevel == 0;
            linphoneCore.muteVideo(disableVideo);
        }
    }

    /**
     * Versions are checked only while one is stored, since -1 accepts anything. Identical
     * selectors only advance the version. New selectors are stored; if the call or myself is
     * missing, the version is reset to -1 and they wait for onCallStateChanged. Otherwise the
     * call's exchange addresses are cleared, myself's member id becomes its own multicast, and
     * each selector's RTP address, port, label and level is added.
     */
    void updateLocalExchange(int version, List<RequestLanStreamSelector.SelectorInfo.Selector> selectors) {
        if (version <= localExchangeVersion && localExchangeVersion >= 0) {
            MxLog.debug("ignore due to old version", version, "<=", localExchangeVersion);
            return;
        }

        if (!ObjectUtil.objectsEqual(localExchangeSelectors, selectors)) {
            localExchangeSelectors = selectors;
            MHMyself myself = getMyselfMember();
            LinphoneCall call = getCurrentCall();
            if (call == null || myself == null) {
                MxLog.debug(call, myself);
                localExchangeVersion = -1;
                return;
            }
            call.clearLocalExchangeAddr();
            call.setSelfMulticast(myself.getMemberId(), 0, 0);
            for (RequestLanStreamSelector.SelectorInfo.Selector client : localExchangeSelectors) {
                call.addLocalExchangeAddr(client.rtpIP, client.rtpPort, client.label, client.level);
            }
        }
        localExchangeVersion = version;
    }

    /**
     * Accepts the list only when its version is newer, then replaces all floor times and fires
     * APPLIED_FLOOR_MEMBERS even if the entries match the previous ones. A null bean parses to
     * null and is ignored.
     */
    void updateAppliedFloorList(JsonObject bean) {
        ConfBean.AppliedFloorList list = MHConstants.gson.fromJson(bean, ConfBean.AppliedFloorList.class);
        if (list != null) {
            if (list.version <= appliedFloorVersion) {
                MxLog.debug("ignore due to old version", list.version, "<=", appliedFloorVersion);
                return;
            }

            appliedFloorVersion = list.version;
            applyFloorTimes.clear();
            if (list.afs != null) {
                for (ConfBean.AppliedFloorList.AppliedInfo applied : list.afs) {
                    applyFloorTimes.put(applied.memberID, applied.applyTS);
                }
            }

            fireEvent(new MHWatch4Conf.APPLIED_FLOOR_MEMBERS());
        }
    }

    /**
     * Copy of the education floor map as last announced, so APPLIED_FLOOR_LIST_FOR_EDU fires only
     * on real changes.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Long> appliedFloorForEduSnapshot = new HashMap<>();

    /**
     * Replaces the education floor times without a version check and fires the event only when the
     * new map differs from the snapshot, which is then refilled from it; for example receiving {3:
     * 100} twice fires once.
     */
    void updateAppliedFloorListForEdu(JsonObject bean) {
        ConfBean.AppliedFloorList list = MHConstants.gson.fromJson(bean, ConfBean.AppliedFloorList.class);
        if (list != null) {
            applyFloorForEduTimes.clear();

            if (list.afs != null) {
                for (ConfBean.AppliedFloorList.AppliedInfo applied : list.afs) {
                    applyFloorForEduTimes.put(applied.memberID, applied.applyTS);
                }
            }

            if (!applyFloorForEduTimes.equals(appliedFloorForEduSnapshot)) {
                //更新mid，applyTS
                Iterator<Map.Entry<Integer, Long>> iterator = applyFloorForEduTimes.entrySet().iterator();
                appliedFloorForEduSnapshot.clear();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Long> o = iterator.next();
                    int mid = o.getKey();
                    long ts = o.getValue();

                    appliedFloorForEduSnapshot.put(mid, ts);
                }

                fireEvent(new MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU());
            }
        }
    }

    /**
     * Replaces the speaker set with the list's speakers and fires SPEAKING_LIST on every parsed
     * list.
     */
    private void updateSpeakingList(JsonObject speakers) {
        ConfBean.SpeakingList list = MHConstants.gson.fromJson(speakers, ConfBean.SpeakingList.class);
        if (list != null) {
            speakingMembers.clear();
            speakingMembers.addAll(list.speakers);

            fireEvent(new MHWatch4Conf.SPEAKING_LIST());
        }
    }

    private boolean ignoreChatLog;
    private boolean strictSync;
    @NotifiableField
    private String requireLiveQRInfoFromUid = "";

    @Override
    public String getRequireLiveQRInfoFromUid() {
        return requireLiveQRInfoFromUid;
    }

    /**
     * Local recording adds 2 and server recording adds 1, so both give 3 and neither gives 0.
     */
    void setVideoCallFlags(boolean isStartRecord, boolean isLocalRecord) {
        int recordFlag = 0;
        recordFlag += isLocalRecord ? 2 : 0;
        recordFlag += isStartRecord ? 1 : 0;
        setRecordState(recordFlag);
    }

    void setMultiVideoFlag(boolean isStartLive) {
        setStartLive(isStartLive);
    }

    void setRequireLiveQRInfoFromUid2(String uid) {
        setRequireLiveQRInfoFromUid(uid);
    }

    void notifyLiveStateQrPush() {
        fireEvent(new MHWatch4Conf.CONFERENCE_LIVE_STATE_QR_PUSH());
    }

    void notifyLiveStateWeb() {
        fireEvent(new MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB());
    }

    void notifyReservationTimeOut(){
        fireEvent(new MHWatch4Conf.RESERVATION_MEETING_TIME_OUT());
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so a missing or other allow
     * value turns local control off; the event fires on every call.
     */
    void updateLocalControlInfo(JsonObject jsonObject) {
        String allow = GsonUtil.getString(jsonObject, "allow");
        String controlBox = GsonUtil.getString(jsonObject, "control_box");

        allowLocalControl = Boolean.valueOf(allow);
        controlBoxId = controlBox;

        fireEvent(new MHWatch4Conf.CONFERENCE_ALLOW_LOCAL_CONTROL());
    }

    /**
     * Falls back to the current user's id when inviterId is negative; used as the chat log peer.
     */
    long getInviterIdOrMyUid() {
        long peerId = getInviterId();

        if (peerId < 0) {
            peerId = MHCore.getInstance().getContactService().getMyId();
        }
        return peerId;
    }

    /**
     * Maps a peer's final call status to a release cause; statuses outside this map give null.
     */
    private static final HashMap<IMHParticipant.CallStatus, ReleaseCause> callStatusReleaseCauseMap = new HashMap<IMHParticipant.CallStatus, ReleaseCause>();

    static {
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_BUSY, ReleaseCause.CALLEE_BUSY);
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_NO_ANSWER, ReleaseCause.CALLEE_NO_ANSWER);
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_REJECT, ReleaseCause.CALLEE_REJECT);
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_UNREACHABLE, ReleaseCause.CALLEE_NOT_REACHABLE);
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_IN_DEVICE_CONTROL, ReleaseCause.CALLEE_UNDER_CONTROL);
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_ABNORMAL_CLEARING, ReleaseCause.OTHER);
        callStatusReleaseCauseMap.put(IMHParticipant.CallStatus.NOT_IN_CONF_KICK_FROM_CONFER, ReleaseCause.OTHER);
    }

    /**
     * Keeps the first recorded cause; an unmapped status leaves it null, so a later status can
     * still set one.
     */
    private void onParticipantCallStatus(IMHParticipant.CallStatus callStatus) {
        if (getReleaseCause() == null) {
            setReleaseCause(callStatusReleaseCauseMap.get(callStatus));
        }
    }

    /**
     * Ready means every initial piece has arrived: a conf bean version, an id, a chairman, the SIP
     * URI, a control mode, a member set and an applied-floor list.
     */
    private boolean isConfReady() {
        //获取会议信息都成功 才算成功；
        return confVersion != -1 && !StringUtil.isEmpty(confId) && chairmanId != -1
                && confExtraInfo != null && !StringUtil.isEmpty(controlMode)
                && memberSetVersion != -1
                && appliedFloorVersion != -1
                ;
    }

    /**
     * While not ready and retries remain, refreshes the conference; only a failed refresh
     * schedules another check one second later on the main thread with one retry less. Starting
     * with 3 therefore allows at most three refreshes, and 0 does nothing.
     */
    void retryUntilReady(final int retries) {
        final boolean ready = isConfReady();

        MxLog.debug(ready, retries);
        // refresh, then check again after one second while retries remain
        if (!ready && retries > 0) {
            ConfService.getInstance().refreshConf(this, new MHOperationCallback.JsonCallback() {
                @Override
                public void onFailure(int errCode, @Nullable JsonObject error) {
                    ThreadUtil.runOnMainThreadDelayed(1000, new Runnable() {
                        @Override
                        public void run() {
                            retryUntilReady(retries - 1);
                        }
                    });
                }
            });
        }
    }

    @Override
    public IMHParticipant getRostrum() {
        return getMemberByUid(rostrumUid);
    }

    @Override
    public IMHParticipant getLayoutController() {
        return getMemberByUid(layoutControllerUid);
    }

    @Override
    public LayoutType getLayoutControlType() {
        return LayoutType.valueOf(layoutControlType);
    }

    @Override
    public PollType getLayoutControlPollType() {
        return PollType.valueOf(layoutControlPollType);
    }

    @Override
    public @NonNull
    List<Long> getLayoutControlMemberList() {
        return layoutControlMemberList;
    }

    @Override
    public @NonNull
    Map<Long, ControlMemberSelected> getLayoutControlMemberSelectedMap() {
        return layoutControlMemberSelectedMap;
    }

    @Override
    public @NonNull
    List<ControlMemberSelected> getLayoutControlMemberSelectedList() {
        return layoutControlMemberSelectedList;
    }

    /**
     * Copies the list's contents and fires CONTROLLED_LAYOUT_CHANGED only when they differ, so the
     * caller's list object is never kept.
     */
    public void setLayoutControlMemberList(List<Long> list) {
        if (!ObjectUtil.objectsEqual(layoutControlMemberList, list)) {
            MxLog.debug(list);
            layoutControlMemberList.clear();
            layoutControlMemberList.addAll(list);
            fireEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        } else {
            MxLog.debug("layout 成员不变");
        }
    }

    @Override
    public @NonNull
    List<Long> getLayoutControlLockedList() {
        return layoutControlLockedList;
    }

    @Override
    public @NonNull
    List<RequestUploadQosEvent.QosEvents> getQosEventList() {
        return qosEventList;
    }

    @Override
    public @NonNull
    Set<RequestUploadQosEvent.QosEvents> getQosEventSet() {
        return qosEventSet;
    }

    /**
     * Same change-only copy for the locked user ids.
     */
    private void setLayoutControlLockedList(List<Long> list) {
        if (!ObjectUtil.objectsEqual(layoutControlLockedList, list)) {
            MxLog.debug(list);
            layoutControlLockedList.clear();
            layoutControlLockedList.addAll(list);
            fireEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }
    }

    void notifyChildNodeReloadStream(){
        fireEvent(new MHWatch4Conf.CHILD_NODE_RELOAD_STREAM());
    }

    /**
     * Drops layout control that is not newer than the last version. A lecturer uses the lecturer
     * block and others the attendee block, each falling back to the shared controlInfo when
     * absent.
     */
    void applyLayoutControl(ConfLayoutControl conf) {
        if (conf.version <= layoutControlVersion) {
            MxLog.debug("ignore due to old version", conf.version, "<=", layoutControlVersion);
            return;
        }

        layoutControlVersion = conf.version;

        ConfLayoutControl.ControlInfo controlInfo = imLecturer() ? conf.lecturer : conf.attendee;
        if (controlInfo == null) {
            controlInfo = conf.controlInfo;
        }
        applyControlInfo(controlInfo);
    }

    /**
     * Compares the stored layout fields with the info; empty controller or layout type strings
     * read as -1, as they do when the info is applied.
     */
    private boolean isLayoutUnchanged(ConfLayoutControl.ControlInfo controlInfo) {
        return ObjectUtil.objectsEqual(layoutControlMemberList, controlInfo.memberList)
                && layoutControlType == Integer.parseInt((!TextUtils.isEmpty(controlInfo.layoutType))?controlInfo.layoutType:"-1")
                && layoutControllerUid == Long.parseLong((!TextUtils.isEmpty(controlInfo.controller))?controlInfo.controller:"-1")
                && layoutControlShowSmallsInPip == controlInfo.showSmallsInPip
                && layoutControlPollType == controlInfo.poll
                && ObjectUtil.objectsEqual(layoutControlLockedList, controlInfo.locks)
                && strictSync == controlInfo.isStrictSync
                ;
    }

    /**
     * Changes the children list in place and fires CONF_CHILDREN_CHANGE only when the contents
     * differ.
     */
    void setConfChildrenList(List<ConfChildrenChangeBean.ConfChildren> list) {
        if (!ObjectUtil.objectsEqual(confChildrenList, list)) {
            MxLog.debug(list);
            confChildrenList.clear();
            confChildrenList.addAll(list);
            fireEvent(new MHWatch4Conf.CONF_CHILDREN_CHANGE(confChildrenList, confChildrenList));
        }
    }

    /**
     * Sets the layout type at once, but the member list only after the listed members are fetched,
     * so the layout's user ids already resolve to cached members when the list changes. An empty
     * member list leaves the current list, because the fetch returns without calling back.
     */
    void applyParentMss(@NonNull ConfParentMssBean.MssData mss) {
        if (mss.getLayout() != null) {
            setLayoutControlType(Integer.parseInt((!TextUtils.isEmpty(mss.getLayout().type))?mss.getLayout().type:"-1"));

            Set<Integer> memberIds;
            final List<Long> uids = new ArrayList<>();

            memberIds = new HashSet<>();
            if (mss.getLayout().getMembers() != null) {
                for (ConfParentMssBean.MssData.LayoutMember data : mss.getLayout().getMembers()) {
                    uids.add(data.getUid());
                    memberIds.add((int) data.getMid());
                }
                requestMembersWithCallback(memberIds, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        super.onDone();
                        setLayoutControlMemberList(uids);
                    }
                });
            }
        }
    }

    /**
     * Handles the layout like applyParentMss. Per-member MSS entries apply only when the
     * conference with the push's id is E-GOV: stream labels are reset and set per selected member,
     * and entries selecting myself set myself's multicast label and OR their levels into state,
     * which becomes the new video state with the push's version. For example entries for myself
     * with levels 1 and 2 give state 3.
     */
    void applyGlobalMss(@NonNull final ConfGlobalMssBean mss) {
        int state = 0;
        if (mss.getLayout() != null) {
            setLayoutControlType(Integer.parseInt((!TextUtils.isEmpty(mss.getLayout().type))?mss.getLayout().type:"-1"));

            Set<Integer> memberIds;
            final List<Long> uids = new ArrayList<>();

            memberIds = new HashSet<>();
            if (mss.getLayout().getMembers() != null) {
                for (ConfGlobalMssBean.LayoutMember data : mss.getLayout().getMembers()) {
                    uids.add(data.getUid());
                    memberIds.add((int) data.getMid());
                }
                requestMembersWithCallback(memberIds, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        super.onDone();
                        setLayoutControlMemberList(uids);
                    }
                });
            }
        }
        List<ConfGlobalMssBean.MemberMss> memberList = mss.getMss();
        if (mss.getMss() != null && memberList.size() > 0) {
            MHConf curConf = ConfManager.getInstance().findOrCreateConf(mss.getConfid(), false);
            if(curConf!=null && curConf.isEGov()) {
                getVideoStreamManager().reset();
                IMHMyself myself = curConf.getMyselfMember();
                MyselfMulticast multicast = new MyselfMulticast();
                for (ConfGlobalMssBean.MemberMss data : memberList) {
                    getVideoStreamManager().updateLabel(data.selected, data.label);
                    if (myself != null && myself.getMemberId() == data.selected) {
                        state |= data.level;
                        multicast.label = data.label;
                        multicast.level = data.level;
                        multicast.mid = data.selected;
                        curConf.setMyselfLabel(multicast);
                    }
                }
                curConf.onVideoStateChanged(mss.version, state);
            }
        }
    }

    /**
     * Only global MSS versions newer than the last one are applied.
     */
    void updateGlobalMss(@NonNull ConfGlobalMssBean mss) {
        if (mss.version <= globalMssVersion) {
            MxLog.debug("ignore due to old version", mss.version, "<=", globalMssVersion);
            return;
        }

        globalMssVersion = mss.version;
        applyGlobalMss(mss);
    }

    /**
     * Acts when myself is unknown or in the conference. Rebuilds layoutUids from the controller
     * (unparseable gives -1), members and locks. Users without a cached member but with a known
     * contact are queried first, up to two tries, and the fields are applied afterwards. If none
     * need querying, the fields are applied only when something differs, after a subscription with
     * three attempts is started.
     */
    private void applyControlInfo(ConfLayoutControl.ControlInfo controlInfo) {
        IMHMyself myself = getMyselfMember();
        // skip while myself is not in conf
        if (myself == null || myself.isInConf()) {
            if (controlInfo == null) {
                return;
            }

            // collect contacts of layout users not yet cached as members
            layoutUids.clear();
            layoutUids.add(SundryUtil.parseLong(controlInfo.controller, -1));
            layoutUids.addAll(controlInfo.memberList);
            layoutUids.addAll(controlInfo.locks);

            List<MHIContact> contacts = new ArrayList<>();
            for (Long uid : layoutUids) {
                if (uid != null) {
                    MHConfMember member = getMemberByUid(uid);
                    if (member == null) {
                        MHIContact contact = MHCore.getInstance().getContactService().findContact(uid);
                        if (contact != null && !contacts.contains(contact)) {
                            contacts.add(contact);
                        }
                    }
                }
            }

            if (contacts.isEmpty()) {
                if (!isLayoutUnchanged(controlInfo)) {
                    ConfService.getInstance().subscribeUntilSuccess(this, 3);
                    applyControlInfoToFields(controlInfo);
                }
            } else {
                queryParticipantsForLayout(controlInfo, contacts, 2);
            }
        }
    }

    /**
     * Success re-subscribes and applies the info; failure retries while tryCount is above 1, so 2
     * means at most two queries, and after the last failure the info is not applied.
     */
    private void queryParticipantsForLayout(final ConfLayoutControl.ControlInfo controlInfo, final List<MHIContact> contacts, final int tryCount) {
        MxLog.debug(controlInfo, contacts, tryCount);


        ConfService.getInstance().queryParticipantsByUid(this, contacts, false, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> participants) {
                IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
                if (conferenceService != null) {
                    conferenceService.subscribeUntilSuccess(MHConf.this, 3);
                }
                applyControlInfoToFields(controlInfo);
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored error) {
                if (tryCount > 1) {
                    queryParticipantsForLayout(controlInfo, contacts, tryCount - 1);
                }
            }
        });
    }

    /**
     * Empty controller or layout type strings become -1. The list setters and setIsStrictSync fire
     * only on change, and confWatcher turns layout type, poll and picture-in-picture changes into
     * CONTROLLED_LAYOUT_CHANGED.
     */
    private void applyControlInfoToFields(ConfLayoutControl.ControlInfo controlInfo) {
        setLayoutControllerUid(Long.parseLong((!TextUtils.isEmpty(controlInfo.controller))?controlInfo.controller:"-1"));
        setLayoutControlType(Integer.parseInt((!TextUtils.isEmpty(controlInfo.layoutType))?controlInfo.layoutType:"-1"));
        setLayoutControlShowSmallsInPip(controlInfo.showSmallsInPip);
        setLayoutControlPollType(controlInfo.poll);
        setLayoutControlMemberList(controlInfo.memberList);
        setLayoutControlLockedList(controlInfo.locks);
        setIsStrictSync(controlInfo.isStrictSync);
    }


    Collection<MHConfMember> getMemberCollection(){
        return members.getUnmutedMembers();
    }

    @Override
    public void updateLabMasterExtend() {
        fireEvent(new MHWatch4Conf.RECEIVE_EXAM_MASTER_EXTEND());
    }

    @Override
    public void updateLabExamDeviceNotify() {
        fireEvent(new MHWatch4Conf.RECEIVE_EXAM_DEVICE_NOTIFY());
    }

    @Override
    public void updateLabMasterBroadcast() {
        fireEvent(new MHWatch4Conf.RECEIVE_EXAM_MASTER_BROADCAST());
    }

    /**
     * Pushes the current video level to the call again.
     */
    @Override
    public void updateVideoSelectState() {
        applyVideoSelect();
    }

    /**
     * Watches this conference's own events to keep derived state and member data in step.
     */
    private final MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(IMHConference conf, final MHWatch4Conf.CONFERENCE_CONNECTED e) {
            MHMyself myself = getMyselfMember();
            if (myself != null && !MHAppRuntimeInfo.isDeputy()) {
                myself.onConfConnected();
            }
        }

        // When the current conference's session changes, the chat log for the new session is
        // fetched or created with the inviter, or the current user, as peer.
        @Override
        public void onEvent(IMHConference conf, MHWatch4Conf.SESSION e) {
            if (ConfService.getInstance().getCurrentConf() == MHConf.this) {
                long peerId = getInviterIdOrMyUid();
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    LinphoneCall call = lc.getCurrentCall();
                    ConfChatLog.getOrCreateLog(getSession(), peerId, call, isVideoConference());
                }
            }
        }

        // When the conference ends, an invited one-to-one call that never connected, with myself
        // not in the conference and no cause yet, is marked CALLEE_NO_ANSWER. A call still in a
        // non-final state is then terminated.
        @Override
        public void onEvent(IMHConference conf, MHWatch4Conf.STATUS e) {
            IMHMyself myself = getMyselfMember();
            if (isEnded()) {
                if (isTypeP2p() && isInvited() && getReleaseCause() == null) {
                    if (currentCall == null || currentCall.getConnectedTime() == 0) {
                        if (myself == null || !myself.isInConf()) {
                            setReleaseCause(IMHConference.ReleaseCause.CALLEE_NO_ANSWER);
                        }
                    }
                }
                // terminate the call if it is still active
                LinphoneCall.State callState = getCallState();
                if (callState != null && callState != LinphoneCall.State.CallEnd && callState != LinphoneCall.State.Error && callState != LinphoneCall.State.CallReleased) {
                    ConfService.getInstance().terminateCall(MHConf.this);
                }
            }
        }

        // Fetches the chairman's member record when the new chairman is not cached.
        @Override
        public void onEvent(IMHConference conf, MHWatch4Conf.CHAIRMAN_ID e) {
            if (getChairman() == null) {
                requestMembersByIds(Collections.singleton(getChairmanId()));
            }
        }

        // A positive shower without a cached member is fetched first; its later MEMBERS_SET.Added
        // event lets the handler below fire PPT_SHARING_CHANGED once the member is in the
        // conference. Otherwise the change fires at once.
        @Override
        public void onEvent(IMHConference conf, MHWatch4Conf.PPT_SHOWER_ID e) {
            if (getPptShowerId() > 0 && getPptShowerMember() == null) {
                requestMembersByIds(Collections.singleton(getPptShowerId()));
            } else {
                fireEvent(new MHWatch4Conf.PPT_SHARING_CHANGED());
            }
        }

        @Override
        public void onEvent(IMHConference conf, MHWatch4Conf.SAVING_BW_CHARACTER e) {
            applyVideoSelect();
        }

        // Same pattern for the member taking attendance.
        @Override
        public void onEvent(IMHConference conf, MHWatch4Conf.TAKE_ATTENDANCE_ID e) {
            if (getTakeAttendanceId() > 0 && getTakeAttendanceMember() == null) {
                requestMembersByIds(Collections.singleton(getTakeAttendanceId()));
            } else {
                fireEvent(new MHWatch4Conf.TAKE_ATTENDANCE_CHANGED());
            }
        }

        // Fires the sharing or attendance change that the handlers above deferred when the member
        // they were waiting for is added.
        @Override
        public void onEvent_MEMBERS_SET(IMHConference conf, MHWatch4Conf.MEMBERS_SET.Added e) {
            if (e.item instanceof MHConfMember) {
                MHConfMember member = (MHConfMember) e.item;
                if (member.getMemberId() == pptShowerId && member.isInConf()) {
                    fireEvent(new MHWatch4Conf.PPT_SHARING_CHANGED());
                }
                if (member.getMemberId() == getTakeAttendanceId()) {
                    fireEvent(new MHWatch4Conf.TAKE_ATTENDANCE_CHANGED());
                }
            }
        }


        // Layout type, picture-in-picture and poll changes are all reported to listeners as
        // CONTROLLED_LAYOUT_CHANGED.
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.LAYOUT_CONTROL_TYPE e) {
            fireEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP e) {
            fireEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.LAYOUT_CONTROL_POLL_TYPE e) {
            fireEvent(new MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED());
        }
    };

    /**
     * Watches participants to end one-to-one conferences and to react to myself joining.
     */
    private final MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(IMHParticipant member, MHWatch4Participant.STATUS e) {
            // In a one-to-one conference, when the peer is no longer in the conference and not
            // being invited, its call status becomes the release cause and the conference is
            // exited.
            if (isTypeP2p()) {
                IMHParticipant peer = getP2pPeer();
                if (member == peer) {
                    IMHParticipant.CallStatus callStatus = peer.getCallStatus();
                    if (!peer.isInConf() && callStatus != IMHParticipant.CallStatus.INVITING) { // invited but not answer, dont' terminate conference
                        MHConf.this.onParticipantCallStatus(peer.getCallStatus());
                        ConfService.getInstance().exitConf(MHConf.this);
                    }
                }
            }
        }

        @Override
        public void onEvent(@NonNull IMHParticipant member, @NonNull MHWatch4Participant.IN_CONF e) {
            // When myself joins, readiness is checked with up to three refreshes and the local
            // video status is sent; an in-conference change of the PPT shower tells sharing
            // listeners.
            if (member.isMyself() && member.isInConf()) {
                retryUntilReady(3);
                ConfService.getInstance().setLocalVideoStatus(MHConf.this, null, null, null);
            }
            if (member.getMemberId() == pptShowerId) {
                fireEvent(new MHWatch4Conf.PPT_SHARING_CHANGED());
            }
        }
    };

}
