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
 * Suppresses the lint warning raised when every caller passes the same argument value to a
 * parameter of these methods.
 */
@SuppressWarnings("SameParameterValue")
public interface MHIGroupService extends MHWatch4GroupService.MHIGroupServiceWatchable {
    /**
     * Non-null by contract, so callers may iterate the result without a null check.
     */
    @NonNull
    Set<MHIGroup> getAllGroups();

    /** 获取当前用户收藏的群列表, 如果没有则返回0长度的set */
    @NonNull
    Set<MHIGroup> getFavoriteGroups();

    /**
     * Returns null when no group with this id is known, so callers must check before use.
     */
    @Nullable
    MHIGroup findGroupById(String gid);

    /**
     * The ids come as a LinkedList, and the result is a List of groups that is never null.
     */
    @NonNull
    List<MHIGroup> loadGroups(@NonNull LinkedList<String> gids);

    void createGroupWithMembers(String groupName, boolean isAutoAdd, boolean allowInvite, Collection<MHIContact> members, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    void refreshGroup(String groupId, MHOperationCallback<MHIGroup, MHIGroup> callback);

    void syncGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void addToFavorites(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void removeFromFavorites(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void searchGroups(final String aliasOrId, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    void loadGroupSchedules(List<MHIGroup> groups, SundryUtil.IGenericCallback1<List<GroupScheduleBean>> callback);

    void getGroupAsync(String gid, @Nullable AsyncGetCallback callback);

    void joinGroup(final String gid, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    void quitGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    void reportGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void saveGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void unsaveGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    void inviteRealnameMembers(MHIGroup mhiGroup, MHIContact member, Collection<RealnameGroupInviteEvent> inviteEventCollection, MHOperationCallback.SimpleCallback callback);

    void createSysMsgLogIfNoRecentLog(MHIGroup mhiGroup, String text);

    void updateGroupInfo(MHIGroup group, String newName, String newDescription, MHOperationCallback.SimpleCallback callback);

    void setGroupNotice(MHIGroup mhiGroup, String notice, MHOperationCallback.SimpleCallback callback);

    void setGroupFlag(MHIGroup group, boolean flag, MHOperationCallback.SimpleCallback callback);

    void setGroupHidden(MHIGroup mhiGroup, boolean isHidden, MHOperationCallback.SimpleCallback callback);

    void setGroupLocked(MHIGroup mhiGroup, boolean isLocked, MHOperationCallback.SimpleCallback callback);

    void setGroupPublic(MHIGroup mhiGroup, boolean isPublic, MHOperationCallback.SimpleCallback callback);

    void setGroupReadOnly(MHIGroup mhiGroup, boolean isReadOnly, MHOperationCallback.SimpleCallback callback);

    void dismissGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    void addAdmin(MHIGroup mhiGroup, MHIContact member, MHOperationCallback.SimpleCallback callback);

    void removeMember(MHIGroup mhiGroup, MHIContact member, MHOperationCallback.SimpleCallback callback);

    void addMembers(MHIGroup group, HashSet<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    void setMemberNote(MHIGroup mhiGroup, MHIContact member, String note, MHOperationCallback.SimpleCallback callback);

    void updateGroupSettings(MHIGroup group, int newPhoto, int newNoAtAll, MHOperationCallback.SimpleCallback callback);

    void attachOpenGroup(MHIGroup mhiGroup, String openGroupId, AttachOpenGroupCallback callback);

    void setNotificationEnabled(MHIGroup mhiGroup, boolean isNotificationEnabled, MHOperationCallback.SimpleCallback callback);

    void pinGroup(MHIGroup mhiGroup, MHOperationCallback.SimpleCallback callback);

    /**
     * Every callback method has an empty default, so a subclass overrides only the cases it needs.
     */
    abstract class AsyncGetCallback {
        public void onGroupLoaded(@NonNull MHIGroup MHIGroup) {
        }

        /**
         * Receives an error code instead of a group, so no group object is available on this path.
         */
        public void onGroupError(int errCode) {
        }

        /** 群成员数不大于0时视为空群 */
        public boolean isGroupEmpty(@NonNull MHIGroup group) {
            // Counts of zero and negative counts both make the group empty. A count of 0 gives
            // true and a count of 1 gives false.
            return group.getMemberCount() <= 0;
        }
    }

    /**
     * Extends SimpleCallback, so it receives the usual operation result and must also supply the
     * two attach hooks below.
     */
    abstract class AttachOpenGroupCallback extends MHOperationCallback.SimpleCallback {
        /**
         * The implementation decides whether the attach goes ahead.
         */
        protected abstract boolean shouldAttach();

        protected abstract void onAttachResult(int errCode);
    }

    /** 获取群管理对象 */
    MHIGroupManager getGroupManager();
}
