/*
 * Declares the group operations an SDK client calls. A few methods return their result directly:
 * the saved and realname sets, lookup by id and a bulk load by id list. The rest return nothing
 * and report their outcome through a callback object passed last. Because the interface extends
 * the group-service watchable type, every implementation also accepts watchers for group, contact,
 * device-info, group-factory and realname-application events. The nested AsyncGetCallback and
 * AttachOpenGroupCallback classes are the callback shapes used by getGroupAsync and
 * attachOpenGroup.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The suppression only silences the IDE inspection that flags a parameter which always receives
 * the same value; it has no runtime effect.
 */
@SuppressWarnings("SameParameterValue")
public interface MHIGroupService extends MHWatch4GroupService.MHIGroupServiceWatchable {
    /**
     * Marked non-null, so callers can iterate the result without a null check.
     */
    @NonNull
    Set<MHIGroup> getSavedGroups();

    /** 获取实名群列表, 如果没有则返回0长度的set */
    @NonNull
    Set<MHIGroup> getRealnameGroups();

    /**
     * Nullable result: callers must check for null before using the returned group.
     */
    @Nullable
    MHIGroup findGroupById(String gid);

    /**
     * Takes a LinkedList rather than any List, so callers holding another list type must copy into
     * one first; the returned list is marked non-null.
     */
    @NonNull
    List<MHIGroup> loadGroups(@NonNull LinkedList<String> gids);

    void createGroupWithMembers(String groupName, boolean isAutoAdd, boolean allowInvite, Collection<MHIContact> members, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**
     * The create and accept calls type their callbacks with Types.Ignored as the second argument;
     * this callback is typed with MHIGroup in both positions.
     */
    void joinGroupByShare(String shareId, MHOperationCallback<MHIGroup, MHIGroup> callback);

    void fetchMemberLocations(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void addToSavedList(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void removeFromSavedList(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void acceptRealnameGroup(final String groupId, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    void loadGroupSchedules(List<MHIGroup> groups, SundryUtil.IGenericCallback1<List<GroupScheduleBean>> callback);

    /**
     * The callback may be null, so a caller can start the fetch without listening for its outcome.
     */
    void getGroupAsync(String gid, @Nullable AsyncGetCallback callback);

    void findGroupByChatId(final String chatId, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    void dismissGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    void fetchMemberOnlineStates(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void fetchMemberNames(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void detachOpenGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void approveRealnameInvitees(MHIGroup mhiGroup, MHIContact inviter, Collection<RealnameGroupInviteEvent> inviteEventCollection, MHOperationCallback.SimpleCallback callback);

    void createSysMsgLogIfNoRecentLog(MHIGroup mhiGroup, String text);

    void setMainClassAndLecturer(MHIGroup group, String mainClassId, String mainLecturerId, MHOperationCallback.SimpleCallback callback);

    void renameGroup(MHIGroup mhiGroup, String groupName, MHOperationCallback.SimpleCallback callback);

    void refreshGroupDetail(MHIGroup group, boolean forceMembers, MHOperationCallback.SimpleCallback callback);

    void setShareEnabled(MHIGroup mhiGroup, boolean shareEnabled, MHOperationCallback.SimpleCallback callback);

    void setShowNameInSession(MHIGroup mhiGroup, boolean showNameInSession, MHOperationCallback.SimpleCallback callback);

    void setFavourite(MHIGroup mhiGroup, boolean favourite, MHOperationCallback.SimpleCallback callback);

    void setOpenConfAuthority(MHIGroup mhiGroup, boolean openConfAuthority, MHOperationCallback.SimpleCallback callback);

    void refreshGroupWithoutMembers(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    void transferOwner(MHIGroup mhiGroup, MHIContact newOwner, MHOperationCallback.SimpleCallback callback);

    void removeMember(MHIGroup mhiGroup, MHIContact member, MHOperationCallback.SimpleCallback callback);

    void addMembers(MHIGroup group, HashSet<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    void setMemberNote(MHIGroup mhiGroup, MHIContact member, String note, MHOperationCallback.SimpleCallback callback);

    void startGroupTrace(MHIGroup group, int interval, int stopAfter, MHOperationCallback.SimpleCallback callback);

    /**
     * Takes the dedicated callback type declared below instead of a SimpleCallback, so every
     * caller must also implement the keep-alive hooks.
     */
    void attachOpenGroup(MHIGroup mhiGroup, String openGroupId, AttachOpenGroupCallback callback);

    void setDnd(MHIGroup mhiGroup, boolean dnd, MHOperationCallback.SimpleCallback callback);

    void quitGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    /**
     * Every method here has a default body, so a subclass overrides only the outcomes it cares
     * about.
     */
    abstract class AsyncGetCallback {
        public void onGroupLoaded(@NonNull MHIGroup MHIGroup) {
        }

        /**
         * By default the error code is dropped; override this to react to failures.
         */
        public void onGroupError(int errCode) {
        }

        /** 群成员数不大于0时视为空群 */
        public boolean isGroupEmpty(@NonNull MHIGroup group) {
            // A count of 0 or any negative value, for example -1, gives true; a count of 1 gives
            // false.
            return group.getMemberCount() <= 0;
        }
    }

    /**
     * Extends SimpleCallback, so it receives the usual operation result and must also supply the
     * two keep-alive hooks below.
     */
    abstract class AttachOpenGroupCallback extends MHOperationCallback.SimpleCallback {
        /**
         * The implementation decides whether the keep-alive after the attach goes on.
         */
        protected abstract boolean shouldKeepAlive();

        /**
         * Abstract, so each subclass must decide what to do with a keep-alive error code.
         */
        protected abstract void onKeepAliveFailure(int errCode);
    }

    /** 获取群管理对象 */
    MHIGroupManager getGroupManager();
}
