/*
 * Defines what a client can read and change about one conference: its identity and duration,
 * recording flags, the linked session and group, member lookups and roles, layout-control and
 * polling state, floor requests and QoS events. A few flags have setters, but most members are
 * read-only. It extends MHWatch4Conf.IMHConferenceWatchable. The nested code enums share one
 * pattern. Each constructor registers its code with EnumMapUtil, and getValue reads that code
 * back. ReleaseCause, LayoutType and PollType also resolve an int code to its constant through
 * valueOf.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.EnumMapUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IMHConference extends MHWatch4Conf.IMHConferenceWatchable {
    @NonNull
    String getId();

    long getConferenceMeetinglength();

    void setConferenceMeetinglength(long conferenceMeetinglength);

    String getConferenceSchid();

    void setConferenceSchid(String conferenceSchid);

    /**
     * 本地录制
     */
    boolean isLocalRecord();

    /**
     * 自动开启本地录制
     */
    boolean isAutoStartLocalRecord();

    void setAutoStartLocalRecord(boolean autoStartLocalRecord);

    boolean isStartRecord();

    /**
     * 实验
     */
    boolean isLabRecord();

    @NonNull
    String getName();

    /**
     * Release reasons grouped by hundreds: 1xx for callee outcomes, 200 for the caller cancelling,
     * 3xx for network and media, and 999 for anything else; valueOf(103) resolves to CALLEE_BUSY.
     */
    enum ReleaseCause {
        CALLEE_NO_ANSWER(100),
        CALLEE_NOT_REACHABLE(101),
        CALLEE_REJECT(102),
        CALLEE_BUSY(103),
        CALLEE_UNDER_CONTROL(104),
        CALLER_CANCEL(200),
        NETWORK(300),
        MEDIA_TIMEOUT(301),
        OTHER(999);

        ReleaseCause(int value) {
            EnumMapUtil.register(this, value);
        }

        public int getValue() {
            // The cast to Integer matches the boxed int that the constructor registered.
            return (Integer) EnumMapUtil.getValue(this);
        }

        public static ReleaseCause valueOf(int value) {
            return EnumMapUtil.lookupEnum(ReleaseCause.class, value);
        }
    }

    enum LayoutType {
        PIP(0, 6), //画中画0 宫格6
        PIP_2(102, 2),
        TILE_1(1),
        TILE_2(2),
        TILE_3(3),
        /**
         * Registers 104 rather than 4, so its code stays apart from GRID_2X2's even though both
         * report four windows.
         */
        TILE_4(104, 4),
        SURROUND_6(6),
        SURROUND_8(8),
        SURROUND_10(10),
        GRID_2X2(4),
        GRID_3X3(9),
        GRID_4X4(16);

        /**
         * Window count of the layout, set once in the constructor and kept separate from the
         * registered code.
         */
        int winCount;

        /**
         * Keeps the code and the window count apart: PIP registers 0 but has 6 windows, and PIP_2
         * registers 102 but has 2.
         */
        LayoutType(int value, int winCount) {
            EnumMapUtil.register(this, value);
            this.winCount = winCount;
        }

        /**
         * Uses the code as the window count as well, so TILE_3 gets code 3 and 3 windows, and
         * GRID_4X4 gets code 16 and 16 windows.
         */
        LayoutType(int value) {
            this(value, value);
        }

        public int getValue() {
            return (Integer) EnumMapUtil.getValue(this);
        }

        public int getWinCount() {
            return winCount;
        }

        /**
         * Looks up by the registered code, not the window count, so valueOf(4) targets GRID_2X2
         * (code 4) and not TILE_4 (code 104).
         */
        public static LayoutType valueOf(int value) {
            return EnumMapUtil.lookupEnum(LayoutType.class, value);
        }
    }

    /**
     * 轮询时间类型
     */
    enum PollType {
        /**
         * Timed entries store 0, 10, 30, 60 and 180.
         */
        TYPE_NO(0),
        TYPE_10S(10),
        TYPE_30S(30),
        TYPE_60S(60),
        TYPE_180S(180),
        /**
         * The last two use Integer.MAX_VALUE and MAX_VALUE - 1, far above the timed codes, so all
         * seven codes stay distinct.
         */
        TYPE_manually(Integer.MAX_VALUE),
        TYPE_1BY1(Integer.MAX_VALUE - 1);

        PollType(int value) {
            EnumMapUtil.register(this, value);
        }

        public int getValue() {
            return (Integer) EnumMapUtil.getValue(this);
        }

        public static PollType valueOf(int value) {
            return EnumMapUtil.lookupEnum(PollType.class, value);
        }
    }

    enum ConfMode {
        NORMAL("NORMAL"),
        OBSERVED("OBSERVED"),
        CONTROL("CONTROL");

        /**
         * Registers a String instead of an int, so getValue casts to String, and this enum has no
         * valueOf(int).
         */
        ConfMode(String value) {
            EnumMapUtil.register(this, value);
        }

        public String getValue() {
            return (String) EnumMapUtil.getValue(this);
        }
    }

    /**
     * 会议状态
     */
    enum Status {
        /**
         * These states register no code, so Status has neither getValue nor a code-based valueOf.
         */
        NOT_START,
        ONGOING,
        END
    }

    @Nullable
    MHISession getSession();

    @Nullable
    String getGroupId();

    @Nullable
    MHIGroup getGroup();

    /**
     * 来自谁的邀请
     */
    long getInviterId();

    @Nullable
    IMHParticipant getLecturer(boolean checkH264);

    @Nullable
    IMHParticipant getPptShower();

    @Nullable
    IMHParticipant getRostrum();

    @Nullable
    IMHParticipant getP2pPeer();

    /**
     * 获取所有会议参与者(已含本人)
     */
    @NonNull
    Set<IMHParticipant> getParticipants();

    @Nullable
    IMHParticipant getMemberByUserId(long userId);

    /**
     * 会议中与会人数
     */
    int getMemberCountOfInConf();

    int getMemberCount();

    @Nullable
    ReleaseCause getReleaseCause();

    @NonNull
    Status getStatus();

    LayoutType getLayoutControlType();

    @NonNull
    List<Long> getLayoutControlMemberList();

    @NonNull
    List<Long> getLayoutControlLockedList();

    PollType getLayoutControlPollType();

    boolean isLayoutControlShowSmallsInPip();

    List<ControlMemberSelected> getLayoutControlMemberSelectedList();

    @NonNull
    Map<Long, ControlMemberSelected> getLayoutControlMemberSelectedMap();


    @Nullable
    IMHParticipant getChairman();

    /**
     * Tests any given member, while imChairman below answers only for the local user.
     */
    boolean isChairman(IMHParticipant participant);

    @Nullable
    IMHParticipant getTakeAttendance();

    @Nullable
    IMHMyself getMyself();

    MyselfMulticast getMyselfLabel();

    /**
     * 由该用户uid控制大小流请求发送
     */
    @Nullable
    long getLayoutControllerUid();

    @Nullable
    IMHParticipant getLayoutController();

    @NonNull
    String getAssCode();

    @NonNull
    Set<Integer> getSpeakingMembers();

    String getOpNumber();

    boolean isVideoCall();

    void setVideoCall(boolean videoCall);

    boolean isVideoConference();

    boolean isAutoLive();

    boolean getLiveState();

    //课堂录制,固定id
    String getLivebox();

    boolean isGroupPoll();

    void setGroupPoll(boolean groupPoll);

    boolean isChairControl();

    boolean isMySelfControlMode();

    void setIsMyelfControlMode(boolean isMyelfControlMode);

    boolean isMySelfObservedMode();

    void setIsMyelfObservedMode(boolean isMySelfObservedMode);

    Long getPPTStartShareTime();

    String getVideoSource();

    void setFocusedMembers(Set<IMHParticipant> members);

    boolean isIgnoreChatLog();

    void setIgnoreChatLog(boolean ignoreChatLog);

    boolean isInvited();

    boolean isEnded();

    boolean isStarted();

    /**
     * These no-argument role checks concern the local user, unlike the participant-taking
     * isChairman.
     */
    boolean imRootNode();

    boolean imMainClass();

    boolean imChairman();

    boolean imLecturer();

    boolean isTypeP2p();

    /**
     * 本地录像
     */
    String getLocalRecordBox();

    Long getRollCallTime();

    @NonNull
    Set<Integer> getApplyFloorForEduMemberIds();

    @NonNull
    Set<Integer> getApplyFloorMemberIds();

    void setCallMyDeputy(boolean myDeputy);

    boolean isCallMyDeputy();

    void setIsStrictSync(boolean isStrictSync);

    boolean isStrictSync();

    List<ConfChildrenChangeBean.ConfChildren> getConfChildrenList();

    void updateVideoSelectState();

    boolean isPPTShared();

    String getRequireLiveQRInfoFromUid();

    @Nullable
    IMHParticipant getMemberByMemberId(int memberId);


    /**
     * 请求单发流
     */
    void updateLabMasterBroadcast();

    void updateLabMasterExtend();

    void updateLabExamDeviceNotify();

    /**
     * The same QoS events are exposed as an ordered list and as a set, and both are non-null.
     */
    @NonNull
    List<RequestUploadQosEvent.QosEvents> getQosEventList();

    @NonNull
    Set<RequestUploadQosEvent.QosEvents> getQosEventSet();

    boolean isAllowToLocalControl();

    boolean isEGov();

    //会议控制盒
    String getControlBoxId();

    boolean isTimeoutWarning();

    String getConfScenes();

    /**
     * Floor requests come in two parallel families, general and Edu, each with its own member-id
     * getter above and its own count.
     */
    boolean isAppliedFloor(IMHParticipant participant);

    long getApplyFloorTime(IMHParticipant participant);

    boolean isAppliedFloorForEdu(IMHParticipant participant);

    int getApplyFoorCountForEdu();

    int getApplyFloorCount();

}
