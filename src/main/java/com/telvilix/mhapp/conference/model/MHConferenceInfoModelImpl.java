/*
 * Holds the per-conference view state for the conference UI in memory: locked participants (at
 * most 16), the main-screen list (trimmed to 16 when read), a full participant list, the layout, a
 * picture-in-picture flag, and media and stream ids per participant. It also manages a contact
 * filter. setCandidateIds narrows the given ids to members of the conference group and starts a
 * self-rescheduling task on the service thread. That task asks the server how many filtered
 * members are in the conference, and refreshLayout clears the filter and cancels the task. Changes
 * the UI must react to are posted through EventBus. Poll type and speaker mode are static, so
 * every instance shares them.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 类名：MHConferenceInfoModelImpl
 * 功能描述：会议内部信息类，临时属性全部存储在内存中
 */

class MHConferenceInfoModelImpl implements IMHConferenceInfoModel {

    private IMHConferenceService conferenceService; // 用来操作会议
    private IMHConference conference;
    private IMHParticipant speaker; // 当前主讲人
    private IMHConference.LayoutType layoutType;
    /**
     * Membership relies on the participants' equals and hashCode; lockParticipant keeps the size
     * at 16 or below.
     */
    private final HashSet<IMHParticipant> lockedParticipants = new HashSet<>();
    private static IMHConference.PollType pollType = IMHConference.PollType.TYPE_NO; // 轮询模式
    private static boolean speakerMode = false; // 轮询会议（演讲者模式）
    private boolean pipSmallsVisible; // 是否显示画中画

    /**
     * Replaced wholesale by setParticipants; getParticipants trims it to 16 entries when read.
     */
    private final List<IMHParticipant> mainScreenMembers = new ArrayList<>();
    /**
     * Seeded by the constructor, grown by setFocusParticipant, shrunk by removeParticipant,
     * emptied by clearState, and refilled by getSelectedParticipants when it is empty.
     */
    private final List<IMHParticipant> participants = new ArrayList<>();

    // 记录对应成员对应的mediaId和streamId
    private final Map<IMHParticipant, Long> participantMediaIds = new HashMap<>();
    private final Map<IMHParticipant, Long> participantStreamIds = new HashMap<>();

    // 传入服务器的固定筛选成员
    private long[] filterContactIds = new long[0];
    // 筛选后会议中成员总数
    private int filterInConfCount = -1;

    // 定时刷新筛选后会议中成员总数的任务
    private Runnable refreshFilterTask = new Runnable() {
        @Override
        public void run() {
            // When the conference has ended or the filter is empty, the loop stops rescheduling
            // and publishes -1 as the in-conference count.
            if (!conference.isEnded() && isFullScreen()) {
                // Each run sends the current filterContactIds, so the count always refers to the
                // latest filter.
                conferenceService.refreshFilterCountOfInConf(conference, filterContactIds, new MHOperationCallback<Integer, Types.Ignored>() {
                    @Override
                    public void onSuccess(@Nullable Integer data) {
                        setFilterInConfCount(data);
                        // Pending runs are removed before one is queued, so at most one run stays
                        // scheduled even if setCandidateIds queued one meanwhile.
                        ThreadUtil.removeServiceThreadCallbacks(refreshFilterTask);
                        ThreadUtil.runOnServiceThreadDelayed(5000L, refreshFilterTask);
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable Types.Ignored extra) {
                        ThreadUtil.removeServiceThreadCallbacks(refreshFilterTask);
                        // After a failure it retries in 1 second instead of the usual 5.
                        ThreadUtil.runOnServiceThreadDelayed(1000L, refreshFilterTask);
                    }
                });
            } else {
                setFilterInConfCount(-1);
            }
        }
    };

    /**
     * Set to the trimmed filter by setCandidateIds and to an empty array by refreshLayout, so
     * getSelectedIds returns an array in both cases.
     */
    private long[] savedFilterIds = new long[0]; // 缓存已经筛选的成员ids

    /**
     * 构造函数
     *
     * @param conferenceId 会议id
     */
    MHConferenceInfoModelImpl(String conferenceId) {
        MxLog.debug(this, conferenceId);
        this.conferenceService = MHCore.getInstance().getConferenceService();
        this.conference = conferenceService.getConference(conferenceId);
        // If the lookup finds no conference, the list stays empty; most other methods dereference
        // conference and need it to exist.
        if (this.conference != null) {
            participants.clear();
            participants.addAll(this.conference.getParticipants());
        }
    }

    @Override
    public IMHConference getConference() {
        return conference;
    }

