/*
 * Bridges a conference's live events to the app's UI and decides which participants get video
 * slots. The constructor registers three watchers on the conference and the service, and release()
 * removes them. Their callbacks mostly turn SDK events into EventBus messages built from the inner
 * event classes. loadParticipants queries the service through queryParticipants2, which drops
 * replies older than the newest accepted one. It then takes either the query result or the
 * layout-controlled member list and passes it to arrangeParticipants, which reorders it against
 * the info model's previous list and writes the result back; bigUserUid and the raised-hand id
 * snapshot are shared between the watchers and these methods.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.others.LoadStreamTypeEnum;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议Model 对会议和人员实时信息精确筛选
 *
 */
public class MHConferenceMainModel {

    // region ########## field
    private IMHConferenceInfoModel infoModel;

    /**
     * Taken from the info model in the constructor; when it is null no watcher is registered.
     */
    private IMHConference conference;

    /**
     * Set only when a conference exists, which is why release() checks it before unregistering.
     */
    private IMHConferenceService conferenceService;

    // 用户指定放在大屏上的人的uid, -1表示未指定
    private long bigUserUid = -1;

    /**
     * Per instance, so each model diffs against its own snapshot.
     */
    private Set<Integer> applyFloorMemberIds = new HashSet<>();

    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.STATUS status) {
            MxLog.debug(participant.isInConf());
            // Any participant status change asks listeners to re-sort by in-conference state.
            EventBus.getDefault().post(new MessageEventLoadStream(LoadStreamTypeEnum.IN_CONF_STATUS_SORT, participant));
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.VIDEO_STATUS status) {
            // Only a video that is no longer normal raises a notice, but every video change still
            // posts a reload below.
            if (!participant.isVideoStatusNormal()) {
                String text = participant.getName() + "视频已关闭";
                EventBus.getDefault().post(new MessageEventNotify(NotifyEnum.COMMON, text));
            }
            EventBus.getDefault().post(new MessageEventLoadStream(LoadStreamTypeEnum.VIDEO_STATUS, participant));
        }
    };

    /**
     * 会议事件监听
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.SPEAKING_LIST event) {
            //需要更新视频列表
            EventBus.getDefault().post(new MessageEventSpeakers());
        }

        // Diffs the stored raised-hand ids against the current ones so that only members whose
        // raised-hand state changed get an event. Example: old {1,2,3} and new {2,3,4} give
        // intersection {2,3}; the old set shrinks to {1} (hand lowered), the new one to {4} (hand
        // raised), and each in-conference member of these gets one APPLY_FLOOR_SORT event.
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS event) {
            //举手发言
            Set<Integer> curApplyFloorMemberIds = new HashSet<>(conference.getApplyFloorMemberIds());
            // This holds the ids present in both the old and the new set.
            Set<Integer> intersection = new HashSet<>();
            // The old snapshot is copied before retainAll, so the intersection is computed without
            // changing either set yet.
            intersection.addAll(applyFloorMemberIds);
            intersection.retainAll(curApplyFloorMemberIds);

            // After these two removals the stored set holds only lowered hands and the local copy
            // only newly raised ones; both loops post the same event type.
            applyFloorMemberIds.removeAll(intersection);
            curApplyFloorMemberIds.removeAll(intersection);

            for (Integer id : applyFloorMemberIds) {
                IMHParticipant participant = conference.getMemberByMemberId(id);
                // Ids with no member, or members not in the conference, are skipped and post
                // nothing.
                if (participant != null && participant.isInConf()) {
                    //移除参与者
                    EventBus.getDefault().post(new MessageEventLoadStream(LoadStreamTypeEnum.APPLY_FLOOR_SORT, participant));
                }
            }

            for (Integer id : curApplyFloorMemberIds) {
                IMHParticipant participant = conference.getMemberByMemberId(id);
                if (participant != null && participant.isInConf()) {
                    //加入参与者
                    EventBus.getDefault().post(new MessageEventLoadStream(LoadStreamTypeEnum.APPLY_FLOOR_SORT, participant));
                }
            }
            // Replaces the trimmed snapshot with the conference's full current set, ready to be
            // the baseline of the next diff.
            applyFloorMemberIds = conference.getApplyFloorMemberIds();
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_CHANGED event) {
            IMHParticipant updatedMember = conference.getTakeAttendance();
            if (updatedMember != null) {
                // A named speaker overrides the user's own big-screen choice, so the next
                // arrangement puts the first queried participant in the big slot.
                bigUserUid = -1;
            }

            // Toasts are shown only under chair control; a muted member means the floor was
            // withdrawn.
            if (updatedMember != null && conference.isChairControl()) {
                if (updatedMember.isMute()) {
                    WidgetUtil.showToast(String.format("%s已取消发言", updatedMember.isMyself() ? "您" : updatedMember.getName()));
                } else {
                    IMHParticipant theChair = conference.getChairman();
                    // With a chairman present the wording says the speaker was called on; without
                    // one it only says the speaker was allowed.
                    boolean chairPresent = theChair != null && theChair.isInConf();
                    // No toast when the member is already the focus participant; the mute check
                    // repeats the else branch's condition.
                    final boolean roleHint = (updatedMember != infoModel.getFocusParticipant() && !updatedMember.isMute());
                    if (roleHint) {
                        String toastContent;
                        if (updatedMember.isMyself()) {
                            toastContent = (chairPresent ? "主席已点名" : "已允许") + "您发言并已在其他与会人的大屏显示";
                        } else {
                            // On the chairman's own device the text says "you" instead of
                            // "chairman".
                            String alias = conference.imChairman() ? "您" : "主席";
                            toastContent = chairPresent ?
                                    (alias + "已点名" + updatedMember.getName() + "发言并已经切换到大屏显示") :
                                    ("已允许" + updatedMember.getName() + "发言并已经切换到大屏显示");
                        }
                        WidgetUtil.showToast(toastContent);
                    }
                }
            }
            // Posted even when no member is named, so listeners must accept a null participant.
            EventBus.getDefault().post(new MessageEventLoadStream(LoadStreamTypeEnum.TAKE_FLOOR_SORT, updatedMember));
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED event) {
            EventBus.getDefault().post(new MessageEventLayoutChanged());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF event) {
            // A count change concerns no single participant, so the event carries null.
            EventBus.getDefault().post(new MessageEventLoadStream(LoadStreamTypeEnum.IN_CONF_STATUS_SORT, null));
        }
    };

    private IMHConferenceService.Watcher serviceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onMissedIncomingConference(IMHConference conference) {
            super.onMissedIncomingConference(conference);
            // The missed conference's name becomes the notice text.
            EventBus.getDefault().post(new MessageEventNotify(NotifyEnum.MISS_CALL, conference.getName()));
        }
    };

    /**
     * Starts at 1 and nextSequence pre-increments, so the first query gets 2, which
     * lastAppliedSequence at 0 accepts.
     */
    private int querySequence = 1;

    // 记录最后合法的序列号.
    private int lastAppliedSequence = 0;


    // endregion

    // region ########## method

    public MHConferenceMainModel(IMHConferenceInfoModel infoModel) {
        // Watchers are registered only when the info model already holds a conference. The
        // raised-hand snapshot is seeded here so the first APPLIED_FLOOR_MEMBERS event diffs
        // against real state.
        this.infoModel = infoModel;
        this.conference = infoModel.getConference();
        if (conference != null) {
            this.conferenceService = MHCore.getInstance().getConferenceService();

            conferenceService.registerWatcher(serviceWatcher);

            conference.addConfWatcher(confWatcher);
            conference.addParticipantWatcher(participantWatcher);
            applyFloorMemberIds = conference.getApplyFloorMemberIds();
        }
    }


    /**
     * 该方法会更新参与者列表并且返回
     */
    public void loadParticipants(final int maxShown, @Nullable MHOperationCallback<List<IMHParticipant>, Types.Ignored> callback) {
        // Filled inside the query callback before continuation runs, so it becomes the input to
        // arrangeParticipants.
        List<IMHParticipant> queriedRaw = new ArrayList<>();

        final Runnable continuation = new Runnable() {
            @Override
            public void run() {
                List<IMHParticipant> fetched = arrangeParticipants(maxShown, queriedRaw);
                // With a null callback the list is still arranged and written back to the info
                // model.
                if (callback != null) callback.onSuccess(fetched);
            }
        };

        // 首先查询参会人
        queryParticipants2(maxShown, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {

            /**
             * 过滤参与者名单------query 会议的结果集-- 参与者的集合使用大小limit
             */
            @Override
            public void onSuccess(IMHConferenceService.QueryParticipantsResult queryParticipantsResult) {
                // 普通状态
                if (!infoModel.isFullScreen() &&
                        MHAppPreference.getInstance().mhAllControl.getValue() &&
                        !conference.getLayoutControlMemberList().isEmpty() &&
                        conference.getLayoutControllerUid() != ContactUtil.currentUserId()) {
                    // In normal view, with the all-control preference on and a non-empty
                    // layout-controlled list set by another user, that list replaces the query
                    // result. Its user ids are resolved in list order, unknown ids are dropped,
                    // and maxShown is not applied.
                    List<IMHParticipant> participants = new ArrayList<>();
                    for (Long id : conference.getLayoutControlMemberList()) {
                        IMHParticipant participant = conference.getMemberByUserId(id);
                        if (participant != null) {
                            participants.add(participant);
                        }
                    }
                    queriedRaw.addAll(participants);
                } else {
                    // Otherwise the service's query result is used in the order returned.
                    queriedRaw.addAll(queryParticipantsResult.participants);
                }
                continuation.run();
            }

            @Override
            public void onFailure(int i, @Nullable Types.Ignored ignored) {
                // A failed or stale query reports the info model's current list through onSuccess,
                // so callers of loadParticipants never see onFailure.
                if (callback != null) {
                    callback.onSuccess(infoModel.getParticipants());
                }
            }
        });
    }

    /**
     * 设置当前需要放在大屏上的人的Uid
     */
    public void setBigUserUid(long userUid) {
        MxLog.debug(userUid);
        // Takes effect at the next arrangeParticipants; only values above 0 count as a choice.
        this.bigUserUid = userUid;
    }


    /**
     * 最终排列参与者: 大视频放在第一位, 原有的尽量保持位置, 新进入的补到空位.
     */
    private List<IMHParticipant> arrangeParticipants(final int maxShown, @NonNull List<IMHParticipant> participants) {

        List<IMHParticipant> queried = new ArrayList<>(participants);
        IMHMyself myself = conference.getMyself();

        // Without a myself entry the queried list is returned unarranged and the info model is not
        // updated.
        if (myself == null) {
            MxLog.warn("myself is null");
            return queried;
        }

        // The local user is forced into the list only when no layout control applies and the user
        // is not a hidden controller, not an observer and not in full screen. It is inserted at
        // the front if absent, then moved to index 1, so another participant keeps the big slot.
        if (conference.getLayoutControlMemberList().isEmpty() &&
                !myself.isHidingController() &&
                !myself.isObservedType() &&
                !infoModel.isFullScreen()) {

            // 条件满足时,自己为第一个
            // 保证自己为第二位
            if (!queried.contains(myself)) {
                queried.add(0, myself);
            }
            SundryUtil.moveToIndex(queried, myself, 1);
        }

        // 查询到的用户uidList
        List<Long> queriedUids = ConfUtil.getParticipantsUid(queried);

        List<IMHParticipant> ret = new ArrayList<>();

        // A chosen uid outside the query result is dropped, so the big slot falls back to the
        // first queried participant.
        if (bigUserUid > 0 && !queriedUids.contains(bigUserUid)) {
            // 找不到, 就放弃让此人置前
            bigUserUid = -1;
        }

        // 放在大屏上的参与者
        IMHParticipant bigParticipant = null;

        // 如果用户指定了当前大视频  就要置顶显示
        if (bigUserUid > 0) {
            MxLog.debug("userSetToBig:", bigUserUid);
            bigParticipant = conference.getMemberByUserId(bigUserUid);
            if (bigParticipant == null) {
                MxLog.debug("invalid uid");
                // 查不到此人, 清除bigUserUid
                bigUserUid = -1;
            }
        }

        // 未指定时取第一个
        if (bigParticipant == null && !queried.isEmpty()) {
            // Default big participant when none was chosen or the chosen one could not be
            // resolved.
            bigParticipant = queried.get(0);
        }

        // 大视频参与人为null   则不显示这个了   大视频区域就没显示视频了
        if (bigParticipant == null) {
            // An empty query also clears the info model's list.
            infoModel.setParticipants(ret);
            return ret;
        }

        // 把主讲放在第一位
        int shown = queried.size();
        // shown is measured before the big participant is removed, so the loop below fills at most
        // shown - 1 further slots.
        ret.add(bigParticipant);
        queried.remove(bigParticipant);

        // Copy of the previous arrangement, cut to the new size; members keep their old positions
        // by matching against it.
        List<IMHParticipant> current = new ArrayList<>(infoModel.getParticipants());
        if (current.size() > shown) {
            current = current.subList(0, shown);
        }
        // 第一位已由大视频占用, 这里置空
        if (!current.isEmpty()) {
            // Slot 0 always goes to the new big participant, so the old occupant is blanked out of
            // the position matching.
            current.set(0, null);
        }

        // 新进入的参与者
        List<IMHParticipant> enters = new LinkedList<>(queried);
        // Entrants are queried members absent from the previous arrangement, kept in query order.
        enters.removeAll(current);

        MxLog.debug("queried:", queried);
        MxLog.debug("current:", current);
        MxLog.debug("entrants:", enters);

        // 先把原有的摆上
        for (int i = 1; i < shown; ++i) {
            // Trace: queried [X,B,D,A] with X big gives shown 4; current [X,A,B,C] becomes
            // [null,A,B,C] and entrants [D]. Slots 1 and 2 keep A and B, C is gone so slot 3 takes
            // D, giving [X,A,B,D].
            if (i < current.size()) {
                IMHParticipant member = current.get(i);
                if (queried.contains(member)) {
                    ret.add(member);
                    continue;
                }
            }

            // When entrants run out the slot is left unfilled, so ret can be shorter than shown.
            if (!enters.isEmpty()) {
                // 把新增的放进来
                ret.add(enters.remove(0));
            }
        }

        // 准备完成后一次性回写
        if (ret.size() > 0) {
            infoModel.setParticipants(ret);
        }
        return ret;
    }

    //重新读取举手成员
    public void refreshApplyFloorMembers() {
        // Resets the diff baseline, so raised-hand changes made before this call produce no
        // events.
        applyFloorMemberIds = conference.getApplyFloorMemberIds();
    }

    public void release() {
        if (conference != null) {
            conference.removeWatcher(participantWatcher);
            conference.removeWatcher(confWatcher);
        }

        if (conferenceService != null) {
            conferenceService.unregisterWatcher(serviceWatcher);
        }
        // Clears this instance's snapshot.
        applyFloorMemberIds.clear();

    }

    /**
     * Each call takes a fresh sequence number, and a reply is accepted only if its number is not
     * below the last accepted one. Example: with queries 2 and 3 in flight, 3 answering first sets
     * lastAppliedSequence to 3, and the later reply to 2 becomes failure code -2.
     */
    public void queryParticipants2(final int maxParticipants, MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored> callback) {
        final int sequence = nextSequence();
        // Asks for positions 0 to maxParticipants - 1 together with the info model's pinned and
        // candidate ids.
        MHCore.getInstance().getConferenceService().queryParticipants(conference,
                0, maxParticipants - 1,
                infoModel.getPinnedIds(), infoModel.getCandidateIds(), true, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
                    @Override
                    public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                        if (sequence < lastAppliedSequence) {
                            onFailure(-2, null); // 过期了.
                            return;
                        }

                        // Recorded before the callback runs, so any older reply arriving later is
                        // rejected.
                        lastAppliedSequence = sequence;
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int i, @Nullable Types.Ignored ignored) {
                        MxLog.warn(i);
                        if (callback != null) {
                            callback.onFailure(i, null);
                        }
                    }
                });
    }

    private int nextSequence() {
        return ++querySequence;
    }


    /**
     * These event classes are inner, non-static classes, so each event holds a reference to the
     * model that posted it.
     */
    public class MessageEventLayoutChanged {
    }

    public class MessageEventSpeakers {

    }

    /**
     * 更新视频顺序
     */
    public class MessageEventLoadStream {
        /**
         * Which re-sort to run. The participant is null for member-count changes and may be null
         * for take-attendance events.
         */
        private LoadStreamTypeEnum type;
        private IMHParticipant participant;

        MessageEventLoadStream(LoadStreamTypeEnum loadStreamTypeEnum, IMHParticipant participant) {
            this.type = loadStreamTypeEnum;
            this.participant = participant;
        }
    }

    /**
     * 通知类消息, 例如视频已关闭和未接会议
     */
    public class MessageEventNotify {
        private NotifyEnum type;
        private String text;

        MessageEventNotify(NotifyEnum type, String text) {
            this.text = text;
            this.type = type;
        }

        public NotifyEnum getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    public enum NotifyEnum {
        COMMON,
        ALARM,
        MISS_CALL,
    }

    //endregion
}
