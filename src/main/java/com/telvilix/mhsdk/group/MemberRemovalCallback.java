/*
 * After a successful member-removal request, drops each given contact from the group locally,
 * lowers the count by the collection size, and asks the service for a refresh without forced
 * members.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;

import java.util.Collection;

class MemberRemovalCallback extends HttpCallback0 {
    Collection<? extends MHIContact> members;
    MHGroup group;
    MHGroupService service;

    @Override
    protected void notifySuccess() {
        for(MHIContact m: members) {
            group.removeMember(m);
        }
        group.setMembersCount(group.getMemberCount() - members.size());
        service.refreshGroupDetail(group, false, null);
        super.notifySuccess();
    }
}
