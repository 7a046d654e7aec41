/*
 * Turns conference SDK callbacks into EventBus messages for the UI, and keeps the info model's
 * participant list in step with the conference. The constructor registers one conference watcher
 * and one participant watcher on the conference supplied by the info model, and snapshots the ids
 * of members applying for the floor. dispose unregisters both watchers and clears that snapshot.
 * Floor-application updates are diffed against the snapshot, so that one take-floor or withdraw
 * event is posted per changed member.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 类名：MHConferenceDetailModel
 * 功能描述：处理会议内部的一些事件
 */

public class MHConferenceDetailModel {

    /**
     * Per instance, so each model diffs against its own snapshot.
     */
    private Set<Integer> floorMemberIds = new HashSet<>();

    /**
     * Supplies the conference at construction and receives the member additions and removals
     * reported by the conference watcher.
     */
    private IMHConferenceInfoModel infoModel;

    private IMHConference conference;

    private IMHConferenceService conferenceService;

    public MHConferenceDetailModel(IMHConferenceInfoModel model) {
        infoModel = model;
        conference = infoModel.getConference();
        conferenceService = MHCore.getInstance().getConferenceService();
        // With no conference, no watcher is registered and the snapshot stays the empty set, so
        // this model never posts any event.
        if(conference!=null) {
            conference.addConfWatcher(confWatcher);
            conference.addParticipantWatcher(participantWatcher);
            floorMemberIds = conference.getApplyFloorMemberIds();
        }
    }

    public void dispose() {
        if(conference!=null) {
            conference.removeWatcher(confWatcher);
            conference.removeWatcher(participantWatcher);
        }
        // Clears this instance's snapshot.
        floorMemberIds.clear();
    }

    /**
     * 是否处于静音状态
     */
    public boolean isMicMuted() {
        return conferenceService.isMicMuted();
    }

    /**
     * 刷新会议申请发言成员列表
     */
    public void refreshFloorMemberIds(){
        // Replaces the snapshot, so the next floor-application diff is measured against the
        // current list; it requires that the info model supplied a conference.
        floorMemberIds = conference.getApplyFloorMemberIds();
    }

    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.STATUS event) {
            // Status and video changes post the same event, carrying only the member id, so
            // listeners cannot tell which kind of change occurred.
            EventBus.getDefault().post(new MessageEventMemberStatusChanged(participant.getMemberId()));
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.VIDEO_STATUS event) {
            EventBus.getDefault().post(new MessageEventMemberStatusChanged(participant.getMemberId()));
        }
    };
    
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBER_COUNT_CHANGED event) {
            // The event carries no data; listeners must read the new count themselves.
            EventBus.getDefault().post(new MessageEventMemberCountChanged());
        }

        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBERS_SET.Added event) {
            IMHParticipant participant = event.item;
            // setFocusParticipant adds the participant to the info model's list unless it is
            // already there; the posted event carries the contact id, not the member id.
            infoModel.setFocusParticipant(participant);
            EventBus.getDefault().post(new MessageEventMemberAdd(participant.getContactId()));
        }

        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBERS_SET.Removed event) {
            // Removal only updates the info model's list; nothing is posted on EventBus.
            infoModel.removeParticipant(event.item);
        }

        // This event is received but produces no action.
        @Override
        public void onEvent(@NonNull IMHConference iConf, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF event) {

        }

        // Example: old snapshot {1,2,3} and new list {2,3,4} give a common part of {2,3}; after
        // removal, {1} remains in the snapshot and is posted as withdrawn (false), and {4} remains
        // in the new set and is posted as applying (true).
        @Override
        public void onEvent(@NonNull IMHConference iConf, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS event) {
            //申请发言的成员ids
            Set<Integer> newMemberIds = new HashSet<>(iConf.getApplyFloorMemberIds());
            //计算出原来的成员列表和更新后的成员列表相同的部分
            Set<Integer> tempSet = new HashSet<>();
            tempSet.addAll(floorMemberIds);
            tempSet.retainAll(newMemberIds);
            //删除这部分相同的
            floorMemberIds.removeAll(tempSet);
            newMemberIds.removeAll(tempSet);
            //这样newMemberIds和floorMemberIds这两个集合各自剩余没有被删除的就是更新的成员id部门
            //剩下的floorMemberIds就是此次更新申请列表中没有的成员，即为撤销发言的成员
            for(int memberId:floorMemberIds) {
                EventBus.getDefault().post(new MessageEventMemberTakeFloor(memberId,false));
            }
            //剩下的newMemberIds就是此次更新中新申请发言的成员
            for(int memberId:newMemberIds) {
                EventBus.getDefault().post(new MessageEventMemberTakeFloor(memberId,true));
            }
            // The diff removed the common ids from the snapshot, so the full current list must be
            // read again for the next comparison.
            floorMemberIds = iConf.getApplyFloorMemberIds();
        }

    };

    /**
     * The event classes are inner classes, so each event instance holds a reference to the model
     * that created it.
     */
    public class MessageEventMemberAdd{
        private final Long contactId;
        MessageEventMemberAdd(Long participantId){
            contactId = participantId;
        }
    }

    public class MessageEventMemberTakeFloor{
        private final int memberId;
        private final boolean takeFloor;
        MessageEventMemberTakeFloor(int memberId, boolean takeFloor){
            this.memberId = memberId;
            this.takeFloor = takeFloor;
        }

        public int getMemberId() {
            return memberId;
        }

        public boolean isTakeFloor(){
            return takeFloor;
        }
    }

    public class MessageEventMemberStatusChanged {
        private final int memberId;
        MessageEventMemberStatusChanged(int memberId){
            this.memberId = memberId;
        }

        public int getMemberId() {
            return memberId;
        }
    }

    public class MessageEventMemberCountChanged{
    }
}
