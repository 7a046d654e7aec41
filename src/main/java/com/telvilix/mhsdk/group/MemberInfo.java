/*
 * Holds one contact's standing in a group: the contact, an optional display name and alias, and
 * one of four member kinds. All fields are final, and instances come only from the four factory
 * methods because the constructor is private. Equality compares all four fields, which MemberSet
 * uses to skip updates that change nothing.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.DbColumn;

class MemberInfo {
    /**
     * MemberSet counts NORMAL_MEMBER and ATTACHER as members. PENDING and OUTSIDER contacts are
     * kept in separate sets outside the member set.
     */
    enum MemberType {
        NORMAL_MEMBER, ATTACHER, PENDING, OUTSIDER
    }

    @NonNull
    @DbColumn
    final MHIContact contact;

    @DbColumn
    final String displayName;
    @DbColumn
    final String alias;
    final MemberType type;

    private MemberInfo(@NonNull MHIContact contact, String displayName, String alias, MemberType type) {
        this.contact = contact;
        this.displayName = displayName;
        this.alias = alias;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Each field is compared with ObjectUtil.objectsEqual. Two infos for the same contact and
        // kind that differ only in alias therefore count as different, and storing one over the
        // other counts as a change.
        return (o instanceof MemberInfo)
                && ObjectUtil.objectsEqual(contact, ((MemberInfo) o).contact)
                && ObjectUtil.objectsEqual(displayName, ((MemberInfo) o).displayName)
                && ObjectUtil.objectsEqual(alias, ((MemberInfo) o).alias)
                && ObjectUtil.objectsEqual(type, ((MemberInfo) o).type);
    }

    static MemberInfo createNormalMember(@NonNull MHIContact contact, String displayName, String alias) {
        return new MemberInfo(contact, displayName, alias, MemberType.NORMAL_MEMBER);
    }

    static MemberInfo createAttacher(@NonNull MHIContact contact, String displayName, String alias) {
        return new MemberInfo(contact, displayName, alias, MemberType.ATTACHER);
    }

    static MemberInfo createPending(@NonNull MHIContact contact, String displayName, String alias) {
        return new MemberInfo(contact, displayName, alias, MemberType.PENDING);
    }

    /**
     * An outsider carries no display name or alias, so two outsider infos for the same contact are
     * equal.
     */
    static MemberInfo createOutsider(@NonNull MHIContact contact) {
        return new MemberInfo(contact, null, null, MemberType.OUTSIDER);
    }

    boolean isNormalMember() {
        return type == MemberType.NORMAL_MEMBER;
    }

    boolean isAttacher() {
        return type == MemberType.ATTACHER;
    }

    boolean isPending() {
        return type == MemberType.PENDING;
    }

    boolean isOutsider() {
        return type == MemberType.OUTSIDER;
    }

}