    /**
     * 锁定一个与会者(最多增加16个)
     *
     * @param locked 是否需要锁定
     */
    @Override
    public boolean lockParticipant(IMHParticipant participant, boolean locked) {
        // Example: with 16 participants locked, locking a new one returns false and posts nothing;
        // unlocking always returns true.
        boolean res = true;
        boolean delta = isParticipantLocked(participant);
        if (locked) { // 锁定
            if (!delta) {
                if (lockedParticipants.size() >= 16) {
                    res = false; // 数量超多了
                } else {
                    res = lockedParticipants.add(participant);
                }
            }
        } else { // 解锁
            lockedParticipants.remove(participant);
        }
        // The event is posted only when the lock state actually changed, so re-locking a
        // participant that is already locked is silent.
        if (delta != isParticipantLocked(participant)) {
            EventBus.getDefault().post(new MessageEventLockStatus(participant)); // 通知锁定状态发生变化
        }
        return res;
    }

    /**
     * 该与会者是否被锁定
     */
    @Override
    public boolean isParticipantLocked(IMHParticipant participant) {
        return lockedParticipants.contains(participant);
    }

    @Override
    public long[] getCandidateIds() {
        List<Long> ids = new ArrayList<>();
        for (IMHParticipant participant : lockedParticipants) {
            ids.add(participant.getContactId());
        }
        return SundryUtil.toLongArray(ids);
    }

    /**
     * 该与会者是否为当前的PPT演示者
     */
    @Override
    public boolean isParticipantSelected(IMHParticipant participant) {
        // Compares references, not equals.
        return conference.getPptShower() == participant;
    }


    /**
     * 设置轮询模式类型
     */
    @Override
    public void setPollType(IMHConference.PollType type) {
        // Static, so this change is seen by every instance.
        pollType = type;
    }

    /**
     * 获取轮询模式类型
     */
    @Override
    public IMHConference.PollType getPollType() {
        return pollType;
    }

    /**
     * 获取关注的人
     */
    @Override
    public IMHParticipant getFocusParticipant() {
        return speaker;
    }

    /**
     * 指定主讲人
     */
    @Override
    public void pinParticipant(IMHParticipant participant) {
        // Sets the participant returned by getFocusParticipant; setFocusParticipant, despite its
        // name, only adds to the participant list.
        speaker = participant;
    }

    /**
     * 加载视频流（自己不在会议中时不加载任何流）
     */
    @Override
    public void setStreams(Set<MHStreamDescription> items) {
        MxLog.debug(new Object[]{items});
        if (conference != null) {
            IMHParticipant myself = conference.getMyself();
            // Streams are loaded only while the local user is in the conference; otherwise null is
            // passed to loadStream instead of the requested items.
            if (myself != null && myself.isInConf()) {
                conferenceService.loadStream(conference, items, null, null);
            } else {
                MxLog.warn(new Object[]{"myself null | not in conf"});
                conferenceService.loadStream(conference, null, null, null);
            }
        }
    }

    /**
     * 设置主界面成员数据
     *
     * @param participants 主界面的成员列表
     */
    @Override
    public void setParticipants(List<IMHParticipant> participants) {
        MxLog.info2(this, "size:", participants.size());
        // Entries are copied into the field, so later changes to the caller's list do not affect
        // it.
        mainScreenMembers.clear();
        mainScreenMembers.addAll(participants);
    }

    /**
     * mainScreenMembers
     * 主界面显示的会议成员，最多显示16个
     */
    @Override
    public List<IMHParticipant> getParticipants() {
        if (mainScreenMembers.size() > 16) {
            MxLog.warn(new Object[]{"\u4e3b\u5c4f\u5e55\u6210\u5458\u6709\u5f02\u5e38"});
            // Example: with 20 stored members, the first 16 are kept and the other 4 are dropped
            // from the stored list itself, not only from the returned view.
            ArrayList<IMHParticipant> members = new ArrayList<>(mainScreenMembers.subList(0, 16)); // truncate
            mainScreenMembers.clear();
            mainScreenMembers.addAll(members);
        }
        // A read-only view of the live field, so a later setParticipants shows through it.
        return Collections.unmodifiableList(mainScreenMembers);
    }

    /**
     * 获取所有的成员列表
     */
    @Override
    public List<IMHParticipant> getSelectedParticipants() {
        if (participants.size() == 0) {
            // Refills lazily from the conference after clearState or an empty start; the live,
            // modifiable list is returned.
            participants.addAll(conference.getParticipants());
        }
        return participants;
    }

    /**
     * 添加参会者（已存在则忽略）
     */
    @Override
    public void setFocusParticipant(IMHParticipant participant) {
        // The duplicate check uses contains, so the list holds each participant once under equals.
        if (participant != null && !participants.contains(participant)) {
            participants.add(participant);
        }
    }

