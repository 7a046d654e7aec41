/*
 * Offers conference-level operations: creating, finding, joining, leaving and ending conferences,
 * calling, muting, inviting and hanging up members, roll call, floor requests, layout sync, stream
 * loading and paged participant queries. Most operations take the target conference and report
 * through an optional callback from MHOperationCallback or CallbackX. Conference-wide events, such
 * as incoming or missed conferences, mic mute changes, group conferences starting or ending and
 * voice-AI sentences, reach Watcher instances added with registerWatcher. The interface also holds
 * process-wide switches, such as mic mute, do-not-disturb and the default preview window.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.video.RequestLabAddComment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.linphone.core.LinphoneCall;

public interface IMHConferenceService extends MHWatch4ConfService.IMHConferenceServiceWatchable {
    //region 会议管理
    @Nullable
    IMHConference createAdminConference(@NonNull MHISession session, String title, String congcode, boolean videoCall
            , boolean autoLive, Set<RequestCreateGroupConf.CallMember> callMembers, String scheId, String opnumber
            , String mcuserid, String box, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    /**
     * Shorter counterpart of createAdminConference: it returns a nullable conference and sends
     * failure text through the optional ErrorMessageCallback.
     */
    @Nullable
    IMHConference createConference(@NonNull MHISession session, boolean videoCall, boolean autoLive, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    /**
     * The lookup overloads resolve a conference from a session, conference id, Linphone call,
     * group or contact, and every one of them may return null.
     */
    @Nullable
    IMHConference getConference(MHISession session);

    @Nullable
    IMHConference getConference(String confId);

    @Nullable
    IMHConference getConference(LinphoneCall call);

    @Nullable
    IMHConference getConference(MHIGroup group);

    @Nullable
    IMHConference getConference(MHIContact contact);

    @Nullable
    IMHConference getCurrentConference();

    /**
     * The two join overloads differ only in their second argument: a boolean, or a ConfMode
     * constant (NORMAL, OBSERVED or CONTROL).
     */
    @Nullable
    IMHConference joinConference(MHIGroup group, boolean join, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    @Nullable
    IMHConference joinConference(MHIGroup group, IMHConference.ConfMode mode, @Nullable MHOperationCallback.ErrorMessageCallback callback);

    /**
     * Takes no callback, unlike endConf just below, which reports through an optional
     * JsonCallback.
     */
    void exitConf(IMHConference conference);

    void endConf(IMHConference conference, @Nullable MHOperationCallback.JsonCallback callback);

    void modMeetingTime(IMHConference conference, long time, MHOperationCallback.JsonCallback callback);

    /**
     * 全员呼叫
     *
     * @param startOrStop 开始/结束呼叫
     */
    void callAll(IMHConference conference, boolean startOrStop, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * 呼叫某人
     */
    void callConfMember(IMHConference conference, IMHParticipant participant, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 呼叫多个成员
     */
    void callConfMember(IMHConference conference, Collection<IMHParticipant> participants, @Nullable MHOperationCallback.JsonCallback
            callback);

    /**
     * 全员禁言 (会议, 超级权限) / 全体静音
     *
     * @param exemptParticipant 需要排除, 不静音的成员
     */
    void muteAllExceptConfMember(@Nullable IMHConference conference, @Nullable IMHParticipant exemptParticipant, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 禁言某人
     *
     * @param mute 禁言/取消禁言
     */
    void muteConfMember(IMHConference conference, IMHParticipant participant, boolean mute, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 切换静音
     */
    void muteMic(boolean mute);

    /**
     * 接受或者拒绝邀请,拒绝需告知原因
     */
    void decline(IMHConference conference, boolean accepted);

    /**
     * Takes no conference argument, unlike decline, which names the conference it answers.
     */
    void answer();

    /**
     * 取消或添加端控模式
     */
    void setControlMode(IMHConference conference, boolean isControlMode, @Nullable MHOperationCallback.JsonCallback callback);

    void cancelScreenLayout(IMHConference conference);

    /**
     * 邀请成员
     */
    void addMemberToConf(boolean control, IMHConference conference, Set<Long> uids, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 挂断成员
     */
    void hangupConfMember(IMHConference conference, Collection<IMHParticipant> participants, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 点名
     */
    void takeAttendance(IMHConference conference, @Nullable IMHParticipant member, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * Uses the generic callback with Types.Ignored as its second type, like the query methods
     * below.
     */
    void setMySelfConfStateToPPT(@NonNull IMHConference conference, boolean showpptinConf, MHOperationCallback<Object, Types.Ignored> callback);

    void applyFloor(IMHConference conference, boolean cancel, @Nullable MHOperationCallback.JsonCallback callback);

    void applyFloorForEdu(IMHConference conference, boolean cancel, @Nullable MHOperationCallback.JsonCallback callback);

    void timeoutContinue(IMHConference conference, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 获取小流
     *
     * @param memberSelectedList 会议成员, 展示在哪个窗口的信息
     * @param layoutType         画面布局 (窗口数目)
     * @param pollMemberList     轮询的成员,
     *                           null, 不轮询
     *                           空列表, 自动轮询
     *                           非空列表, 只轮询在列表中的成员
     */
    void loadStream(@Nullable IMHConference conference
            , @Nullable Set<MHStreamDescription> memberSelectedList
            , IMHConference.LayoutType layoutType
            , @Nullable List<IMHParticipant> pollMemberList);

    /**
     * 同步画面布局
     *
     * @param groupMember 指定要点名的成员, null, 点名全部; empty, 全部取消点名
     * @param callMember  需要被请求大流的成员. null, 发给所有人; empty, 发给老师
     */
    void syncScreenLayout(IMHConference conference, IMHParticipant observedParticipant, IMHConference.LayoutType layoutType, Boolean
            confGive, IMHConference.PollType pollType, List<IMHParticipant> groupMember, long[]
                                  callMember, boolean isSpilt, boolean singleViewSelected);

    /**
     * 设置本地音视频得状态,目前指发送视频
     */
    void setLocalVideoStatus(IMHConference conference, Boolean receiveStatus, Boolean sendStatus, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * The role is a boxed Boolean, so null can be passed here as well as true or false.
     */
    void setLocalRole(IMHConference conference, Boolean role, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * 该成员持有发送视频的权利
     */
    void setVideoSource(IMHConference conference, String oadr, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * 轮询参与者
     */
    void queryPollParticipants(IMHConference conference, int statusType,long[] page
            , long[] memberIds, boolean excludeYourself
            , MHOperationCallback<List<IMHParticipant>, Types.Ignored> watchDog);

    /**
     * 查询参与者
     *
     * @param stateArrayString   筛选参与者状态, null 代表全部
     * @param startIndex 查询起点
     * @param maxCount   查询结果数量限制
     * @param memberIds  由搜索结果中, 额外筛选出, 在memberIds范围内的用户
     * @param keepInOnLineState 用于综合搜索和参会人员管理
     * @param watchDog 回调
     */
    void queryParticipants(IMHConference conference, int startIndex, int maxCount
            , long[] stateArrayString, long[] memberIds
            , boolean keepInOnLineState
            , MHOperationCallback<QueryParticipantsResult, Types.Ignored> watchDog);

    /**
     * Result type delivered through queryParticipants' callback: a total count plus the list of
     * returned participants.
     */
    class QueryParticipantsResult {
        /**
         * Public mutable fields with no defaults beyond zero and null, so a caller may see
         * participants as null.
         */
        public int totalCount;
        public List<IMHParticipant> participants;
    }

    void queryParticipantsByUid(IMHConference conference, List<MHIContact> userIdList, boolean callback, MHOperationCallback<List<IMHParticipant>, Types.Ignored> watchdog);

    void queryParticipantsForPatrol(@NonNull IMHConference conference, String searchText, int statusType, int maxCount
            , boolean keepInOnLineState, long[] memberIds, long[] uids
            , MHOperationCallback<PatrolInfo, Types.Ignored> watchDog);

    /**
     * Takes a single group id and returns a string, while queryConfIdByGroups takes a set of ids
     * and returns JSON.
     */
    void queryConfIdByGroup(String conggroupid, @Nullable MHOperationCallback.StringCallback callback);

    void queryConfIdByGroups(Set<String> conggroupid, @Nullable MHOperationCallback.JsonCallback callback);

    /**
     * 刷新各组的排队状态等数量
     */
    void refreshFilterCountOfInConf(IMHConference conference, long[] ids, MHOperationCallback<Integer, Types.Ignored> callback);

    void requestMySelfInfo(String userId, int querytype, @Nullable CallbackX<RequestGetMyInfo.SuccessRsp, ?> callback);

    /**
     * This class and the next have no fields, so only their type carries meaning.
     */
    static class MessageCallInitFail {
    }

    static class MessageTryAgainJoinConferenceEvent {
    }
    //endregion

    //region Watcher
    void registerWatcher(Watcher watcher);

    /**
     * Counterpart of registerWatcher; pass the same Watcher instance to stop its callbacks.
     */
    void unregisterWatcher(Watcher watcher);

    /**
     * Every method is a plain notification with no return value.
     */
    interface Watcher {
        void onNewIncomingConference(IMHConference conference);

        void onMissedIncomingConference(IMHConference conference);

        void onMicMuted(boolean isMute);

        void onGroupConferenceStart(String groupid, String confid);

        void onGroupConferenceEnd(String groupid, String confid);

        void onVoiceAiSentenceEnd(String[] recResultJos);

    }

    /**
     * Gives each Watcher method an empty body, so a subclass overrides only the events it needs.
     */
    abstract class SimpleWatcher implements Watcher {
        @Override
        public void onNewIncomingConference(IMHConference conference) {
        }

        @Override
        public void onMissedIncomingConference(IMHConference conference) {
        }

        @Override
        public void onMicMuted(boolean isMute) {
        }

        @Override
        public void onGroupConferenceStart(String groupid, String confid) {
        }

        @Override
        public void onGroupConferenceEnd(String groupid, String confid) {
        }

        @Override
        public void onVoiceAiSentenceEnd(String[] recResultJos) {
        }
    }

    void setDefaultPreviewWindow(SurfaceView surfaceView);

    /**
     * Paired with isDoNotDisturb, which reads back the flag this sets.
     */
    void setDoNotDisturb(boolean doNotDisturb);

    boolean isDoNotDisturb();

    void uploadQosEvents(@NonNull IMHConference conference, int type);


    /**
     * 更新上课时间, 主播地址
     */
    void updateConfParentMss(@NonNull IMHConference conf);

    /**
     * Group-to-conference queries: a whole map, a membership test and a single lookup by group id.
     */
    Map<String, String> getAllInConfGroups();

    boolean isGroupInConf(String id);

    String getConfId(String groupid);

    void subscribeUntilSuccess(MHConf mMHConf,int cerValue);

    void updateMbrType(String confId,int value, String confWss, ICallback mBackCallback);

    void addAddLabComment(RecordFileCommentBean bean, CallbackX<RequestLabAddComment.SuccessRsp, ?> response);

    /**
     * Mirrors the mic state set by muteMic and reported to watchers through onMicMuted.
     */
    boolean isInConf();

    boolean isMicMuted();
}
