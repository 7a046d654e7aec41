/*
 * Holds one conference participant's state, including identity, version, mute, online, video
 * status bits, call cause and invitation. It exposes this state as call and video status for
 * IMHParticipant. Server beans are merged field by field through applyBeanIfNewer, which can skip
 * beans whose version is not newer. Setters publish watch events, and a watcher registered in the
 * constructor starts or cancels a 65 s timer that clears the inviting flag. Video streams are kept
 * per level in a notifiable map: each added stream becomes a watch dependency of the member and
 * raises Added and Removed events. A call-status result is derived from online, inviting and the
 * cause string, checked in that order.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.lab.ParticipantSeat;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableMap;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

class MHConfMember extends MHWatch4Participant.WatchableParticipant implements IMHParticipant {

    /**
     * -1 means no versioned bean has been applied yet, so any bean with a version of 0 or more
     * passes the check in applyBeanIfNewer.
     */
    private int version = -1;
    private String userId = "";
    private int memberId = -1;
    private String name = "";
    private long onlineTime = 0;

    @NotifiableField
    private boolean mute = true;
    private long unmuteTime = 0;

    @NotifiableField
    private boolean online = false;
    @NotifiableField
    private int videoStatus = MHQosVideo.LevelEnum.GOOD.value;
    @NotifiableField
    private String cause = "";
    private boolean hidingController = false;
    private boolean observedType = false;

    private boolean inviting = false;
    private int role = 0;
    @NonNull
    private final MHConf conf;
    private IMHParticipant.ApplyFloorStatus applyFloorStatus = IMHParticipant.ApplyFloorStatus.APPLY_FLOOR_HIDE;
    private ParticipantSeat participantSeat;

    @Nullable
    @Override
    public IMHAudioStream getAudioStream(boolean isLocal) {
        // createAudioStream returns null, so this also returns null for both values of isLocal.
        return createAudioStream(isLocal);
    }

    @Nullable
    @Override
    public IMHVideoStream getVideoStream(@Nullable MHStreamDescription.LevelEnum level) {
        return findVideoStream(level);
    }

    private MHConfMember(@NonNull MHConf conf,
                         @Nullable String userId,
                         @Nullable Integer memberId,
                         @Nullable String name) {
        this.conf = conf;
        this.userId = userId;
        this.memberId = memberId != null ? memberId : -1;
        this.name = name != null ? name : "";

        // participantWatcher is a field initializer, which runs before this constructor body, so
        // the watcher is already non-null when it is registered.
        addParticipantWatcher(participantWatcher, MHThreadModeEnum.POSTING, 0);
    }

    MHConfMember(@NonNull MHConf conf,
                         long contactId,
                         @Nullable Integer memberId,
                         @Nullable String name) {
        this(conf, String.valueOf(contactId), memberId, name);
    }

    @Override
    public String toString() {
        return "[member@" + Integer.toHexString(hashCode()) + ":" + getUserId() + "/" + getMemberId() + "]";
    }

    public int getVersion() {
        return version;
    }

    private void setVersion(int version) {
        this.version = version;
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Returns -1 when userId is empty or is not a long; a parse failure is logged, not thrown. For
     * example, "1024" gives 1024 and "abc" gives -1.
     */
    private long parseUserId() {
        long contactId = -1;
        if (!StringUtil.isEmpty(userId)) {
            try {
                contactId = Long.valueOf(userId);
            } catch (Exception e) {
                MxLog.error(null, e);
            }
        }
        return contactId;
    }

    @Override
    public boolean isHidingController() {
        return hidingController;
    }

    private void setHidingController(boolean hidingController) {
        this.hidingController = hidingController;
    }

    @Override
    public boolean isObservedType() {
        return observedType;
    }

    private void setObservedType(boolean observedType) {
        this.observedType = observedType;
    }

    @Override
    public long getContactId() {
        return parseUserId();
    }

    @Nullable
    MHIContact getContact() {
        return MHCore.getInstance().getContactService()
                .findContact(getContactId());
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int getMemberId() {
        return memberId;
    }

    private void setMemberId(@Nullable Integer memberId) {
        this.memberId = memberId != null ? memberId : -1;
    }

    @NonNull
    @Override
    public String getName() {
        // When no name is stored, the contact's alias is shown instead, if the contact can
        // be found.
        if (StringUtil.isEmpty(name)) {
            MHIContact contact = getContact();
            if (contact != null) {
                return contact.getAliasOrEmpty();
            }
        }
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    long getOnlineTime() {
        return onlineTime;
    }

    private void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    @Override
    public long getUnmuteTime() {
        return unmuteTime;
    }

    private void setUnmuteTime(long unmuteTime) {
        this.unmuteTime = unmuteTime;
    }

    @Override
    public void setOnline(boolean value) {
        if (online != value) {
            super.setOnline(value);
            setOnlineTime(value ? SystemClock.elapsedRealtime() : 0);
            getWatchInfo().publish(new MHWatch4Participant.STATUS());
        }
    }

    @Override
    public int getVideoStatus() {
        MxLog.info2("LSD", videoStatus);
        return videoStatus;
    }

    @Override
    public void setVideoStatus(int videoStatus) {
        MxLog.info2("LSD", videoStatus);
        if (this.videoStatus != videoStatus) {
            MxLog.debug(videoStatus);
            // VIDEO_CAPCITY is raised only when the value moves between valid and invalid. For
            // example, 2 to 3 stays valid and raises nothing, while 2 to 6 goes from valid to
            // invalid and raises it.
            if (isValidVideoStatus(this.videoStatus) != isValidVideoStatus(videoStatus)) {
                onEvent(new MHWatch4Participant.VIDEO_CAPCITY());
            }
            super.setVideoStatus(videoStatus);
        }
    }

    @NonNull
    @Override
    public String getCause() {
        return cause;
    }

    @Override
    public void setCause(String cause) {
        if (cause == null) {
            cause = "";
        }
        if (!ObjectUtil.objectsEqual(this.cause, cause)) {
            super.setCause(cause);
            // Any non-empty cause ends an invitation; setInviting(false) publishes STATUS, which
            // cancels the pending timeout.
            if (!StringUtil.isEmpty(cause)) {
                setInviting(false);
            }
        }

    }

    private boolean isInviting() {
        return inviting;
    }

    /**
     * Starting an invitation clears the cause, so getCallStatus reports INVITING rather than a
     * leftover failure reason. Each change publishes STATUS, which arms or cancels the 65 s
     * timeout.
     */
    void setInviting(boolean inviting) {
        if (this.inviting != inviting) {
            this.inviting = inviting;
            if (inviting) {
                setCause((String) null);
            }
            getWatchInfo().publish(new MHWatch4Participant.STATUS());
        }
    }

    @Override
    public int getRole() {
        return role;
    }

    void setRole(int role) {
        if (this.role != role) {
            MxLog.verbose(role);
            this.role = role;
        }
    }

    /**
     * Returns 4 when bit 0x4 is set, 8 when bit 0x8 is set, and the stored status otherwise. When
     * the sharing bit 0x10 is set it also returns 4. For example, 0x12 has a camera, video enabled
     * and sharing, so it gives 4; 0x02 gives 2.
     */
    int computeVideoStatus() {
        int videoStatus = 4;
        if (isCameraExists()) {
            if (!isVideoEnabled()) {
                videoStatus = 8;
            } else if (!isSharing()) {
                videoStatus = getVideoStatus();
            }
        }
        return videoStatus;
    }

    private static boolean isValidVideoStatus(int videoStatus) {
        // Valid means only the low two bits may be set and the QoS level they hold is not 0, so
        // only 1, 2 and 3 qualify; 0 and 4 do not.
        return (videoStatus & 0xfffffffc)==0 && getQosLevel(videoStatus)!=0;
    }

    @Override
    public boolean isVideoStatusNormal() {
        return isValidVideoStatus(videoStatus);
    }

    @Override
    public boolean isAppliedFloor() {
        return conf.isAppliedFloor(this);
    }

    @Override
    public boolean isTalking() {
        // A member talks when the conference's speaking set contains its member id; with the
        // default id of -1 the check relies on that set's contents.
        return conf.getSpeakingMembers().contains(getMemberId());
    }

    private static int getQosLevel(int videoStatus) {
        return videoStatus & 0x00000003;
    }
    @Override
    public int getVideoStatusQosLevel() {
        return getQosLevel(videoStatus);
    }

    private static boolean hasCameraFlag(int videoStatus) {
        // The flag bits are inverted: a clear 0x4 bit means a camera exists, and a clear 0x8 bit
        // means video is enabled.
        return (videoStatus & 0x00000004)==0;
    }

    @Override
    public boolean isCameraExists() {
        MxLog.info2("LSD", videoStatus);
        return hasCameraFlag(videoStatus);
    }

    private static boolean isVideoEnabledFlag(int videoStatus) {
        return (videoStatus & 0x00000008)==0;
    }

    @Override
    public boolean isVideoEnabled() {
        return isVideoEnabledFlag(videoStatus);
    }

    private static boolean hasSharingFlag(int videoStatus) {
        MxLog.info2("LSD", videoStatus);
        return (videoStatus & 0x00000010)!=0;
    }

    private boolean isSharing() {
        return hasSharingFlag(videoStatus);
    }

    @Override
    public boolean isInConf() {
        // NOTE: same as online status
        return isOnline();
    }

    @Override
    public boolean isMyself() {
        MHCore core = MHCore.getInstance();
        long myself = core.getContactService().getMyId();
        // A userId that does not parse gives -1, which matches only if the contact service also
        // reports -1.
        return getContactId() == myself;
    }

    @NotNull
    @Override
    public CallStatus getCallStatus() {
        CallStatus callStatus = CallStatus.NOT_IN_CONF_NORMAL;
        if(isInConf()){
          callStatus = CallStatus.IN_CONF;
        }else if (isInviting()) {
            callStatus = CallStatus.INVITING;
        } else if (!StringUtil.isEmpty(cause)) {
            switch (cause) {
                case "NO_ANSWER":
                    callStatus = CallStatus.NOT_IN_CONF_NO_ANSWER;
                    break;
                case "USER_NOT_REGISTERED":
                    callStatus = CallStatus.NOT_IN_CONF_UNREACHABLE; //不可达,=未注册
                    break;
                case "USER_BUSY":
                    callStatus = CallStatus.NOT_IN_CONF_BUSY;
                    break;
                case "CALL_REJECTED":
                    callStatus = CallStatus.NOT_IN_CONF_REJECT;
                    break;
                case "RECOVERY_ON_TIMER_EXPIRE":
                case "CALL_ME_TIMEOUT":
                    callStatus = CallStatus.NOT_IN_CONF_UNREACHABLE;
                    break;
                case "UC":
                    callStatus = CallStatus.NOT_IN_CONF_IN_DEVICE_CONTROL;
                    break;
                case "PROGRESS_TIMEOUT":
                    callStatus = CallStatus.NOT_IN_CONF_NO_ANSWER;
                    break;
                default:
                    if (cause.startsWith("KICK_FROM_CONFER")) {//"KICK_FROM_CONFER@", memberId
                        // The text after "KICK_FROM_CONFER@" is the member id of the kicker. For
                        // member 12, "KICK_FROM_CONFER@12" or "KICK_FROM_CONFER@" gives NORMAL,
                        // while "KICK_FROM_CONFER@7" gives KICK_FROM_CONFER.
                        String sourceMemberId = cause.substring("KICK_FROM_CONFER@".length());
                        String myself = String.valueOf(getMemberId());
                        if (sourceMemberId.isEmpty() || sourceMemberId.equals(myself)) {
                            callStatus = CallStatus.NOT_IN_CONF_NORMAL;
                        } else {
                            callStatus = CallStatus.NOT_IN_CONF_KICK_FROM_CONFER;
                        }
                    } else if (cause.startsWith("KICK_FROM_GROUP")) {
                        callStatus = CallStatus.NOT_IN_CONF_KICK_FROM_GROUP;
                    }
                    break;
            }
        }
        return callStatus;
    }

    @Nullable
    public VideoStream findVideoStream(@Nullable MHStreamDescription.LevelEnum level) {
        return videoStreams.get(level);
    }

    @Override
    public boolean isTheStreamExist(MHStreamDescription.LevelEnum level) {
        VideoStream videoStream = findVideoStream(level);
        // A stream counts as existing only after its QoS data reports a loss rate of 0 or more; a
        // negative rate makes it count as absent.
        return videoStream!=null && videoStream.getQosVideo().getLatestLoseRateInfo().getLoseRate()>=0;
    }


    @NotifiableMap
    private HashMap<MHStreamDescription.LevelEnum, VideoStream> videoStreams = new HashMap<>();

    /**
     * Replacing a stream at a level first raises Removed for the old one and drops its watch
     * dependency. It then raises Added and links the new stream, so watchers never see two streams
     * at one level.
     */
    void putVideoStream(@NonNull MHStreamDescription.LevelEnum level, @NonNull VideoStream videoStream) {
        VideoStream old = videoStreams.put(level, videoStream);
        MxLog.debug(this, level, videoStream, old);
        if (old != null) {
            notifyEvent(new MHWatch4Participant.VIDEO_STREAMS_MAP.Removed(level, old));
            old.getWatchInfo().removeDependent(getWatchInfo());
        }
        notifyEvent(new MHWatch4Participant.VIDEO_STREAMS_MAP.Added(level, videoStream));
        videoStream.getWatchInfo().addDependent(getWatchInfo());
    }

    @SuppressWarnings("UnusedParameters")
    @Nullable
    public AudioStream createAudioStream(boolean isLocal) {
        return null;
    }

    @SuppressWarnings("all")
    private void applyBean(ConfMemberBean bean) {
        if (bean.getVersion()!=null) {
            setVersion(bean.getVersion());
        }
        if (bean.getConferMemberId()!=null) {
            setMemberId(bean.getConferMemberId());
        }
        if (bean.getUserId()!=null) {
            setUserId(bean.getUserId());
        }
        if (bean.getName()!=null) {
            setName(bean.getName());
        }
        if (bean.isMute()!=null) {
            setMute(bean.isMute());
        }
        if (bean.getUnmuteTime()!=null) {
            setUnmuteTime(bean.getUnmuteTime());
        }
        if (bean.isOnline()!=null) {
            setOnline(bean.isOnline());
        }
        if (bean.getVideoStatus()!=null && bean.getVideoStatus()!=-1) {
            setVideoStatus(bean.getVideoStatus());
        }
        if (bean.getCause()!=null) {
            setCause(bean.getCause());
        }
        if (bean.getMbrType()!=null) {
            setHidingController("CONTROL".equals(bean.getMbrType()));
            setObservedType("OBSERVED".equals(bean.getMbrType()));
        }
        if (bean.getRole()!=null) {
            setRole(bean.getRole());
        }
    }

    void applyBeanIfNewer(ConfMemberBean bean, boolean checkVersion) {
        // The bean is applied when the check is off, when the bean has no version, or when its
        // version is higher. With a stored version of 5, a bean at 5 is ignored and a bean at 6 is
        // applied.
        if (!checkVersion || bean.getVersion()==null || bean.getVersion() > getVersion()) {
            applyBean(bean);
        } else {
            MxLog.debug("ignore due to old version", bean.getVersion(), getVersion());
        }
    }

    @NonNull
    VideoStream createVideoStream(@NonNull MHStreamDescription streamDescription, int roleId, boolean isLocal) {
        // The old stream at this level is removed first, so putVideoStream finds no previous entry
        // and raises only Added.
        removeVideoStream(streamDescription, isLocal);
        VideoStream videoStream = new VideoStream(this, streamDescription.participant.getMemberId(),
                streamDescription.level, roleId);
        putVideoStream(streamDescription.level, videoStream);
        return videoStream;
    }

    void updateVideoStream(@NonNull MHStreamDescription streamDescription) {
        VideoStream videoStream = findVideoStream(streamDescription.level);
        if (videoStream != null) {
            MHStreamDescription.DecoderView oldDecoderView = videoStream.getDecoderView();
            videoStream.setDecoderView(streamDescription.view);
            // attach is called only when the decoder view actually changed, so a repeated update
            // with the same view does not attach again.
            if (streamDescription.view != oldDecoderView) {
                videoStream.attach();
            }
        }
    }

    void removeVideoStream(@NonNull MHStreamDescription streamDescription, boolean isLocal) {
        VideoStream videoStream = videoStreams.remove(streamDescription.level);
        MxLog.debug(streamDescription, videoStream, isLocal);
        if (videoStream != null) {
            // A local stream only loses its decoder view, while a remote stream is detached. In
            // both cases the watch dependency is dropped before the Removed event.
            if (isLocal) {
                videoStream.setDecoderView((MHStreamDescription.DecoderView) null);
            } else {
                videoStream.detach();
            }
            videoStream.getWatchInfo().removeDependent(getWatchInfo());
            notifyEvent(new MHWatch4Participant.VIDEO_STREAMS_MAP.Removed(streamDescription.level, videoStream));
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setInviting(false);
        }
    };

    // 邀请中时 65s 后取消邀请标识；状态变为非邀请中则取消该定时
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant p, @NonNull MHWatch4Participant.STATUS param) {
            // INVITING is reported only while the member is offline and inviting, so going online
            // also cancels the timeout.
            if (getCallStatus() == CallStatus.INVITING) {
                ThreadUtil.runOnMainThreadDelayed(65 * 1000, timeoutRunnable);
            } else {
                ThreadUtil.removeMainThreadCallbacks(timeoutRunnable);
            }
        }

        @Override
        public void onEvent(@NonNull IMHParticipant p, @NonNull MHWatch4Participant.MUTE mute) {
            //根据会议信令重新确认静音状态
            if (isMyself()) {
                ConfService.getInstance().applyMuteState();
            }
        }
    };

    @Override
    public void setApplyFloorStatus(ApplyFloorStatus applyFloorStatus) {
        this.applyFloorStatus = applyFloorStatus;
        ThreadUtil.runOnMainThreadDelayed(15000, new Runnable() {
            @Override
            public void run() {
                MHConfMember.this.applyFloorStatus = ApplyFloorStatus.APPLY_FLOOR_HIDE;
                EventBus.getDefault().post(new IMHParticipant.ApplyFloorStatusChange());
            }
        });
    }

    @NonNull
    @Override
    public ApplyFloorStatus getApplyFloorStatus() {
        // This returns APPLY_FLOOR_HIDE until setApplyFloorStatus is first called.
        return applyFloorStatus;
    }

    @Override
    public void setParticipantSeat(ParticipantSeat seat) {
        participantSeat = seat;
    }

    @Override
    public ParticipantSeat getParticipantSeat() {
        return participantSeat;
    }

}
