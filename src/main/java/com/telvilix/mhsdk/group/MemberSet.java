/*
 * Tracks a group's contacts by kind. It keeps one info per contact id, plus sets of contacts for
 * members, attachers, pending members and outsiders, and updateInfo keeps these sets in step.
 * Every non-private method is synchronized on the instance, and the private updateInfo is called
 * only from the synchronized add methods, so the map and the sets change together. Adding an info
 * equal to the stored one leaves everything as it was.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

class MemberSet {
    /**
     * Keyed by contact id, so a contact has at most one info. Adding the contact again under
     * another kind replaces its entry.
     */
    private final LongSparseArray<MemberInfo> membersById = new LongSparseArray<>();
    /**
     * Holds normal members and attachers in insertion order, and copyMembers returns them in that
     * order.
     */
    private final LinkedHashSet<MHIContact> members = new LinkedHashSet<>();
    private final HashSet<MHIContact> attachers = new HashSet<>();
    private final HashSet<MHIContact> pendingMembers = new HashSet<>();
    private final HashSet<MHIContact> outsiders = new HashSet<>();

    /**
     * Synchronized like the other accessors, and it returns a copy, so later changes do not
     * show in the result.
     */
    public synchronized Set<MHIContact> copyMembers() {
        return new LinkedHashSet<>(members);
    }

    synchronized int size() {
        return members.size();
    }

    synchronized boolean contains(@Nullable MHIContact contact) {
        return contact != null && members.contains(contact);
    }

    synchronized boolean isAttacher(@Nullable MHIContact contact) {
        return contact != null && attachers.contains(contact);
    }

    synchronized boolean isPending(@Nullable MHIContact contact) {
        return contact != null && pendingMembers.contains(contact);
    }

    synchronized MemberInfo getInfo(@Nullable MHIContact contact) {
        // Looks the contact up by id. A null contact gives null.
        return contact == null? null : membersById.get(contact.getId());
    }

    /**
     * Stores the info for the contact and returns the previous and the current info.
     */
    private MemberInfo[] updateInfo(@Nullable MHIContact contact, @Nullable MemberInfo info) {
        // A null contact or info returns two nulls. The add methods then return null and store
        // nothing.
        if (contact == null || info == null) {
            return new MemberInfo[] { null, null };
        }
        final MemberInfo oldInfo = membersById.get(contact.getId());
        // Example: a pending contact is added again as an attacher. The infos differ, so the map
        // entry is replaced and the contact joins members and attachers and leaves pendingMembers.
        if (!ObjectUtil.objectsEqual(oldInfo, info)) {
            membersById.put(contact.getId(), info);

            if(info.type == MemberInfo.MemberType.NORMAL_MEMBER || info.type == MemberInfo.MemberType.ATTACHER){
                members.add(contact);
            }else{
                members.remove(contact);
            }

            if (info.type == MemberInfo.MemberType.ATTACHER) {
                attachers.add(contact);
            } else {
                attachers.remove(contact);
            }
            if (info.type == MemberInfo.MemberType.PENDING) {
                pendingMembers.add(contact);
            } else {
                pendingMembers.remove(contact);
            }
            if (info.type == MemberInfo.MemberType.OUTSIDER) {
                outsiders.add(contact);
            } else {
                outsiders.remove(contact);
            }
            return new MemberInfo[]{oldInfo, info};
        } else {
            // With an equal info nothing is touched, and the stored instance is returned in both
            // slots.
            return new MemberInfo[]{oldInfo, oldInfo};
        }
    }

    synchronized MemberInfo addNormalMember(MHIContact contact, String displayName, String alias) {
        // Returns the info held after the call, which is either the new info or the equal one
        // already stored.
        return updateInfo(contact, MemberInfo.createNormalMember(contact, displayName, alias))[1];
    }

    synchronized MemberInfo addPendingMember(MHIContact contact, String displayName, String alias) {
        return updateInfo(contact, MemberInfo.createPending(contact, displayName, alias))[1];
    }

    synchronized MemberInfo addAttacher(MHIContact contact, String displayName, String alias) {
        return updateInfo(contact, MemberInfo.createAttacher(contact, displayName, alias))[1];
    }

    synchronized MemberInfo addOutsider(MHIContact contact) {
        return updateInfo(contact, MemberInfo.createOutsider(contact))[1];
    }
}
