/*
 * Holds a group, the conference for a session id, and a member count given by the caller. It
 * watches the group so that member additions and removals are announced on the EventBus as
 * MessageEventNotify. release detaches that watcher.
 */
package com.telvilix.mhapp.conference.model;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;

import org.greenrobot.eventbus.EventBus;

public class MHMapModel {

    private final IMHConference conference;
    private MHIGroup group;
    /**
     * Set only in the constructor; it is not updated when members are added or removed.
     */
    private int memberCount;

    public int getMemberCount() {
        return memberCount;
    }

    public MHMapModel(String groupId, String sessionId, int memberCount) {
        this.memberCount = memberCount;
        this.group = GroupUtil.getGroupById(groupId);
        this.conference = MHCore.getInstance().getConferenceService().getConference(sessionId);
        // An unknown group id leaves group null, and then nothing is watched and release does
        // nothing.
        if (group != null) {
            group.watch(groupWatcher);
        }
    }

    public MHIGroup getGroup() {
        return group;
    }

    public IMHConference getConference2() {
        return conference;
    }


    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onMembersAdded(MHIGroup mhApiGroup, MHWatch4Group.CachedMembers.Added added) {
            onMemberChanged(mhApiGroup, added.item);
        }

        @Override
        public void onMembersRemoved(MHIGroup mhApiGroup, MHWatch4Group.CachedMembers.Removed removed) {
            onMemberChanged(mhApiGroup, removed.item);
        }

        // Posts only when the callback's group is the very instance held here, by reference
        // comparison. The added or removed item itself is not used.
        void onMemberChanged(MHIGroup mhApiGroup, Object o) {
            if (mhApiGroup == MHMapModel.this.group) {
                EventBus.getDefault().post(new MessageEventNotify());
            }
        }
    };

    public void release() {
        if (group != null)
            group.removeWatcher(groupWatcher);
    }

    public class MessageEventNotify {
    }
}