    /**
     * 删除参会者
     * @param participant 要删除的成员
     */
    @Override
    public void removeParticipant(IMHParticipant participant) {
        if (participant != null) {
            participants.remove(participant);
        }
    }

    /**
     * 记录与会者对应的mediaId
     */
    @Override
    public void setParticipantTimestamp(IMHParticipant participant, long mediaId) {
        // Keyed by participant, so a later call replaces the earlier id.
        participantMediaIds.put(participant, mediaId);
    }

    /**
     * 记录与会者对应的streamId
     */
    @Override
    public void clearParticipantTimestamp(IMHParticipant participant, long streamId) {
        participantStreamIds.put(participant, streamId);
    }

    @Override
    public void clearState() {
        participants.clear();
    }

    /**
     * 是否接收与会者在主界面显示
     */
    @Override
    public boolean isParticipantInList(IMHParticipant participant) {
        IMHParticipant myself = conference.getMyself();
        // All conditions must hold: the local user has video enabled, and the participant is in
        // the conference with normal video status, is not of observed type and is not a hiding
        // controller.
        return myself != null
                && participant != null
                && myself.isVideoEnabled()
                && participant.isVideoStatusNormal()
                && participant.isInConf()
                && !participant.isObservedType()
                && !participant.isHidingController();
    }

    @Override
    public boolean isPollingActive() {
        // Returns the static speakerMode flag, which all instances share.
        return speakerMode;
    }

    @Override
    public void setSpeakerMode(boolean flag) {
        speakerMode = flag;
    }

    /**
     * 当前界面布局类型
     */
    @Override
    public IMHConference.LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * 设置当前界面布局类型
     */
    @Override
    public void setLayoutType(IMHConference.LayoutType newLayout) {
        layoutType = newLayout;
    }

    @Override
    public boolean isMuteAll() {
        // Reports the picture-in-picture flag set by setPollEnabled.
        return pipSmallsVisible;
    }

    /**
     * 设置是否显示画中画
     */
    @Override
    public void setPollEnabled(boolean visible) {
        // The event is posted only when the value changes.
        if (pipSmallsVisible != visible) {
            pipSmallsVisible = visible;
            EventBus.getDefault().post(new MessageEventShowPipSmalls());
        }
    }

    @Nullable
    @Override
    public long[] getPinnedIds() {
        // Returns null after refreshLayout, and an empty array before any filter has been set.
        return filterContactIds;
    }

    @Override
    public void setCandidateIds(@NonNull long[] keypads) {
        if (keypads != null) {
            // Arrays.sort reorders the caller's array in place.
            Arrays.sort(keypads);
            int count = 0;
            final MHIGroup group = conference.getGroup();
            // Example: input {30,10,20} with group members 10 and 30 is sorted to {10,20,30} and
            // kept as {10,30}; with no group the filter becomes empty.
            filterContactIds = new long[keypads.length];
            for (long contactId: keypads) {
                if (group != null && group.hasMemberId(contactId)) {
                    filterContactIds[count++] = contactId;
                }
            }
            filterContactIds = Arrays.copyOf(filterContactIds, count);
            savedFilterIds = filterContactIds;
            // The count is reset to unknown and the task runs at once for the new filter,
            // replacing any pending run.
            setFilterInConfCount(-1);
            ThreadUtil.removeServiceThreadCallbacks(refreshFilterTask);
            ThreadUtil.runOnServiceThread(refreshFilterTask);
        }
    }

    private void setFilterInConfCount(int inConfCount) {
        // Posts a change event only when the value differs, so repeated equal results stay silent.
        if (filterInConfCount != inConfCount) {
            filterInConfCount = inConfCount;
            EventBus.getDefault().post(new MessageEventFilterInConfOfCountChanged());
        }
    }

    @Override
    public boolean isFullScreen() {
        // The null check covers the state left by refreshLayout.
        return filterContactIds != null && filterContactIds.length > 0;
    }

    /**
     * 筛选成员的数量
     */
    @Override
    public int getPageIndex() {
        return this.filterContactIds == null ? 0 : this.filterContactIds.length;
    }

    /**
     * 筛选后会议中成员总数
     */
    @Override
    public int getPageCount() {
        // -1 means the count is unknown or no filter is active.
        return filterInConfCount;
    }

    @Override
    public void refreshLayout() {
        // The fields are set directly rather than through setFilterInConfCount, so no count-change
        // event is posted here.
        filterContactIds = null;
        filterInConfCount = -1;
        savedFilterIds = new long[0];
        ThreadUtil.removeServiceThreadCallbacks(refreshFilterTask);
    }

    /**
     * 获取缓存已经筛选的成员Id
     */
    @Override
    public long[] getSelectedIds() {
        return savedFilterIds;
    }
}
