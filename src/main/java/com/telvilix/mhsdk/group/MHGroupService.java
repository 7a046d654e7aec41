/*
 * Implements the group service as a single instance that turns group operations into server
 * requests through GroupRequestUtil. On success it updates the matching local MHGroup objects held
 * by MHGroupFactory, writes system messages to the group chat log, and then reports to the
 * caller's callback. Construction wires the service to incoming pushes, login status events and
 * group change watching. A login starts a full list sync, followed by batched brief fetches and a
 * background refresh of group details on a small thread pool, while a logout resets the factory
 * cache. Open groups also keep a repeating keep-alive task, stored on the group, until detach.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.service.Correction;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHGroupService extends MHWatch4GroupService.WatchableGroupService implements MHIGroupService {
    /**
     * Built during class initialization, so the push, event bus and watch registrations in the
     * constructor happen once, the first time the class is used.
     */
    private static final MHGroupService instance = new MHGroupService();

    /**
     * Delegates to getGroup, so a lookup of an id that is not yet cached is fetched with a 1000 ms
     * wait.
     */
    @Override
    @Nullable
    public MHIGroup findGroupById(String groupId) {
        return getGroup(groupId);
    }

    static MHGroupService getInstance() {
        return instance;
    }

    private MHGroupService() {
        // Each push type is mapped to its handler; the schedule alarm type reuses the handler
        // class registered for reservation chat pushes, so both are processed the same way.
        MHPushDispatcher dispatcher = MHPushDispatcher.getInstance();
        dispatcher.addHandler("mx.group.group_invite", new PushHandler.GroupInviteHandler());
        dispatcher.addHandler("mx.group.group_kick", new PushHandler.GroupKickHandler());
        dispatcher.addHandler("mx.group.group_dismiss", new PushHandler.GroupDismissHandler());
        dispatcher.addHandler("mx.group.group_change", new PushHandler.GroupChangeHandler());
        dispatcher.addHandler("mx.group.member_apply", new PushHandler.MemberApplyHandler());
        dispatcher.addHandler("mx.group.authgroup_invited", new PushHandler.AuthGroupInvitedHandler());
        dispatcher.addHandler("mx.group.tp_chatid_added", new PushHandler.TpChatIdAddedHandler());
        dispatcher.addHandler("mx.group.self_group_created", new PushHandler.SelfGroupCreatedHandler());
        dispatcher.addHandler("mx.group.self_group_added", new PushHandler.SelfGroupAddedHandler());
        dispatcher.addHandler("mx.group.self_group_reservation", new PushHandler.SelfGroupReservationAddedHandler());
        dispatcher.addHandler("mx.group.group_reservation_chat", new PushHandler.GroupReservationChatHandler());
        dispatcher.addHandler("mx.group.self_group_removed", new PushHandler.SelfGroupRemovedHandler());
        dispatcher.addHandler("mx.group.self_group_quit", new PushHandler.SelfGroupQuitHandler());
        dispatcher.addHandler("mx.group.confauth_change", new PushHandler.ConfAuthChangeHandler());
        dispatcher.addHandler("mx.schedule.alarm", new PushHandler.GroupReservationChatHandler());
        dispatcher.addHandler("mx.schedule.create", new PushHandler.GroupReservationCreateHandler());

        // Registration is what lets onMessageEvent receive login status events, which drive
        // syncing and cache clearing.
        MHCore.getInstance().getEventBus().register(this);

        // Makes this service's watch info a dependent of the factory's before installing the group
        // watcher.
        MHGroupFactory.instance.getWatchInfo().addDependent(getWatchInfo());
        // groupWatcher is already non-null here even though it is declared at the end of the
        // class, because instance field initializers run before the constructor body.
        watch(groupWatcher, MHThreadModeEnum.POSTING, 0L);
        ChatContentGroupApplication.load();
        ChatContentGroupInviteMember.load();
    }

    @Override
    public MHIGroupManager getGroupManager() {
        return GroupManager.getInstance();
    }

    @Nullable
    public MHGroup getGroup(String groupId) {
        // The warning only records that the call falls through to a waiting fetch; the fetch
        // itself runs whether or not the group is cached.
        if (MHGroupFactory.instance.getCachedGroup(groupId) == null) {
            MxLog.warn(groupId, "syncWait default 1000");
        }
        return getGroupSyncWait(groupId, 1000);
    }

    @Nullable
    public MHGroup getGroupSyncWait(String groupId, long waitMillis) {
        // Only positive waits on an uncached group are logged; the fetch below runs in every case
        // with the given wait and no callback.
        if (waitMillis > 0 && MHGroupFactory.instance.getCachedGroup(groupId) == null) {
            MxLog.warn(groupId, "syncWait:", waitMillis);
        }
        return MHGroupFactory.instance.fetchGroup(groupId, true, true, waitMillis, null);
    }

    @Override
    public void getGroupAsync(String groupId, AsyncGetCallback callback) {
        // Passes -1 as the wait and hands the callback to the factory, making this the
        // asynchronous counterpart of getGroupSyncWait.
        MHGroupFactory.instance.fetchGroup(groupId, true, true, -1, callback);
    }

    @NonNull
    @Override
    public List<MHIGroup> loadGroups(@NonNull LinkedList<String> groupIds) {
        // A null result from the factory becomes an empty list, so callers never receive null;
        // otherwise the MHGroup list is cast to the interface type.
        List<MHGroup> groups = MHGroupFactory.instance.getGroups(groupIds, true, true);
        if (groups == null) {
            return new LinkedList<>();
        } else {
            return CollectionUtil.castList(groups);
        }
    }

    @Override
    public void findGroupByChatId(String chatId, MHOperationCallback<MHIGroup, Types.Ignored> callback) {
        // The id here is a chat id, resolved through the factory's getGroupAsync rather than
        // fetchGroup.
        MHGroupFactory.instance.getGroupAsync(chatId, callback);
    }

    @NonNull
    @Override
    public Set<MHIGroup> getSavedGroups() {
        // Only the first filterGroups argument, saved, is set and the other filters stay null; the
        // wrapper stops callers from modifying the returned set.
        return Collections.unmodifiableSet(
                MHGroupFactory.instance.filterGroups(true, null, null, null, null)
        );
    }

    @NonNull
    @Override
    public Set<MHIGroup> getRealnameGroups() {
        // Same as getSavedGroups, but with only the second filter, realname, set to true.
        return Collections.unmodifiableSet(
                MHGroupFactory.instance.filterGroups(null, true, null, null, null)
        );
    }

    @Override
    public void createGroupWithMembers(final String groupName, final boolean realname, final boolean openFlag,
                                       final Collection<MHIContact> members,
                                       final MHOperationCallback<MHIGroup, Types.Ignored> resultCallback) {
        MxLog.info2(groupName, realname, members.size());
        final MHIContact self = ContactUtil.currentContact();
        // With no current contact nothing is sent, and resultCallback is never called.
        if (self == null) {
            return;
        }
        // The current contact is added when absent, so the caller's collection is changed and the
        // creator is always part of the request.
        if (!members.contains(self)) {
            members.add(self);
        }
        GroupRequestUtil.createGroup(
                groupName,
                self,
                realname,
                openFlag,
                null,
                members,
                new HttpCallback1<RequestCreateGroup.SuccessRsp>() {
                    @Override
                    protected void onSuccess(RequestCreateGroup.SuccessRsp rsp) {
                        // The new group is taken from the local factory by the returned id and
                        // filled from the request values, so it shows the name, owner and realname
                        // flag before any detail refresh.
                        final MHGroup group = MHGroupFactory.instance.getGroupLocal(rsp.groupid);
                        group.setName(groupName);
                        group.setOwner(self);
                        group.setRealnameGroup(realname);
                        group.setShowNameInSession(true);
                        MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.createWithDefaultLimit(group);
                        // Realname groups add each contact directly. Other groups first offer each
                        // contact to the queue helper and update the member in place only when
                        // tryEnqueue returns false, with empty strings for both name fields.
                        for (MHIContact contact : members) {
                            if (realname) {
                                group.addOrUpdateMember(contact);
                            } else if (!helper.tryEnqueue(contact.getId(), null, null, false, false)) {
                                group.updateMember(contact, "", "", false);
                            }
                        }

                        // The count is taken from the cached members before the helper flushes its
                        // queue.
                        group.setMembersCount(group.getCachedMemberCount());

                        helper.flush();

                        // Realname groups get a fixed text and others a localized resource string;
                        // the message is written only when the group has no recent log.
                        String hint = realname ?
                                "创建实名团队成功" :
                                StringResourceUtil.getInstance().getResourceString(R.string.mx_group_create_group_success);
                        GroupChatLog.createSysMsgLogIfNoRecentLog(group, hint);

                        // The caller receives the prepared group before the base success handling
                        // runs.
                        if (resultCallback != null) {
                            resultCallback.onSuccess(group);
                        }
                        super.onSuccess(rsp);
                    }

                    @Override
                    protected void notifyFailure(int httpStatus) {
                        // Failures pass the HTTP status with no payload.
                        if (resultCallback != null) {
                            resultCallback.onFailure(httpStatus, null);
                        }
                        super.notifyFailure(httpStatus);
                    }
                }
        );
    }

    @Override
    public void dismissGroup(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        // Precondition, as in the other casts in this class: the group passed in must be an
        // MHGroup.
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.dismissGroup(
                target,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // The dismissed flag is set before removeGroup unsaves the group and
                        // disables its session; removeGroup gets no callback here, and the caller
                        // is reached through the base success handling.
                        target.setDismissed(true);
                        removeGroup(target, null);
                        super.notifySuccess();
                    }
                }
        );
    }

    @Override
    public void refreshGroupDetail(MHIGroup group, boolean forceMembers, MHOperationCallback.SimpleCallback callback) {
        // -1 selects the asynchronous path of the overload below.
        refreshGroupDetail(group, forceMembers, callback, -1);
    }

    /**
     * A positive waitMs makes the request synchronous with that timeout, and any other value makes
     * it asynchronous. Member data is requested when the local count differs from the server count
     * and is under 200, or whenever forceMembers is true.
     */
    void refreshGroupDetail(MHIGroup group, final boolean forceMembers, final MHOperationCallback.SimpleCallback callback, final long waitMs) {
        final MHGroup target = (MHGroup) group;
        // Worked cases for the member flag below: local 150 and server 160 requests members; local
        // 250 and server 260 does not unless forced; equal counts never do unless forced.
        MxLog.debug(target, forceMembers, waitMs);
        if (waitMs > 0) {
            MxLog.warn("syncWaitMs:", waitMs);
        }
        // && binds tighter than ||, so forceMembers alone is enough to request members.
        GroupRequestUtil.getGroupDetail(
                target,
                target.getMemberCount() != target.getServerMembersCount()
                        && target.getMemberCount() < 200
                        || forceMembers,
                new HttpCallback1<RequestGroupDetail.SuccessRsp>(callback) {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupDetail.SuccessRsp rsp) {
                        // The detail response is merged into the factory's group objects before
                        // the caller hears of success.
                        MHGroupFactory.instance.syncGroupDetail(rsp);
                        super.onSuccess(rsp);
                    }

                    @Override
                    protected void notifyFailure(int httpStatus) {
                        // A 404 is taken to mean the group no longer exists on the server, so it
                        // is marked dismissed before the failure is reported.
                        if (httpStatus == 404) {
                            target.setDismissed(true);
                        }
                        super.notifyFailure(httpStatus);
                    }

                    // These two overrides carry the enclosing waitMs to the HTTP layer.
                    @Override
                    public boolean isSync() {
                        return waitMs > 0;
                    }

                    @Override
                    public long getTimeout() {
                        return waitMs;
                    }
                }
        );
    }

    @Override
    public void refreshGroupWithoutMembers(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        // Uses the same success and 404 handling as refreshGroupDetail, but the request omits
        // member data and passes no wait, so neither the member count rule nor a timeout applies.
        GroupRequestUtil.getGroupDetailWithoutMember(
                target,
                new HttpCallback1<RequestGroupDetail.SuccessRsp>(callback) {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupDetail.SuccessRsp rsp) {
                        MHGroupFactory.instance.syncGroupDetail(rsp);
                        super.onSuccess(rsp);
                    }

                    @Override
                    protected void notifyFailure(int httpStatus) {
                        if (httpStatus == 404) {
                            target.setDismissed(true);
                        }
                        super.notifyFailure(httpStatus);
                    }
                }
        );
    }

    /**
     * Takes a group the current user no longer belongs to out of the user's group list: it is no
     * longer saved (so getSavedGroups leaves it out, also after a reload from the database) and its
     * session is disabled. No request is sent; the server has already removed the user.
     */
    void removeGroup(MHGroup group, @Nullable MHOperationCallback.SimpleCallback callback) {
        MxLog.info2(group);
        group.setSaved(false);
        GroupChatLog.disableSession(group);
        if (callback != null) {
            // Success is reported at once with null, because no request is involved.
            callback.onSuccess(null);
        }
    }

    void loadGroupDetail(String groupId, final MHOperationCallback<MHIGroup, Types.Ignored> resultCallback) {
        // syncGroupDetail returns the merged group object, and that object is what resultCallback
        // receives.
        GroupRequestUtil.getGroupDetailById(groupId, new HttpCallback1<RequestGroupDetail.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestGroupDetail.SuccessRsp rsp) {
                MHGroup group = MHGroupFactory.instance.syncGroupDetail(rsp);
                if (resultCallback != null) {
                    resultCallback.onSuccess(group);
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int httpStatus) {
                if (resultCallback != null) {
                    resultCallback.onFailure(httpStatus, null);
                }
                super.notifyFailure(httpStatus);
            }
        });
    }

    /*-----------------------------
    | Login
     -----------------------------*/

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus messageEvent) {
        // Both checks run on each status event and are independent: a logged-in status starts a
        // full sync, a logged-out one resets the factory, and any other status does neither.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            syncGroups();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            clearGroupCache();
        }
    }

    private void syncGroups() {
        fetchGroupList();
    }

    private void clearGroupCache() {
        MHGroupFactory.instance.reset();
    }

    /*-----------------------------
    | Get Groups
     -----------------------------*/

    private void fetchGroupList() {
        // Steps run as a fixed chain: sync the list into the factory, write welcome messages,
        // fetch briefs for incomplete groups in batches, then refresh details of some joined
        // groups.
        GroupRequestUtil.listGroups(new HttpCallback1<RequestListGroups.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestListGroups.SuccessRsp rsp) {
                // The base success handling runs first; this request was built without a caller
                // callback.
                super.onSuccess(rsp);
                MHGroupFactory.instance.syncGroupList(rsp);
                // Groups matching the last two filters get a welcome system message with their
                // name, written only when no recent log exists, so a group with recent activity
                // gets none.
                Collection<MHGroup> groups = MHGroupFactory.instance.filterGroups(
                        null,
                        null,
                        null,
                        true,
                        true);
                for (MHGroup group : groups) {
                    GroupChatLog.createSysMsgLogIfNoRecentLog(group, "欢迎进入" + group.getName());
                }
                // refreshJoinedGroups runs after both onDone and onError, so the detail refresh is
                // not held back by a failed brief fetch.
                fetchUnloadedGroups(new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onDone() {
                        super.onDone();
                        refreshJoinedGroups();
                    }

                    @Override
                    public void onError(int httpStatus) {
                        super.onError(httpStatus);
                        refreshJoinedGroups();
                    }
                });
            }
        });
    }

    private void fetchUnloadedGroups(MHOperationCallback.SimpleCallback callback) {
        // Starts from the same filter that refreshJoinedGroups uses and drops groups that already
        // have members and an owner, leaving only groups with zero members or no owner.
        Collection<MHGroup> collection = MHGroupFactory.instance.filterGroups(null, null, false, null, null);
        for (Iterator<MHGroup> iter = collection.iterator(); iter.hasNext(); ) {
            MHGroup group = iter.next();
            if (group.getMemberCount() > 0 && group.getOwner() != null) {
                // Removal goes through the iterator so the collection can change while it is
                // walked.
                iter.remove();
            }
        }
        // The remaining groups are copied into an ArrayList because the batching code splits the
        // list with subList.
        fetchGroupsBriefBatched(new ArrayList<MHGroup>(collection), callback);
    }

    /**
     * Requests briefs for at most 20 groups per call and recurses from each success with the
     * remainder. With 45 groups the calls take 20, then 20, then 5; a final call with a null
     * remainder reports onSuccess(null) to doneCallback.
     */
    void fetchGroupsBriefBatched(@Nullable List<MHGroup> groups, MHOperationCallback.SimpleCallback doneCallback) {
        List<MHGroup> rest = null;
        // The null or empty case both ends the recursion and answers an empty initial input;
        // doneCallback may be null.
        if (groups == null || groups.size() == 0) {
            if (doneCallback != null) {
                doneCallback.onSuccess(null);
            }
            return;
        }

        // Both parts are subList views on the same backing list, so that list must not change
        // structurally while the chain runs.
        if (groups.size() > 20) {
            rest = groups.subList(20,
                    groups.size());
            groups = groups.subList(0, 20);
        }

        // Held in a final local so the anonymous callback can carry the remainder, which is null
        // for the last batch.
        final List finalRest = rest;
        GroupRequestUtil.queryGroupsBrief(
                groups,
                new HttpCallback1<RequestGroupsBrief.SuccessRsp>(doneCallback) {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupsBrief.SuccessRsp rsp) {
                        // super.onSuccess is not called, so intermediate batches are not reported
                        // to doneCallback. If a batch fails, the chain stops.
                        // 只有最后一个调用触发回调
                        MHGroupFactory.instance.updateGroupsBrief(rsp);
                        fetchGroupsBriefBatched(finalRest, doneCallback);
                    }
                }
        );
    }

    /**
     * Refreshes, two at a time on a pool created for this call, the groups whose member data looks
     * incomplete, always with member data forced.
     */
    private void refreshJoinedGroups() {
        // 自动刷新，限制线程数
        ExecutorService sExecutorService = Executors.newFixedThreadPool(2);
        for (final MHGroup group : MHGroupFactory.instance.filterGroups(null, null, false, null, null)) {
            int full = group.getServerMembersCount();
            // Because && binds tighter than ||, a group qualifies when its server count is 0, or
            // when the counts differ and the server count is under 4. Server 3 with local 2
            // qualifies, server 3 with local 3 does not, and server 10 with local 5 does not.
            if (full != group.getMemberCount() && full < 4 || full == 0) {
                sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        MxLog.verbose(group);
                        // refreshGroupDetail is called with its -1 default, so each task starts an
                        // asynchronous request with forced member data.
                        refreshGroupDetail(group, true, null);
                    }
                });
            }
        }
        // queued tasks still run; the threads end afterwards
        sExecutorService.shutdown();
    }

    /*-----------------------------
    | 添加、删除群成员
     -----------------------------*/

    @Override
    public void addMembers(MHIGroup group, final HashSet<MHIContact> members,
                           MHOperationCallback.SimpleCallback callback) {
        MxLog.info2(group, members.size());

        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.addGroupMembers(
                target,
                members,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // Realname groups do not add members directly here; notifyMembersInvited
                        // decides what happens.
                        if (target.isRealnameGroup()) {
                            notifyMembersInvited(target, members);
                        } else {
                            // Non-realname groups use the helper with its last flag set to true.
                            // Contacts the helper refuses are updated in place, and only those for
                            // which updateMember returns true get a join message and count toward
                            // the increase, so enqueued contacts are not counted here.
                            MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.createWithDefaultLimit(target);
                            int count = 0;
                            for (MHIContact contact : members) {
                                if (!helper.tryEnqueue(contact.getId(), null, null, false, true)) {
                                    if (target.updateMember(contact, null, null, false)) {
                                        String chat = contact.getSortKey()
                                                + StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_have_join_group);
                                        GroupChatLog.createSysMsgLog(target, chat);
                                        count++;
                                    }
                                }
                            }
                            helper.flush();

                            // For example, a count of 5 with 2 in-place additions becomes 7, then
                            // a refresh without forced members reconciles with the server.
                            target.setMembersCount(target.getMemberCount() + count);
                            refreshGroupDetail(target, false, null);
                        }
                        // Both branches end in the base success handling, so the caller is
                        // notified after the local changes.
                        super.notifySuccess();
                    }
                }
        );
    }

    /**
     * Does nothing without a current contact. A creator's invites take effect at once, with an
     * invite log per member. Anyone else's invites become one realname application of unhandled
     * events, logged once, and no member is added.
     */
    private void notifyMembersInvited(MHGroup group, HashSet<MHIContact> members) {
        MHIContact contact = MHCore.getInstance().getContactService().getCurrentContact();
        if (contact != null) {
            if (group.isCreator()) {
                for (MHIContact member : members) {
                    group.addOrUpdateMember(member);
                    GroupChatLog.createInviteLog(group, contact, member);
                }
            } else {
                ArrayList<RealnameGroupInviteEvent> invites = new ArrayList<>();
                for (MHIContact member : members) {
                    RealnameGroupInviteEvent invite = new RealnameGroupInviteEvent(member);
                    invite.setHandled(false);
                    invites.add(invite);
                }
                RealnameGroupApplication application = group.createRealnameApplication(contact, invites);
                GroupChatLog.createRealnameLog(group, application);
            }
        }
    }

    @Override
    public void removeMember(MHIGroup group, final MHIContact member, MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.removeGroupMember(
                target,
                member,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // The member is removed locally and the count lowered by one, for example
                        // 8 to 7, before a refresh without forced members reconciles with the
                        // server.
                        target.removeMember(member);
                        target.setMembersCount(target.getMemberCount() - 1);
                        refreshGroupDetail(target, false, null);
                        super.notifySuccess();
                    }
                }
        );
    }

    /**
     * Removes the current contact from the group. Saved groups that are neither open groups nor
     * system groups are first removed from favorites without waiting for the result.
     */
    @Override
    public void quitGroup(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        if (target.isSaved() && !target.isOpenGroup() && !target.isSysGroup()) {
            removeFromSavedList(target, null);
        }
        removeMember(
                target,
                ContactUtil.currentContact(),
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        target.removeMember(ContactUtil.currentContact());
                        // An open group keeps its session and gets a system message; any other
                        // group has its session disabled.
                        if (target.isOpenGroup()) {
                            // 退出公开群提示
                            GroupChatLog.createSysMsgLog(target, "您已退出公开群");
                        } else {
                            GroupChatLog.disableSession(target);
                        }
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    protected void onError(int httpStatus) {
                        // A failure forwards the HTTP status with no payload, and this callback
                        // changes no local state.
                        if (callback != null) {
                            callback.onFailure(httpStatus, null);
                        }
                    }
                }
        );
    }

    @Override
    public void createSysMsgLogIfNoRecentLog(MHIGroup group, String text) {
        GroupChatLog.createSysMsgLogIfNoRecentLog(group, text);
    }

    // 增加到收藏
    @Override
    public void addToSavedList(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.addToSavedList(
                target,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // The saved flag changes only after the server confirms.
                        target.setSaved(true);
                        super.notifySuccess();
                    }
                }
        );
    }


    // 移除收藏
    @Override
    public void removeFromSavedList(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.removeFromSavedList(
                target,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // As in addToSavedList, the flag is cleared only on confirmed success.
                        target.setSaved(false);
                        super.notifySuccess();
                    }
                }
        );
    }

    @Override
    public void fetchMemberNames(MHIGroup group, MHOperationCallback.SimpleCallback callback) {
        MHCore.getInstance().getContactService().fetchContactNames(group.getMembersLimit(200), callback);
    }

    @Override
    public void attachOpenGroup(@NonNull MHIGroup group, String shareId, final AttachOpenGroupCallback resultCallback) {
        final MHGroup target = (MHGroup) group;
        // Fails with -4 and sends no request when the group is not open or the current user is a
        // normal member of this open group.
        if (!target.isOpenGroup() || target.isSelfOpenGroupNormalMember()) {
            if (resultCallback != null) {
                resultCallback.onFailure(-4, null);
            }
            return;
        }
        GroupRequestUtil.attachOpenGroup(
                target,
                shareId,
                new HttpCallback1<RequestOpenGroupAttach.SuccessRsp>(resultCallback) {
                    @Override
                    protected void onSuccess(RequestOpenGroupAttach.SuccessRsp rsp) {
                        MHIContact contact = MHCore.getInstance().getContactService().getCurrentContact();
                        // The count is raised and a refresh started only when updateMember returns
                        // true for the current contact; for example, a count of 12 becomes 13.
                        if (contact != null && target.updateMember(contact, contact.getNickname(), "", true)) {
                            target.setMembersCount(target.getMemberCount() + 1);
                            refreshGroupDetail(target, false, null);
                        }
                        // The attach response is merged like a detail response; then the entry
                        // message is logged and the keep-alive loop starts with the same callback.
                        MHGroupFactory.instance.syncGroupDetail(rsp);
                        String chat = "您已进入" + target.getName();
                        GroupChatLog.createSysMsgLog(target, chat);
                        startKeepAlive(target, resultCallback);
                        super.onSuccess(rsp);
                    }
                    @Override
                    public void notifyFailure(int httpStatus) {
                        // On failure a localized message is written to the chat before the base
                        // failure handling.
                        String chat = StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_join_group_fail);
                        GroupChatLog.createSysMsgLog(target, chat);
                        super.notifyFailure(httpStatus);
                    }
                }
        );
    }

    /**
     * Sends a keep-alive every 30 s for as long as callback.shouldKeepAlive() returns true. Each
     * success schedules the next run, and a failure ends the loop and reports the status. The task
     * is stored on the group so that detachOpenGroup can cancel it.
     */
    private void startKeepAlive(final MHGroup group, final AttachOpenGroupCallback resultCallback) {
        final Runnable keepAliveTask = new Runnable() {
            @Override
            public void run() {
                // Checked at each run, so the caller ends the loop by returning false from
                // shouldKeepAlive; a null callback ends it at the first run, 30 s after attach.
                if (resultCallback == null || !resultCallback.shouldKeepAlive()) {
                    MxLog.info2("finish keep alive", resultCallback);
                    return;
                }

                // The same Runnable is rescheduled rather than a new one, so the task stored with
                // setPostTask stays the one that detachOpenGroup removes.
                final Runnable self = this;
                GroupRequestUtil.keepAliveOpenGroup(
                        group,
                        new HttpCallback1<RequestOpenGroupKeepAlive.SuccessRsp>() {
                            @Override
                            protected void onSuccess(RequestOpenGroupKeepAlive.SuccessRsp rsp) {
                                // The next run is scheduled only after a success, so each run
                                // waits for its response, and a failure leaves nothing scheduled.
                                ThreadUtil.runOnServiceThreadDelayed(30000L, self);
                                super.onSuccess(rsp);
                            }

                            @Override
                            protected void notifyFailure(int httpStatus) {
                                // resultCallback is non-null here because the null case returned
                                // before the request was sent.
                                resultCallback.onKeepAliveFailure(httpStatus);
                                super.notifyFailure(httpStatus);
                            }
                        });
            }
        };
        // The task is stored on the group before its first scheduling.
        group.setPostTask(keepAliveTask);
        ThreadUtil.runOnServiceThreadDelayed(
                30000L,
                keepAliveTask);
    }

    /**
     * Requires a current contact and an open group the current user is attached to; otherwise it
     * fails with
     * -4. The local removal, keep-alive cancel and chat log happen right away, without waiting for
     * the detach response.
     */
    @Override
    public void detachOpenGroup(@NonNull MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        MxLog.info2(group);
        final MHGroup target = (MHGroup) group;
        final MHIContact contact = MHCore.getInstance().getContactService().getCurrentContact();
        if (contact == null || !target.isOpenGroup() || !target.isSelfOpenGroupAttacher()) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        // The anonymous subclass adds nothing; all reporting to callback comes from the base
        // class.
        GroupRequestUtil.detachOpenGroup(
                target,
                new HttpCallback1<RequestOpenGroupDetach.SuccessRsp>(callback) {

                }
        );
        // These steps run right after the request is sent, whatever its outcome; removing the
        // stored task stops the next scheduled keep-alive run.
        target.removeMember(contact);
        ThreadUtil.removeServiceThreadCallbacks(target.getPostTask());
        String chat = StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_have_finish_group_chat);
        GroupChatLog.createSysMsgLog(target, chat);
    }

    @Override
    public void startGroupTrace(MHIGroup group, int key, int value, MHOperationCallback.SimpleCallback callback) {
        MxLog.info2(group);
        // key and value are passed straight through with a JSON callback, and no local state
        // changes.
        GroupRequestUtil.startGroupTrace(
                group,
                key,
                value,
                new HttpJsonObjectCallback(callback, true)
        );
    }

    @Override
    public void fetchMemberLocations(MHIGroup group,
                          final MHOperationCallback.SimpleCallback callback) {
        GroupRequestUtil.getGroupLocation((MHGroup) group, new HttpCallback1<RequestGroupLocation.Response>(callback) {
            @Override
            protected void onSuccess(RequestGroupLocation.Response response) {
                // Locations go straight to Correction.updateContactLocations before success is
                // reported; the group object itself is not updated.
                Correction.updateContactLocations(response.locations);
                super.onSuccess(response);
            }
        });
    }

    @Override
    public void fetchMemberOnlineStates(final MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        GroupRequestUtil.getGroupOnlineState(group, new HttpCallback1<RequestGroupOnlineState.SuccessRsp>(callback) {
            @Override
            protected void onSuccess(RequestGroupOnlineState.SuccessRsp rsp) {
                // A response for a different group is reported as failure -3, no states are
                // applied, and super.onSuccess is skipped.
                if (!ObjectUtil.objectsEqual(group.getId(), rsp.getGroupId())) {
                    onFailure(-3, null);
                } else {
                    for (RequestGroupOnlineState.SuccessRsp.MemberState memberState : rsp.getMemberStates()) {
                        // Ids that do not parse become -1 before the lookup, and contacts that are
                        // not found are skipped. Only an exact "online" state sets the flag to
                        // true, and a null state gives false.
                        long id = SundryUtil.parseLong(memberState.getId(), -1L);
                        MHIContact mhIContact = MHCore.getInstance().getContactService().findContact(id);
                        if (mhIContact != null) {
                            ContactUtil.setContactFlag(mhIContact, "online".equals(memberState.getState()));
                        }
                    }
                    super.onSuccess(rsp);
                }
            }
        });
    }

    @Override
    public void approveRealnameInvitees(MHIGroup group, MHIContact inviter, Collection<RealnameGroupInviteEvent> invites, MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.approveRealnameGroupInvite(target, inviter, invites,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // Each approved invitee that is neither a member nor pending is added.
                        for (RealnameGroupInviteEvent invite : invites) {
                            MHIContact mhIContact = invite.getContact();
                            if (!target.isMember(mhIContact) && !target.isPendingMember(mhIContact)) {
                                target.addOrUpdateMember(mhIContact);
                            }
                        }

                        // The loops walk copies of the application and invitee lists, so removing
                        // and re-adding entries on the real lists cannot break iteration. Invitees
                        // are matched by contact id. A matched invitee is marked handled and moved
                        // to the end of its list, and its application moves to the end of the
                        // application list.
                        List<RealnameGroupApplication> realnameApplications = target.filterRealnameApplications(null);
                        for (RealnameGroupApplication r : new ArrayList<>(realnameApplications)) {
                            List<RealnameGroupInviteEvent> invitees = r.getInvitees();
                            for (RealnameGroupInviteEvent newInvite : new ArrayList<>(invitees)) {
                                for (RealnameGroupInviteEvent invite : invites) {
                                    if (newInvite.getContact().getId() == invite.getContact().getId()) {
                                        realnameApplications.remove(r);
                                        invitees.remove(newInvite);
                                        newInvite.setHandled(true);
                                        invitees.add(newInvite);
                                        r.setInvitees(invitees);
                                        realnameApplications.add(r);
                                    }
                                }
                            }
                            // The status is recomputed once per application, after all its
                            // invitees are checked.
                            r.updateStatus();
                        }
                        super.notifySuccess();
                    }
                });
    }

    @Override
    public void acceptRealnameGroup(final String groupId, final MHOperationCallback<MHIGroup, Types.Ignored> resultCallback) {
        // The group is looked up in the factory for the request and again on success, where it is
        // saved, refreshed without forced members and given the invitation message before
        // resultCallback runs.
        GroupRequestUtil.acceptRealnameGroup(MHGroupFactory.instance.getGroup(groupId),
                new HttpCallback0() {
                    @Override
                    protected void notifySuccess() {
                        MHGroup group = MHGroupFactory.instance.getGroup(groupId);
                        group.setSaved(true);
                        refreshGroupDetail(group, false, null);
                        GroupChatLog.createSysMsgLog(group, "您已被邀请进实名团队");
                        if (resultCallback != null) {
                            resultCallback.onSuccess(group);
                        }
                        super.notifySuccess();
                    }

                    @Override
                    protected void notifyFailure(int httpStatus) {
                        if (resultCallback != null) {
                            resultCallback.onFailure(httpStatus, null);
                        }
                        super.notifyFailure(httpStatus);
                    }
                });
    }

    @Override
    public void transferOwner(MHIGroup group, final MHIContact member, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        // Compared by reference: passing the current owner object reports success without a
        // request.
        if (member == target.getOwner()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        GroupRequestUtil.modifyGroup(target, null, member, null, null,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        target.setOwner(member);
                        super.notifySuccess();
                    }
                }
        );
    }

    @Override
    public void renameGroup(MHIGroup group, final String groupName, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        //名字不变不执行更改
        if (StringUtil.isEqualWithOptions(groupName, target.getName(), true, false)) {
            if (callback != null) callback.onSuccess(null);
            return;
        }

        GroupRequestUtil.modifyGroup(target, groupName, null, null, null,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        target.setName(groupName);
                        GroupChatLog.createSysMsgLog(target, "您" + StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_have_change_group_name) + groupName);
                        // The info and manage screens set their views in the callback.
                        MHOperationCallback.succeedOnMainThread(callback);
                    }
                }
        );
    }

    @Override
    public void setMainClassAndLecturer(MHIGroup group, final String mainClassId, final String mainLecturerId, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.modifyGroup(target, null, null, mainClassId, mainLecturerId,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // A null id leaves the field unchanged, an empty string clears it to -1,
                        // and other text is parsed with -1 as the default; for example, "42"
                        // stores 42.
                        if (mainClassId != null) {
                            if (mainClassId.length() == 0) {
                                target.setMainClassId(-1L);
                            } else {
                                target.setMainClassId(SundryUtil.parseLong(mainClassId, -1L));
                            }
                        }
                        if (mainLecturerId != null) {
                            if (mainLecturerId.length() == 0) {
                                target.setMainLecturerId(-1L);
                            } else {
                                target.setMainLecturerId(SundryUtil.parseLong(mainLecturerId, -1L));
                            }
                        }
                        // The info and manage screens set their views in the callback.
                        MHOperationCallback.succeedOnMainThread(callback);
                    }
                }
        );
    }

    /**
     * Changes only the local flag; no request is sent, and callback succeeds at once.
     */
    @Override
    public void setFavourite(MHIGroup group, boolean value, MHOperationCallback.SimpleCallback callback) {
        ((MHGroup) group).setFavourite(value);
        if (callback != null) callback.onSuccess(null);
    }

    /**
     * Local only, like setFavourite.
     */
    @Override
    public void setDnd(MHIGroup group, boolean value, MHOperationCallback.SimpleCallback callback) {
        ((MHGroup) group).setDnd(value);
        if (callback != null) callback.onSuccess(null);
    }

    /**
     * Local only, like setFavourite.
     */
    @Override
    public void setShowNameInSession(MHIGroup group, boolean value, MHOperationCallback.SimpleCallback callback) {
        ((MHGroup) group).setShowNameInSession(value);
        if (callback != null) callback.onSuccess(null);
    }

    @Override
    public void setMemberNote(MHIGroup group, final MHIContact member, final String alias, MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        // An alias equal to the current remark under StringUtil's comparison succeeds without a
        // request.
        if (StringUtil.isEqualWithOptions(alias, target.getMemberRemark(member), true, false)) {
            if (callback != null) callback.onSuccess(null);
            return;
        }
        GroupRequestUtil.modifyMemberRemark(target, member, alias,
                new HttpCallback0(callback) {
                    @Override
                    protected void notifySuccess() {
                        // The alias fills both name fields of updateMember, and the member's
                        // current attacher flag is passed back so that it is kept.
                        target.updateMember(member, alias, alias, target.isAttacher(member));
                        // The info and manage screens set their views in the callback.
                        MHOperationCallback.succeedOnMainThread(callback);
                    }
                }
        );
    }

    @Override
    public void setShareEnabled(@NonNull MHIGroup group, boolean value, MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.setGroupShareEnable(target, value, new HttpCallback1<RequestGroupShareEnable.SuccessRsp>(callback) {
            @Override
            protected void onSuccess(@Nullable RequestGroupShareEnable.SuccessRsp rsp) {
                // A null response clears the share id.
                target.setShareId(rsp == null ? null : rsp.shareId);
                super.onSuccess(rsp);
            }
        });
    }

    @Override
    public void joinGroupByShare(final String shareId, final MHOperationCallback<MHIGroup, MHIGroup> resultCallback) {
        GroupRequestUtil.joinGroupByShare(
                shareId,
                new HttpCallbackX<RequestGroupDetail.SuccessRsp, RequestGroupShareJoin.FailureRsp>() {
                    @Override
                    protected void onSuccess(RequestGroupDetail.SuccessRsp rsp) {
                        MHGroup group = MHGroupFactory.instance.syncGroupDetail(rsp);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(group);
                        }
                        super.onSuccess(rsp);
                    }

                    @Override
                    protected void onFailure(int httpStatus, RequestGroupShareJoin.FailureRsp rsp) {
                        MHGroup duplicate = null;
                        // A 409 carries the id of an existing group, which getGroup looks up with
                        // its 1000 ms wait and hands to the caller as the failure payload; other
                        // failures pass null.
                        if (httpStatus == 409) {
                            duplicate = getGroup(rsp.groupid);
                        }
                        if (resultCallback != null) {
                            resultCallback.onFailure(httpStatus, duplicate);
                        }
                        super.onFailure(httpStatus, rsp);
                    }
                }
        );
    }

    @Override
    public void setOpenConfAuthority(MHIGroup group, final boolean value, MHOperationCallback.SimpleCallback callback) {
        final MHGroup target = (MHGroup) group;
        GroupRequestUtil.modifyConfauth(target, value, new HttpCallback0(callback) {
            @Override
            protected void notifySuccess() {
                // The local flag follows the request only after the server confirms.
                target.setOpenConfAuthority(value);
                super.notifySuccess();
            }
        });
    }

    @Override
    public void loadGroupSchedules(final List<MHIGroup> groups, final SundryUtil.IGenericCallback1<List<GroupScheduleBean>> resultCallback) {
        // Null or empty input returns null to resultCallback at once, without a request.
        Set<String> groupSet = new HashSet<>();
        if (groups == null) {
            MxLog.info2("groupSet == null");
            resultCallback.onResult(null);
            return;
        } else if (groups.size() <= 0) {
            resultCallback.onResult(null);
            MxLog.info2("groupSet.size() <= 0");
            return;
        }
        // Ids go into a set, so a group listed twice adds one id to the request.
        for (MHIGroup group : groups) {
            groupSet.add(group.getId());
        }
        final List<GroupScheduleBean> schedules = new ArrayList<>();
        GroupRequestUtil.getGroupScheduleList(
                "groupid",
                groupSet,
                new HttpCallback1<RequestGroupScheduleList.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupScheduleList.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        // A missing or empty schedule list also gives null, not an empty list.
                        if (rsp == null || rsp.getData() == null || rsp.getData().size() <= 0) {
                            resultCallback.onResult(null);
                            return;
                        }
                        // meetingtime is in seconds and is multiplied by 1000 for Date; a value of
                        // 0 or less leaves the time text empty, and formatting uses the default
                        // time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        // Output follows the order of the groups argument and takes only the first
                        // schedule matching each group. Groups without a schedule are left out,
                        // and a group listed twice gets two entries.
                        for (MHIGroup group : groups) {
                            for (final RequestGroupScheduleList.SuccessRsp.GroupSchedule groupSchedule : rsp.getData()) {
                                if (ObjectUtil.objectsEqual(group.getId(), groupSchedule.groupid)) {
                                    String timeStr = "";
                                    if (groupSchedule.meetingtime > 0) {
                                        Date meetinTimeDate = new Date(Long.valueOf(groupSchedule.meetingtime) * 1000L);
                                        timeStr = format.format(meetinTimeDate);
                                    }
                                    GroupScheduleBean groupScheduleBean = new GroupScheduleBean(group, timeStr, groupSchedule.meetingtime, groupSchedule.schid);
                                    schedules.add(groupScheduleBean);
                                    break;
                                }
                            }
                        }
                        resultCallback.onResult(schedules);
                    }

                    @Override
                    protected void notifyFailure(int httpStatus) {
                        // Failure reports null after the base failure handling.
                        super.notifyFailure(httpStatus);
                        resultCallback.onResult(null);
                    }
                }
        );
    }

    /*-----------------------------
    | Group Watch
     -----------------------------*/

    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        // Realname and saved changes both route to handleGroupChange.
        @Override
        public void onRealnameChanged(MHIGroup group, MHWatch4Group.FLAG_REALNAME flag) {
            handleGroupChange(group);
        }

        @Override
        public void onSavedChanged(MHIGroup group, MHWatch4Group.FLAG_SAVED flag) {
            handleGroupChange(group);
        }

        // Adds the group to the saved list only when the current user is a member, it is a realname
        // group and it is not saved.
        private void handleGroupChange(@NonNull MHIGroup group) {
            final boolean contains = group.isSelfMember();
            if (contains) {
                if (group.isRealnameGroup() && !group.isSaved()) {
                    // The request has no callback; if its success sets the saved flag and fires
                    // onSavedChanged again, isSaved is then true, so no second request follows.
                    addToSavedList(group, null);
                }
            } else {
                MxLog.warn("not contains me");
            }
        }
    };
}
