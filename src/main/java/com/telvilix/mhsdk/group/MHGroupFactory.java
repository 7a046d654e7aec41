/*
 * Keeps one shared in-memory cache of group objects, backed by a database persistence layer that
 * exists only while a user is logged in, and uses the group service for server refreshes. Most
 * entry points first call isPersistenceReady, which creates the persistence on login and preloads
 * groups; reset drops it again. Lookups go from the memory cache to the database, and finally
 * create an empty cached group and ask the server to fill it. Each group created here links the
 * factory's watch info as a dependent, so groupWatcher can keep contacts' show-name-and-tel flag
 * in step with realname group membership.
 */
package com.telvilix.mhsdk.group;

import android.database.Cursor;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class MHGroupFactory extends MHWatch4GroupFactory.WatchableGroupFactory
        implements MHIGroupFactory{

    /** 单例 */
    static MHGroupFactory instance = new MHGroupFactory();
    static MHGroupFactory getInstance(){
        return instance;
    }

    /** 内存中缓存的群组 */
    @NotifiableSet
    private final GroupSet allCachedGroups = new GroupSet();

    /** 封装数据库操作 */
    @Nullable
    private MHGroupPersistence persistence;

    /**
     * Keeps member contacts' show-name-and-tel flag in step with the realname groups they belong
     * to.
     * The watcher is registered in the constructor, so it only sees events from groups whose watch
     * info has this factory as parent (see createGroup).
     */
    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher(){

        @Override
        public void onChatidChanged(MHIGroup group, MHWatch4Group.CHATID event) {
            // Asks the cache to refresh its entry for this group after its chat id changed.
            MHGroupFactory.this.allCachedGroups.refreshGroup((MHGroup) group);
        }

        @Override
        public void onMembersAdded(MHIGroup group, MHWatch4Group.CachedMembers.Added event) {
            MemberInfo info = event.mapValue;
            // Adding a normal member to a realname group can only set the contact's flag, so no
            // scan of other groups is needed.
            if (group.isRealnameGroup() && info.isNormalMember()) {
                info.contact.setShowNameAndTel(true);
            }
        }

        @Override
        public void onMembersRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed event) {
            MemberInfo info = event.mapValue;
            if (group.isRealnameGroup() && info.isNormalMember()) {
                // Removal may or may not clear the contact's flag, because another realname group
                // the current user is a member of, and where it is a member, can still keep it set,
                // so the state is recomputed across all groups.
                updateContactInGroup(info.contact);
            }
        }

        @Override
        public void onMembersUpdated(MHIGroup group, MHWatch4Group.CachedMembers.Updated event) {
            MemberInfo oldInfo = event.oldValue;
            MemberInfo newInfo = event.newValue;
            // Recompute only when the member's normal status actually flips; other updates leave
            // the flag unchanged.
            if (group.isRealnameGroup() && oldInfo.isNormalMember() != newInfo.isNormalMember()) {
                updateContactInGroup(newInfo.contact);
            }
        }

    };

    private MHGroupFactory(){
        // Registering here puts the watcher in place before createGroup links any group to the
        // factory.
        watch(groupWatcher);
    }

    // =============================================================================================
    //region  接口实现

    MHGroup getGroup(String id){
        // Blocking lookup through cache, database and server, with no callback and -1 as the
        // timeout.
        return fetchGroup(id, true, true, -1, null);
    }

    MHGroup getGroupAsync(String id, MHOperationCallback<MHIGroup, Types.Ignored> callback){
        // The value is handed to findGroup, which looks it up by the cache's second key and
        // through getGroupByName.
        return findGroup(id, true, true, callback);
    }

    MHGroup getCachedGroup(String id){
        // Reads only memory, so it returns null for groups not cached yet and for every group
        // after logout clears the cache.
        return allCachedGroups.getGroupByFirstKey(id);
    }

    MHGroup getGroupLocal(String id){
        // No server refresh, but if neither cache nor database has the id, fetchGroup still
        // creates and caches an empty group.
        return fetchGroup(id, true, false, -1, null);
    }

    Cursor queryMembersCursor(MHGroup group, boolean includeHidden, Collection<Long> exclude, Integer limit) {
        // May set up persistence as a side effect; returns null when not logged in.
        ensurePersistence();
        return persistence == null ? null: persistence.queryMembers(group, includeHidden, exclude, limit);
    }

    int countMembers(MHGroup group, boolean includeHidden){
        // -1 means not logged in; MHGroupMemberLoader.getTotalCount treats a negative count as not
        // counted.
        return !isPersistenceReady() ? -1 : persistence.countMembers(group, includeHidden);
    }

    @Nullable
    List<MHIContact> loadMembers(MHGroup group, boolean includeHidden, @NonNull Cursor cursor, Integer limit) {
        // The cursor is expected to come from queryMembersCursor, which sets persistence up; with
        // no persistence this returns null.
        if (persistence == null) {
            return null;
        }
        long t0 = SystemClock.elapsedRealtime(), t1;
        // A null limit reads to the end of the cursor.
        if (limit == null) {
            limit = Integer.MAX_VALUE;
        }
        List<MHIContact> results = persistence.readMembers(group, includeHidden, cursor, limit);
        t1 = SystemClock.elapsedRealtime();
        // Reads slower than 200 ms are logged.
        if (t1 - t0 > 200) {
            MxLog.warn("consumed:", (t1 - t0));
        }
        return results;
    }

    private void ensurePersistence() {
        // The cache is cleared before the new persistence is built, so no group from an earlier
        // session stays cached. persistence is assigned before loadPptGroups because that call
        // re-enters here through isPersistenceReady, which then finds it non-null and does not
        // clear or recreate anything.
        if (persistence == null && MHCore.getInstance().getLoginService().isLoggedIn()) {
            MxLog.info2();
            clearCache();
            persistence = MHGroupPersistence.create(this);
            loadPptGroups();
        }
    }

    private void releasePersistence() {
        // Clearing the cache here unlinks every cached group from the factory's watch info before
        // logout.
        if (persistence != null) {
            MxLog.info2();
            clearCache();
            persistence = null;
        }
    }

    private boolean isPersistenceReady() {
        ensurePersistence();
        return persistence != null;
    }

    void reset() {
        MxLog.warn();
        releasePersistence();
    }

    /**
     * Removes the cached ids from the given ones and asks persistence to remove members for what
     * remains, once with false and once with true. Example: ids {a, b, c} with only b cached
     * removes members for a and c.
     */
    public void syncGroupIds(Collection<String> ids) {
        if (isPersistenceReady()) {
            LinkedList<String> additionalIds = new LinkedList<>(ids);
            additionalIds.removeAll(allCachedGroups.getFirstKeys());
            persistence.removeMembers(additionalIds, false);
            persistence.removeMembers(additionalIds, true);
        }
    }

    //endregion
    // =============================================================================================
    //region  缓存维护

    /**
     * 获取群对象。内存及持久缓存均找不到时，创建新的群对象。
     * @param id 群 groupid。
     * @param fetchLocalDb 如果[内存缓存]不存在，从[持久缓存]中获取。
     * @param fetchRemoteServer 从服务器刷新群详情。
     * @param callback 回调不为空时，异步获取。
     * @return 返回null，表示其他错误。
     */
    @Nullable
    MHGroup fetchGroup(String id, boolean fetchLocalDb, boolean fetchRemoteServer, long timeout,
                       final MHIGroupService.AsyncGetCallback callback){
        // Not logged in returns null without calling the callback.
        if (!isPersistenceReady()) { // not logged-in
            return null;
        }
        assert(persistence != null);
        if (StringUtil.isEmpty(id)) {
            MxLog.warn("invalid id:", id);
            if(callback != null) {
                // The callback gets -4 for an empty id.
                callback.onGroupError(-4);
            }
            return null;
        }

        MHGroup group;
        boolean needDetail = false;
        // A cached group is returned at once, even when fetchRemoteServer is true, unless a
        // callback reports it as empty; then the database step is skipped and the server is asked
        // for details.
        group = allCachedGroups.getGroupByFirstKey(id);
        if (group != null) {
            needDetail = callback != null && callback.isGroupEmpty(group);
            if (!needDetail) {
                 /* 详情已收集 */
                if(callback != null) {
                    callback.onGroupLoaded(group);
                }
                return group;
            }
        }

        // Only reached with no cached group, or with a cached group that still needs detail, in
        // which case this block is skipped.
        if (group == null && fetchLocalDb) {
             /* 从[持久缓存]中获取 */
            group = persistence.getGroup(id);
            // fetchMissingBrief accepts null, so it can run before the null check.
            fetchMissingBrief(group);
            if (group != null) {
                needDetail = callback != null && callback.isGroupEmpty(group);
                if (!needDetail) {
                     /* 详情已收集 */
                    if(callback != null) {
                        callback.onGroupLoaded(group);
                    }
                    return group;
                }
            }
        }

        if (group == null) {
            // createGroup returns the already cached object if another caller created the id
            // meanwhile.
            group = createGroup(id, null);
        }
        // With no callback the refresh starts and the group is returned at once, possibly still
        // empty; with a callback the result arrives through onGroupLoaded or onGroupError after
        // the refresh.
        if (needDetail || fetchRemoteServer) {
            if (callback == null) {
                MHGroupService.getInstance().refreshGroupDetail(group, false, null, timeout);
            } else {
                final MHGroup groupFinal = group;
                 /* 从服务器获取群详情 */
                MHGroupService.getInstance().refreshGroupDetail(group, false,
                        new MHOperationCallback.SimpleCallback() {
                            @Override
                            protected void onDone() {
                                callback.onGroupLoaded(groupFinal);
                            }

                            @Override
                            protected void onError(int errorCode) {
                                callback.onGroupError(errorCode);
                            }
                        },
                        timeout);
            }
        }
        return group;
    }

    /**
     * Returns null when logged out and for an empty list; otherwise a list in input order with the
     * ids whose groups are in the memory cache by the final pass.
     */
    public List<MHGroup> getGroups(List<String> ids, boolean fetchLocalDb, boolean fetchRemoteServer) {
        if (!isPersistenceReady()) {
            return null;
        }
        assert(persistence != null);
        if (ids.isEmpty()) {
            return null;
        }
        Set<String> notCached = new HashSet<>();
        for (String id : ids) {
            if (StringUtil.isEmpty(id)) {
                MxLog.warn("invalid id:", id);
                continue;
            }
            MHGroup group = allCachedGroups.getGroupByFirstKey(id);
            if (group == null) {
                notCached.add(id);
            }
        }

        if (fetchLocalDb && !notCached.isEmpty()) {
            Set<MHGroup> groups = persistence.getGroups(notCached);
            // Database groups with no owner are sent for one batched brief fetch.
            fetchGroupsInfo(groups);
            for (MHGroup group : groups) {
                notCached.remove(group.getId());
            }
        }

        // Ids still missing are created empty so they appear in the results; they are only filled
        // from the server when fetchRemoteServer is set.
        if (!notCached.isEmpty()) {
             /* create missing local objects in advance, sync later. */
            List<MHGroup> v = new LinkedList<>();
            for (String id : notCached) {
                MHGroup group = createGroup(id, null);
                v.add(group);
            }
            if (fetchRemoteServer) {
                MHGroupService.getInstance().fetchGroupsBriefBatched(v, null);
            }
        }

        List<MHGroup> results = new LinkedList<>();
        // An id listed twice gives the same group twice.
        for (String id : ids) { // correct order
            MHGroup group = allCachedGroups.getGroupByFirstKey(id);
            if (group != null) {
                results.add(group);
            }
        }
        return results;
    }

    /**
     * Called from ensurePersistence just after persistence is assigned, to load groups matching a
     * fixed flag filter at login.
     */
    private void loadPptGroups() {
        if (isPersistenceReady()) {
            assert(persistence != null);
            persistence.queryGroupsByFlags(false,
                    true, true, null, true, true, "=\"ppt\"");
        }
    }

    @Nullable
    private MHGroup findGroup(String name, boolean fetchLocalDb, boolean fetchRemoteServer,
                       MHOperationCallback<MHIGroup, Types.Ignored> callback) {
        if (!isPersistenceReady()) {
            return null;
        }
        assert(persistence != null);
        if (StringUtil.isEmpty(name)) {
            MxLog.warn("invalid id:", name);
            return null;
        }

        // Looked up by the cache's second key using the name; a group held here also goes to the
        // callback, and the server path answers only through the callback and this method returns
        // null for that case.
        MHGroup group = allCachedGroups.getGroupBySecondKey(name);
        if (group == null) {

            if (fetchLocalDb) {
                group = persistence.getGroupByName(name);
            }

            if (group == null && fetchRemoteServer) {
                MHGroupService.getInstance().loadGroupDetail(name, callback);
            }
        }

        if (group != null && callback != null) {
            callback.onSuccess(group);
        }
        return group;
    }

    void addMember(@NonNull MHGroup group, @NonNull MHIContact contact) {
        // A single contact is added with role 0.
        addMembers(group, Collections.singleton(contact.getId()), 0);
    }

    void addMembers(@NonNull MHGroup group, Collection<Long> memberIds, int role) {
        if (isPersistenceReady()) {
            assert(persistence != null);
            long t0 = SystemClock.elapsedRealtime(), t1;
            // Calls persistence.getMembers with false and then with true for the same ids and
            // role; runs over 200 ms are logged.
            persistence.getMembers(group.getId(), false, memberIds, role);
            persistence.getMembers(group.getId(), true, memberIds, role);
            t1 = SystemClock.elapsedRealtime();
            if (t1 - t0 > 200) {
                MxLog.warn("consumed:", (t1 - t0));
            }
        }
    }

    /**
     * The check and insert share the cache lock, so two threads cannot create two objects for one
     * id. The callback runs inside the lock before put, so it can prepare the group before any
     * other lookup sees it. A call from a thread other than the service thread is only logged.
     */
    MHGroup createGroup(String groupid, SundryUtil.IGenericCallback1<MHGroup> callback) {
        if (!ThreadUtil.isServiceThread()) {
            MxLog.warn(groupid);
        }

        MHGroup group;
        synchronized (allCachedGroups){
            group = allCachedGroups.getGroupByFirstKey(groupid);
            if (group != null) {
                MxLog.warn("exists id:", groupid);
                return group; // 如果已存在，返回已存在的对象。
            }

            group = new MHGroup(groupid);
            if (callback != null) {
                callback.onResult(group);
            }
            allCachedGroups.put(group);
        }

        dispatchEvent(new MHWatch4GroupFactory.CachedGroups.Added(group));

        // This link is what sends the group's member events to groupWatcher.
        group.getWatchInfo().addDependent(getWatchInfo());

        return group;
    }

    private void clearCache() {
        // An unlocked early exit; the real snapshot and clear happen under the lock.
        if (allCachedGroups.size() == 0) {
            return;
        }

        HashSet<MHGroup> containedGroups;
        synchronized (allCachedGroups) {
            containedGroups = new HashSet<>(allCachedGroups.getGroups());
            allCachedGroups.clear();
        }
        // Unlinking and the Cleared event run outside the lock, on the snapshot taken inside it.
        for (MHGroup group : containedGroups) {
            group.getWatchInfo().removeDependent(getWatchInfo());
        }
        dispatchEvent(new MHWatch4GroupFactory.CachedGroups.Cleared());
    }

    //endregion
    // =============================================================================================
    //region  内部方法

    void updateGroupsBrief(RequestGroupsBrief.SuccessRsp rsp) {
        // getGroupLocal creates empty cached groups for unknown ids, so when logged in every id in
        // the response ends up cached and receives its brief.
        if (rsp == null || rsp.groups == null) {
            return;
        }
        MHGroup group;
        for (RequestGroupsBrief.SuccessRsp.GroupBean info : rsp.groups) {
            group = getGroupLocal(info.groupid);
            if (group != null) {
                group.applyBrief(info);
            }
        }
    }

    MHGroup syncGroupDetail(RequestGroupDetail.SuccessRsp rsp) {
        // Returns null for a null response, an empty id, or when logged out, where getGroupLocal
        // returns null.
        if (rsp == null) {
            return null;
        }
        String groupid = rsp.groupid;
        if (StringUtil.isEmpty(groupid)) {
            return null;
        }
        MHGroup group = getGroupLocal(groupid);
        if (group == null) {
            MxLog.warn("group == null");
            return null;
        }
        group.applyDetail(rsp);
        return group;
    }

    void syncGroupList(RequestListGroups.SuccessRsp rsp) {
        if (rsp == null) {
            return;
        }
        try {
            // Ids from both lists are gathered while the listed groups are marked saved and tagged
            // as system or not.
            Set<String> existIds = new HashSet<>();
            existIds.addAll(collectGroupIds(rsp.groups, false));
            existIds.addAll(collectGroupIds(rsp.sysgroups, true));

            // Any cached group that is saved and absent from both server lists loses its saved
            // flag.
            for (MHGroup group : filterGroups(true, null, null, null, null)) {
                if (!existIds.contains(group.getId())) {
                    group.setSaved(false);
                }
            }
        } catch (Exception e) {
            MxLog.error(null, e);
        }
    }

    @NonNull
    private Set<String> collectGroupIds(List<RequestListGroups.SuccessRsp.GroupInfo> groupList, boolean isSysGroup) {
        HashSet<String> existIds = new HashSet<>();
        if (groupList != null) {
            for (RequestListGroups.SuccessRsp.GroupInfo info : groupList) {
                existIds.add(info.id);
                // getGroup reaches the server only for ids found in neither cache nor database; in
                // every case the group is cached, so the flags below apply.
                MHGroup group = getGroup(info.id);
                if (group != null) {
                    group.setSaved(true);
                    group.setSysGroup(isSysGroup);
                }
            }
        }
        return existIds;
    }

    /**
     * Each Boolean has three states: null ignores the attribute, true keeps only groups that have
     * it, false keeps only groups that lack it. With all five null the cache's group set is
     * returned unfiltered.
     */
    Set<MHGroup> filterGroups(@Nullable Boolean saved, @Nullable Boolean realname,
                              @Nullable Boolean dismissed, @Nullable Boolean openGroup,
                              @Nullable Boolean sysGroup) {

        Set<MHGroup> groups;
        if (saved != null || realname != null || dismissed != null || openGroup != null || sysGroup != null) {
            // saved takes priority over realname in choosing the source set. The iterator then
            // removes every group that fails any non-null filter. With neither saved nor realname
            // true, removal runs on the cache's own set.
            if (saved != null && saved) {
                groups = GroupManager.getInstance().getSavedGroups();
            } else if (realname != null && realname) {
                groups = GroupManager.getInstance().getRealnameGroups();
            } else {
                groups = allCachedGroups.getGroups();
            }

            Iterator<MHGroup> it = groups.iterator();
            while (it.hasNext()) {
                MHGroup group = it.next();

                // Example: realname true and dismissed false keep a group only when
                // isRealnameGroup() is true and isDismissed() is false.
                boolean shouldRemove =
                        saved != null && (saved && !group.isSaved() || !saved && group.isSaved()) ||
                                realname != null && (realname && !group.isRealnameGroup() || !realname && group.isRealnameGroup()) ||
                                dismissed != null && (dismissed && !group.isDismissed() || !dismissed && group.isDismissed()) ||
                                openGroup != null && (openGroup && !group.isOpenGroup() || !openGroup && group.isOpenGroup()) ||
                                sysGroup != null && (sysGroup && !group.isSysGroup() || !sysGroup && group.isSysGroup());

                if (shouldRemove) {
                    it.remove();
                }
            }
        } else {
            groups = allCachedGroups.getGroups();
        }
        return groups;
    }

    private MHGroup findGroupOfContact(MHIContact contact, boolean testSelfMember) {

        // Searches realname, not dismissed groups where the contact is a member; with
        // testSelfMember, only groups the current user is a member of count.
        Set<MHGroup> groups = filterGroups(null, true, false, null, null);
        for (MHGroup group: groups) {
            if (group.isMember(contact)) {
                if (!testSelfMember || group.isSelfMember()){
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Sets the flag when at least one realname, non-dismissed group contains the contact and has
     * the current user as a member, and clears it otherwise.
     */
    private void updateContactInGroup(MHIContact contact){
        MHGroup group = findGroupOfContact(contact, true);
        contact.setShowNameAndTel(group != null);
    }

    private void fetchMissingBrief(MHGroup group) {
        // An empty name marks a database group as incomplete, but fetchGroupsInfo requests a brief
        // only if its owner is also null.
        if (group != null && StringUtil.isEmpty(group.getName())) {
             /* database loaded incomplete group, fetch brief details. */
            fetchGroupsInfo(Collections.singleton(group));
        }
    }

    /**
     * A null owner is the test for incompleteness; all such groups go into one batched brief
     * request with no callback.
     */
    private void fetchGroupsInfo(Collection<MHGroup> groups) {
        LinkedList<MHGroup> missed = new LinkedList<>();
        for (MHGroup group : groups) {
            if (group.getOwner() == null) {
                missed.add(group);
            }
        }

         /* database loaded incomplete group, fetch brief details. */
        if (!missed.isEmpty()) {
            MHGroupService.getInstance().fetchGroupsBriefBatched(missed, null);
        }
    }

    //endregion

}
