/*
 * Static helpers that turn SDK group objects and flags into request objects and hand each one to
 * MHRequestExecutor.execute; none returns a result, so outcomes reach the caller only through the
 * callback passed in. Contacts are sent as string ids, made with String.valueOf(getId()) or
 * ContactUtil. Several helpers take the current user's id from the contact service rather than
 * from a parameter. Boolean options become server codes, such as admin/free and NC/UC, before
 * sending.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GroupRequestUtil {

    static void createGroup(String groupName, MHIContact creator,
                            boolean banAlert, boolean needRealName, List<JsonObject> confAuth,
                            Collection<MHIContact> initialMembers, HttpCallback1<RequestCreateGroup.SuccessRsp> callback) {
        // creator must be non-null, because getId is called on it directly, and only its id string
        // is sent.
        String createBy = String.valueOf(creator.getId());
        // banAlert true maps to "admin" and false to "free"; needRealName true maps to "NC" and
        // false to "UC", the same pair that modifyConfauth sends.
        String banAlertStr = banAlert ? "admin" : "free";
        String needRealNameStr = needRealName ? "NC" : "UC";
        List<RequestCreateGroup.MemberInfo> initMembers = new ArrayList<>();
        // Each initial member is sent as its id with an empty string as the second field; an empty
        // collection sends an empty list.
        for (MHIContact contact : initialMembers) {
            RequestCreateGroup.MemberInfo memberInfo = new RequestCreateGroup.MemberInfo(String.valueOf(contact.getId()), "");
            initMembers.add(memberInfo);
        }
        MHRequestExecutor.execute(new RequestCreateGroup(groupName, createBy, banAlertStr, needRealNameStr, confAuth, initMembers, callback));
    }

    static void dismissGroup(MHGroup group, HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestDissmissGroup(group.getId(), callback));
    }

    static void modifyGroup(MHGroup group, String platform, MHIContact operator, String name, String avatar, HttpCallback0 callback) {
        String groupId = group.getId();
        // A null operator is allowed and sends a null operator id; otherwise ContactUtil formats
        // the id.
        String operatorId = operator == null ? null : ContactUtil.contactIdString(operator);
        MHRequestExecutor.execute(new RequestGroupModify(groupId, platform, operatorId, name, avatar, callback));
    }

    static void listGroups(HttpCallback1<RequestListGroups.SuccessRsp> callback) {
        // The list is requested for the signed-in user only, whose id comes from the contact
        // service.
        String userId = String.valueOf(MHCore.getInstance().getContactService().getMyId());
        MHRequestExecutor.execute(new RequestListGroups(userId, callback));
    }

    static void queryGroupsBrief(@NonNull Collection<? extends MHIGroup> groups, CallbackX<RequestGroupsBrief.SuccessRsp, ?> callback) {
        // The set drops duplicate ids, so a group passed twice is sent once.
        Set<String> IDs = new HashSet<>();
        for (MHIGroup group : groups) {
            IDs.add(group.getId());
        }
        MHRequestExecutor.execute(new RequestGroupsBrief(IDs, callback));
    }

    static void getGroupDetail(@NonNull MHIGroup group, boolean withoutMembers, CallbackX<RequestGroupDetail.SuccessRsp, ?> callback) {
        String groupId = group.getId();
        // When members are wanted, the group must be an MHGroup or the cast throws
        // ClassCastException, and its server-side member flag goes in the operator slot;
        // withoutMembers sends null there instead.
        String operatorId = withoutMembers ? null : ((MHGroup)group).getMembersFlagInServer();
        String groupName = null;
        MHRequestExecutor.execute(new RequestGroupDetail(groupId, groupName, null, operatorId, callback));
    }

    static void getGroupDetailById(@NonNull String groupId, CallbackX<RequestGroupDetail.SuccessRsp, ?> callback) {
        String operatorId = null;
        // Here the id goes in the second constructor slot with the first left null, the reverse of
        // getGroupDetail, and no member flag is sent.
        MHRequestExecutor.execute(new RequestGroupDetail(null, groupId, null, operatorId, callback));
    }

    static void getGroupDetailWithoutMember(@NonNull MHIGroup group, CallbackX<RequestGroupDetail.SuccessRsp, ?> callback) {
        String groupId = group.getId();
        // Uses a separate request type rather than RequestGroupDetail with a null member flag.
        MHRequestExecutor.execute(new RequestGroupDetailWithoutMember(groupId, callback));
    }

    static void addGroupMembers(@NonNull MHIGroup group, @NonNull Collection<MHIContact> member, HttpCallback0 callback) {
        List<RequestGroupMemberAdd.MembersBean> members = new ArrayList<>();
        // Only each contact's id is sent, and duplicates in the collection are sent as given.
        for (MHIContact contact : member) {
            RequestGroupMemberAdd.MembersBean bean = new RequestGroupMemberAdd.MembersBean(String.valueOf(contact.getId()));
            members.add(bean);
        }
        // Realname groups use the realname add request instead of the plain member add.
        MHRequestExecutor.execute(group.isRealnameGroup() ?
                new RequestRealnameGroupMemberAdd(group.getId(), members, callback) :
                new RequestGroupMemberAdd(group.getId(), members, callback));
    }

    static void removeGroupMember(@NonNull MHIGroup group, @NonNull MHIContact member, HttpCallback0 callback) {
        // Removes one member per call, identified by the group id and the member's id string.
        MHRequestExecutor.execute(new RequestGroupMemberRemove(group.getId(), String.valueOf(member.getId()), callback));
    }

    static void modifyMemberRemark(@NonNull MHIGroup group, @NonNull MHIContact member, String newRemark, HttpCallback0 callback) {
        // newRemark is passed through unchecked, including null.
        MHRequestExecutor.execute(new RequestGroupMemberRemarkModify(group.getId(), String.valueOf(member.getId()), newRemark, callback));
    }

    static void addToSavedList(MHIGroup group, HttpCallback0 callback) {
        // Saved-list changes are always made for the signed-in user's id, never for a
        // caller-chosen contact.
        MHRequestExecutor.execute(new RequestSavedListAdd(String.valueOf(MHCore.getInstance().getContactService().getMyId()), group.getId(), callback));
    }

    static void removeFromSavedList(MHIGroup group, HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestSavedListRemove(String.valueOf(MHCore.getInstance().getContactService().getMyId()), group.getId(), callback));
    }

    static void attachOpenGroup(MHIGroup group, String tempId, HttpCallback1<RequestOpenGroupAttach.SuccessRsp> callback) {
        // tempId is passed through as given, alongside the group id.
        MHRequestExecutor.execute(new RequestOpenGroupAttach(group.getId(), tempId, callback));
    }

    static void keepAliveOpenGroup(MHIGroup group, HttpCallback1<RequestOpenGroupKeepAlive.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestOpenGroupKeepAlive(group.getId(), callback));
    }

    static void detachOpenGroup(MHIGroup group, HttpCallback1<RequestOpenGroupDetach.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestOpenGroupDetach(group.getId(), callback));
    }

    static void startGroupTrace(@NonNull MHIGroup group, int duration, int location, HttpJsonObjectCallback callback) {
        String groupId = group.getId();
        // duration and location are sent as decimal strings; for example, 30 and 1 become "30" and
        // "1".
        String durationStr = String.valueOf(duration);
        String locationStr = String.valueOf(location);
        MHRequestExecutor.execute(new RequestGroupStartTrace(groupId, durationStr, locationStr, callback));
    }

    static void getGroupLocation(@NonNull MHIGroup group, HttpCallback1<RequestGroupLocation.Response> callback) {
        // The refresh flag is fixed, so this request always carries "false".
        Boolean isRefresh = false;
        String isRefreshStr = String.valueOf(isRefresh);

        String groupId = group.getId();
        MHRequestExecutor.execute(new RequestGroupLocation(groupId, isRefreshStr, callback));
    }

    static void getGroupOnlineState(@NonNull MHIGroup group, HttpCallback1<RequestGroupOnlineState.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestGroupOnlineState(group.getId(), callback));
    }

    static void getGroupScheduleList(String groupId, Set<String> dates, HttpCallback1<RequestGroupScheduleList.SuccessRsp> callback) {
        // The group id and date set are passed through without checks.
        MHRequestExecutor.execute(new RequestGroupScheduleList(groupId, dates, callback));
    }

    static void setGroupShareEnable(@NonNull MHIGroup group, boolean enable, HttpCallback1<RequestGroupShareEnable.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestGroupShareEnable(group.getId(), enable, callback));
    }

    /**
     * The callback pairs a group detail success body with a share-join failure body, so a failed
     * join reports its own response type.
     */
    static void joinGroupByShare(String groupId, HttpCallbackX<RequestGroupDetail.SuccessRsp, RequestGroupShareJoin.FailureRsp> callback) {
        String userId = String.valueOf(MHCore.getInstance().getContactService().getMyId());
        MHRequestExecutor.execute(new RequestGroupShareJoin(userId, groupId, callback));
    }

    static void approveRealnameGroupInvite(MHGroup group, MHIContact contact, Collection<RealnameGroupInviteEvent> events, HttpCallback0 callback) {
        List<RequestRealnameGroupApprove.MemberInfo> members = new ArrayList<>();
        // Approves the contacts named in the events; an empty collection sends an empty member
        // list.
        for (RealnameGroupInviteEvent event : events) {
            String memberId = String.valueOf(event.getContact().getId());
            RequestRealnameGroupApprove.MemberInfo memberInfo = new RequestRealnameGroupApprove.MemberInfo(memberId);
            members.add(memberInfo);
        }
        // A null contact sends a null id in place of the acting contact.
        MHRequestExecutor.execute(new RequestRealnameGroupApprove(group.getId(), contact == null ? null : String.valueOf(contact.getId()), members, callback));
    }

    static void acceptRealnameGroup(MHGroup group, HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestRealnameGroupAccept(group.getId(), callback));
    }

     static void modifyConfauth(MHGroup group, boolean isRealPeople, HttpCallback0 callback) {
         // Uses the same mapping as createGroup: true sends NC and false sends UC.
         MHRequestExecutor.execute(new RequestModConfauth(group.getId()
                   , isRealPeople ? "NC" : "UC", callback));
     }



}
