/*
 * Indexes the members of one conference by member id and by contact id, and tracks which members
 * are in the conference and which are unmuted. keysByMember is the master list and also records
 * the ids each member was indexed under, so removal finds the right slots even if the member's ids
 * have changed since. Mutations are synchronized; getMembers, getParticipants and size read the
 * concurrent map without the lock and return copies or counts.
 */
package com.telvilix.mhsdk.conf;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ConfMemberSet {

    /**
     * A snapshot of the ids taken when the member was added.
     */
    private class MemberKeys{
        final int memberId;
        final long contactId;

        MemberKeys(int memberId, long contactId) {
            this.memberId = memberId;
            this.contactId = contactId;
        }
    }

    private final ConcurrentHashMap<MHConfMember, MemberKeys> keysByMember;
    private final SparseArray<MHConfMember> membersById;
    private final LongSparseArray<MHConfMember> membersByContactId;
    private final HashSet<MHConfMember> inConfMembers;
    private final HashSet<MHConfMember> unmutedMembers;


    ConfMemberSet(){
        keysByMember = new ConcurrentHashMap<>();
        membersById = new SparseArray<>();
        membersByContactId = new LongSparseArray<>();
        inConfMembers = new HashSet<>();
        unmutedMembers = new HashSet<>();
    }

    MHConfMember getMemberById(int id){
        return membersById.get(id);
    }

    MHConfMember getMemberByContactId(long contactId){
        return membersByContactId.get(contactId);
    }

    /**
     * Get all members.
     */
    Set<IMHParticipant> getParticipants() {
        return new HashSet<IMHParticipant>(keysByMember.keySet());
    }

    Set<MHConfMember> getMembers() {
        return new HashSet<>(keysByMember.keySet());
    }

    public int size() {
        return keysByMember.size();
    }

    synchronized Set<MHConfMember> getUnmutedMembers() {
        return new HashSet<>(unmutedMembers);
    }

    synchronized void addMember(MHConfMember member){
        if(member != null){
            keysByMember.put(member, new MemberKeys(member.getMemberId(), member.getContactId()));
            // Negative ids are left out of the index, so lookups for such a member by id return
            // null.
            if(member.getMemberId() >= 0){
                membersById.put(member.getMemberId(), member);
            }
            if(member.getContactId() >= 0){
                membersByContactId.put(member.getContactId(), member);
            }
            if(member.isInConf()){
                inConfMembers.add(member);
            }
            else {
                inConfMembers.remove(member);
            }
            // The unmuted set is the inverse of isMute: adding a muted member removes any earlier
            // unmuted entry, so re-adding after a mute change moves the member correctly.
            if(member.isMute()){
                unmutedMembers.remove(member);
            }
            else{
                unmutedMembers.add(member);
            }
        }
    }
    synchronized void removeMember(MHConfMember member){
        if(member != null){
            MemberKeys keys = keysByMember.remove(member);
            if(keys != null){
                membersById.remove(keys.memberId);
                membersByContactId.remove(keys.contactId);
            }
            inConfMembers.remove(member);
            unmutedMembers.remove(member);
        }
    }
    /**
     * Re-indexes a member whose ids or flags changed by removing it under the stored keys and
     * adding it under the current ones; a member that is not already present is ignored rather
     * than added.
     */
    synchronized void updateMember(MHConfMember member){
        if(keysByMember.containsKey(member)){
            removeMember(member);
            addMember(member);
        }
    }

}
