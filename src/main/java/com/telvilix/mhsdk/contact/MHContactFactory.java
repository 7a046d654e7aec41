/*
 * Keeps an in-memory cache of contacts keyed by id for the logged-in user, backed by a persistence
 * store that is opened lazily once login is detected and dropped on logout. Lookups try the cache,
 * then persistence, and otherwise create an empty contact that is put in the cache; server
 * refreshes go to the contact service, either queued or waited on with a timeout. Single ids can
 * be queued and are then loaded on the service thread in batches of up to 200. Server responses
 * and push notifications are applied to cached contacts. Each created contact gets the factory's
 * watch info as a dependent, and an Added event is dispatched for it; clearing the cache removes
 * those dependents and dispatches Cleared.
 */
package com.telvilix.mhsdk.contact;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MyInfo;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectCreatingInfo;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * One shared instance. Most entry points call isReady first, which opens persistence as a side
 * effect, so before login they return null or do nothing.
 */
class MHContactFactory extends MHWatch4ContactFactory.WatchableContactFactory implements LoaderUtil.IProgressive {

    static MHContactFactory instance = new MHContactFactory();
    static MHContactFactory getInstance() {
        return instance;
    }

    private MHContactFactory() { }

    /**
     * Guarded by persistence being null, so it runs once per login. The cache is cleared before
     * the new store is made, and myId is read before getContactWithoutSync(myId) so createContact
     * can recognise that id as myself. The nested isReady calls in fetchContact and
     * loadAllContacts see persistence already set and do not recurse.
     */
    private void initPersistence() {
        if (persistence == null && MHCore.getInstance().getLoginService().isLoggedIn()) {
            MxLog.info2();
            clearCache();
            persistence = MHContactPersistence.create(this);
            myId = persistence.getMyselfId();
            getContactWithoutSync(myId);
            loadAllContacts();
        }
    }

    /**
     * After this, the next isReady call opens persistence again if a user is still logged in.
     */
    private void releasePersistence() {
        if (persistence != null) {
            MxLog.info2();
            myId = -1;
            myself = null;
            clearCache();
            persistence = null;
        }
    }

    /**
     * Not a pure check: it may open persistence and load contacts as a side effect.
     */
    private boolean isReady() {
        initPersistence();
        return persistence != null;
    }

    /**
     * Assigned only in createContact, when the created id equals myId.
     */
    private static MHContact myself;

    public static MHContact getMyself() {
        getInstance().initPersistence();
        return myself;
    }

    /**
     * Writes are synchronized on this map (createContact, clearCache, updateMyInfo); single get
     * calls elsewhere are not.
     */
    @NotifiableSet
    private final LongSparseArray<MHContact> allCachedContacts = new LongSparseArray<>();

    /**
     * -1 means no own id is known yet; it is reset to -1 on logout.
     */
    private static long myId = -1;
    @Nullable
    private MHContactPersistence persistence;
    /**
     * FIFO of ids waiting for a batch load, guarded by its own monitor. The first id added to an
     * empty queue schedules loadQueuedTask.
     */
    private final LinkedList<Long> pendingIds = new LinkedList<>();

    private final MHFriendManager friendManager = MHFriendManager.create(this);

    /**
     * Always asks for a server refresh, but only for a contact it had to create. Contacts found in
     * the cache or in persistence return first, because with no callback needSync stays false.
     */
    MHContact getContact(long id) {
        return fetchContact(id, true, true, -1, null);
    }

    /**
     * Cache only: it never touches persistence and never creates a contact, so it returns null on
     * a miss.
     */
    MHContact getCachedContact(long id) {
        return allCachedContacts.get(id);
    }

    /**
     * Creates the contact if it is missing but requests no refresh. A contact loaded from
     * persistence with an empty real name can still be queued for refresh by fetchIfRealNameEmpty.
     */
    MHContact getContactWithoutSync(long id) {
        return fetchContact(id, true, false, -1, null);
    }

    void onLogout() {
        MxLog.warn();
        releasePersistence();
    }

    /**
     * The callback's needRefresh decides whether a found contact is returned at once. For example,
     * if id 42 is cached and needRefresh returns false, onContact fires and the cached contact is
     * returned; if it returns true, persistence is skipped and the cached contact is refreshed. An
     * id of zero or less reports error -4 to the callback.
     */
    @Nullable
    MHContact fetchContact(long id, boolean fromPersistence, boolean sync, long timeout, final MHIContactService.AsyncGetCallback callback) {
        if (!isReady()) {
            return null;
        }
        assert persistence != null;
        if (id <= 0) {
            MxLog.warn("invalid id:", id);
            if (callback != null) {
                callback.onError(-4);
            }
            return null;
        }

        MHContact result = null;
        boolean needSync = false;
        result = allCachedContacts.get(id);
        if (result != null) {
            if (callback != null) {
                needSync = callback.needRefresh(result);
            }
            if (!needSync) {
                if (callback != null) {
                    callback.onContact(result);
                }
                return result;
            }
        }

        // Persistence is consulted only on a cache miss.
        if (result == null && fromPersistence) {
            result = persistence.loadContact(id);
            fetchIfRealNameEmpty(result);
            if (result != null) {
                if (callback != null) {
                    needSync = callback.needRefresh(result);
                }
                if (!needSync) {
                    if (callback != null) {
                        callback.onContact(result);
                    }
                    return result;
                }
            }
        }

        // Reached when neither source had the id, or persistence was not allowed. Until the
        // refresh fills it in, the new contact holds only its id.
        if (result == null) {
            result = createContact(id, null);
        }

        // Found contacts have already returned unless a refresh was requested, so sync only
        // matters for newly created contacts. Without a callback, a timeout of zero or less queues
        // the refresh; a positive timeout waits for it.
        if (needSync || sync) {
            if (callback == null) {
                if (timeout <= 0) {
                    MHContactService.getInstance().enqueueContactRefresh(result);
                } else {
                    MHContactService.getInstance().refreshContactWithWait(result, null, timeout);
                }
            } else {// with callback
                // The final copy lets the anonymous callback pass the same contact on to
                // onContact.
                final MHContact refreshed = result;
                MHContactService.getInstance().refreshContactWithWait(result, new MHOperationCallback.SimpleCallback(){

                    @Override
                    protected void onDone() {
                        callback.onContact(refreshed);
                    }

                    @Override
                    protected void onError(int errorCode) {
                        callback.onError(errorCode);
                    }
                }, timeout);
            }
        }
        return result;
    }

    @SuppressLint("UseSparseArrays")
    @Nullable
    List<MHContact> getContacts(@NonNull List<Long> ids, boolean fromPersistence, boolean sync, Long timeout) {
        if (!isReady()) {
            return null;
        }
        assert persistence != null;
        if (ids.isEmpty()) {
            return null;
        }

        // The set removes duplicates, so each missing id is loaded or created once.
        Set<Long> idSet = new HashSet<>();
        for (long id : ids) {
            if (id <= 0) {
                MxLog.warn("invalid id:", id);
                continue;
            }
            MHContact contact = allCachedContacts.get(id);
            if (contact == null) {
                idSet.add(id);
            }
        }

        if (fromPersistence && !idSet.isEmpty()) {
            Set<MHContact> contacts = persistence.loadContacts(idSet);

            fetchMissingDetails(contacts);
            for (MHContact contact : contacts) {
                idSet.remove(contact.getId());
            }
        }

        // Ids still in the set were not found in persistence, so each gets a new contact, and all
        // of them share one batch-creation record.
        if (!idSet.isEmpty()) {
            List<MHContact> exists = new LinkedList<>();
            ObjectCreatingInfo.CreatedByBatch<MHContact> bathCreating = new ObjectCreatingInfo.CreatedByBatch<>(idSet);
            for (long id : idSet) {
                MHContact newContact = createContact(id, bathCreating);
                exists.add(newContact);
            }

            if (sync) {
                // A null timeout scales with batch size: 25 new contacts wait 2000 ms, 5 wait 1000
                // ms.
                if (timeout == null) {
                    timeout = exists.size() > 20 ? 2000l : 1000l;
                }
                MHContactService.getInstance().refreshContactsWithWait(exists, null, timeout);
            }
        }

        // 获取全部已经缓存的联系人
        List<MHContact> result = new LinkedList<>();
        for (long id : ids) {
            MHContact cached_contact = allCachedContacts.get(id);
            if (cached_contact != null) {
                result.add(cached_contact);
            }
        }
        return result;
    }

    /**
     * A cached id is ignored. The same uncached id can be queued twice; getContacts later removes
     * the duplicate.
     */
    void queueForLoading(long id) {
        // 已经缓存的不需要再排队请求网络
        if (getCachedContact(id) != null) {
            return;
        }

        synchronized (pendingIds) {
            pendingIds.add(id);
            if (pendingIds.size() == 1) {
                // Only the transition from empty to one entry schedules the task, so a burst of
                // calls within 100 ms is loaded as one batch.
                ThreadUtil.runOnThreadDelayed(100, Types.ThreadMode.SERVICE_THREAD, loadQueuedTask);
            }
        }
    }

    /**
     * Clearing the subList view removes the taken ids from pendingIds while the lock is held. For
     * example, 450 queued ids load as 200, 200 and 50 over three runs, each 100 ms after the last.
     */
    private final Runnable loadQueuedTask = new Runnable() {

        @Override
        public void run() {
            MxLog.debug("loading queued ids..., queue:%d, cached=%d", pendingIds.size(), allCachedContacts.size());
            LoaderUtil.reportProgress(MHContactFactory.this, Math.min(200, pendingIds.size()), pendingIds.size());
            ArrayList<Long> subIds;
            synchronized (pendingIds) {
                List<Long> ids = pendingIds.subList(0, Math.min(200, pendingIds.size()));
                subIds = new ArrayList<>(ids);
                ids.clear();
            }
            // An explicit -1 timeout is passed, so getContacts' size-based default is not used.
            getContacts(subIds, true, true, -1l);
            if (!pendingIds.isEmpty()) {
                ThreadUtil.runOnThreadDelayed(100, Types.ThreadMode.SERVICE_THREAD, loadQueuedTask);
            }
        }
    };

    @SuppressLint("UseSparseArrays")
    private void loadAllContacts() {
        if (!isReady()) {
            return;
        }
        assert persistence != null;
        Collection<MHContact> contacts = persistence.checkVersion();
        fetchMissingDetails(contacts);
    }

    /**
     * Returns null when not logged in; otherwise the device info comes straight from persistence.
     */
    MHDeviceInfo getDeviceInfo(MHContact contact) {
        if (!isReady()) {
            return null;
        }
        assert persistence != null;

        return persistence.loadDeviceInfo(contact);
    }

    /**
     * @return non null, maybe empty
     */
    MHContact createContact(long id, @Nullable ObjectCreatingInfo<MHContact> reason) {

        if (!ThreadUtil.isServiceThread()) {
            MxLog.warn(id);
        }

        MHContact created;
        synchronized (allCachedContacts) {
            MHContact cached = allCachedContacts.get(id);
            if (cached != null) {
                MxLog.warn("exists id:", id);
                return cached;
            }
            created = new MHContact(id);
            if (reason == null) {
                MxLog.debug(created);
            } else {
                reason.onCreated(created);
            }

            // 确定自身
            if (id == myId) {
                if (myself != null) {
                    MxLog.error("internal error: myself != null");
                }
                myself = created;
            }

            allCachedContacts.put(id, created);
        }

        // Dispatched after the lock is released. The event's source comes from the creation
        // record, or is null for a single creation.
        dispatchEvent(new MHWatch4ContactFactory.CachedContacts.Added(created, reason == null ? null : reason.source));
        // Makes the contact's watch changes propagate to the factory's watchers.
        created.getWatchInfo().addDependent(getWatchInfo());

        LoaderUtil.reportProgress(this, 1, 1);

        return created;
    }

    /**
     * Values are copied under the lock, and dependents are removed outside it. An already empty
     * cache returns early, so no Cleared event is sent in that case.
     */
    private void clearCache() {
        if (allCachedContacts.size() == 0) {
            return;
        }

        HashSet<MHContact> cleared = new HashSet<>();
        synchronized (allCachedContacts) {
            for (int i=0;i<allCachedContacts.size();i++) {
                cleared.add(allCachedContacts.valueAt(i));
            }
            allCachedContacts.clear();
        }

        // TODO optimize for batch remove
        for (MHContact cached : cleared) {
            cached.getWatchInfo().removeDependent(getWatchInfo());
        }

        // TODO optimize for batch clear
        dispatchEvent(new MHWatch4ContactFactory.CachedContacts.Cleared());
    }

    /**
     * A null info or a negative user id is ignored. When the id differs from myId, the new id is
     * saved, the old myself is deleted from persistence and detached, and a refreshed contact is
     * fetched before the profile fields are copied onto myself. Any exception is logged at debug
     * level and swallowed.
     */
    void updateMyInfo(MyInfo myInfo) {
        if (!isReady()) {
            MxLog.error("internal error: validateData");
            return;
        }
        assert persistence != null;
        if (myInfo == null || myInfo.getUserId() < 0) {
            return;
        }
        try {
            // 检测id是否一致
            long myinfo_id = myInfo.getUserId();
            if (myinfo_id != myId) {// 确保本地缓存更新
                MxLog.error("my id: %d -> %d", myId, myinfo_id);
                // The id-change event is posted only when an earlier id was known.
                if (myId != -1) {
                    MHCore.getInstance().getEventBus().post(new MHIContactService.MessageEventMyIdChanged(myId, myinfo_id));
                }

                myId = myinfo_id;
                persistence.saveMyselfId(myinfo_id);
                persistence.deleteContact(myself);
                synchronized (allCachedContacts) {
                    allCachedContacts.remove(myId);
                }

                if (myself != null) {
                    myself.getWatchInfo().removeDependent(getWatchInfo());
                    myself = null;
                }
                // fromPersistence is false, so a new contact is created, and because myId already
                // holds the new id, createContact sets it as myself.
                fetchContact(myinfo_id, false, true, -1, null);
            }
            myself.setName(myInfo.getName());
            myself.setNickname(myInfo.getNickName());
            myself.setEmail(myInfo.getMail());
            myself.setGenderFromServer(myInfo.getSex());
            myself.setSign(myInfo.getSign());
            myself.setProfession(myInfo.getProfession());
            myself.setOrganization(myInfo.getOrganization());
            myself.setArea(myInfo.getStateOrProvince());

        } catch (Exception e) {
            MxLog.debug(null, e);
        }
    }

    // ======================================= 操作MHContact ========================================

    void updateContactDetails(RequestContactsDetail.SuccessRsp rsp) {
        // getContacts runs first without refresh so that every listed user exists in the cache,
        // and then each one is updated from the response. An id that cannot be parsed becomes -1
        // and is skipped with a warning.
        if (rsp == null || rsp.users == null)
            return;
        List<Long> ids = new LinkedList<>();
        for (RequestContactsDetail.SuccessRsp.UsersBean user: rsp.users) {
            ids.add(SundryUtil.parseLong(user.id, -1));
        }
        getContacts(ids, true, false, -1l);

        for (RequestContactsDetail.SuccessRsp.UsersBean user: rsp.users) {
            MHContact c = getContactWithoutSync(SundryUtil.parseLong(user.id, -1));
            if (c != null) {
                c.updateFrom(user);
            }
        }
    }

    /**
     * Only contacts that already have device info are updated; a contact that is missing is still
     * created as a side effect of the lookup.
     */
    void updateDeviceDetails(RequestDevicesDetail.SuccessRsp rsp) {
        if (!isReady()) {
            return;
        }
        assert persistence != null;
        if (rsp == null || rsp.deviceInfos == null) {
            return;
        }
        for (RequestDevicesDetail.SuccessRsp.DeviceInfo info: rsp.deviceInfos) {
            MHContact c = getContactWithoutSync(info.id);
            if (c != null) {
                MHDeviceInfo di = c.getDeviceInfo();
                if (di != null) {
                    di.applyDetail(info);
                }
            }
        }
    }

    /**
     * Friends that are absent from the new contact list lose their friendship. The exception is a
     * REMOVED_BY_PEER friend whose id appears in appendings, which is kept: friend 7 marked
     * REMOVED_BY_PEER and listed in appendings stays as it is, but without the listing it is set
     * to null. The server flag is saved only if no exception occurs first.
     */
    void updateContactList(RequestListContacts.SuccessRsp rsp) {
        if (!isReady()) {
            return;
        }
        assert persistence != null;
        if (rsp == null) {
            return;
        }
        try {
            Set<Long> contacts = applyContactInfos(rsp.contacts);
            Set<Long> appendings = applyAppendings(rsp.appendings);

            Set<MHContact> friendContacts = friendManager.getFriendContacts();
            for (MHContact c: friendContacts) {
                if (contacts.contains(c.getId())) {
                    continue;
                }
                if (c.getFriendship() != MHIContact.MHFriendship.REMOVED_BY_PEER ||
                        !appendings.contains(c.getId())) {
                    c.setFriendship(null);
                }
            }

            persistence.saveContactListServerFlag(rsp.flag);

        } catch (Exception e) {
            MxLog.debug(null, e);
        }
    }

    /**
     * Every listed id becomes a FRIEND, and getContact queues a server refresh for any contact it
     * creates. The favorite flag is set when star equals "true", ignoring case.
     */
    private Set<Long> applyContactInfos(List<RequestListContacts.SuccessRsp.ContactInfo> infos) {
        HashSet<Long> result = new HashSet<>();
        if (infos != null) {
            for (RequestListContacts.SuccessRsp.ContactInfo info: infos) {
                long info_id = info.id;
                result.add(info_id);
                MHContact c = getContact(info_id);
                if (c != null) {
                    c.setRemark(info.remark);
                    c.setFavorite("true".equalsIgnoreCase(info.star));
                    c.setFriendship(MHIContact.MHFriendship.FRIEND);
                }
            }
        }
        return result;
    }

    /**
     * A null action or the action "break" means REMOVED_BY_PEER; any other action means
     * SEND_PENDING.
     */
    private Set<Long> applyAppendings(List<RequestListContacts.SuccessRsp.AppendingInfo> appendings) {
        HashSet<Long> result = new HashSet<>();
        if (appendings != null) {
            for (RequestListContacts.SuccessRsp.AppendingInfo aInfo: appendings) {
                long aInfo_id = aInfo.id;
                result.add(aInfo_id);
                MHContact c = getContact(aInfo_id);
                if (c != null) {
                    if (aInfo.action != null && !aInfo.action.equals("break")) {
                        c.setFriendship(MHIContact.MHFriendship.SEND_PENDING);
                    } else {
                        c.setFriendship(MHIContact.MHFriendship.REMOVED_BY_PEER);
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param Notify 当前pushnotify只提供昵称 & usertype
     */
    void updateFromAddContactNotify(MHContact contact, PushHandler.AddContactHandler.Notify Notify) {
        contact.setTypeFromServer(Notify.usertype);
        contact.setNickname(Notify.nickname);
    }

    /**
     *  当前pushnotify只提供昵称 & usertype
     */
    void updateFromSelfAddContactNotify(MHContact contact, PushHandler.SelfAddContactHandler.Notify Notify) {
        contact.setTypeFromServer(Notify.usertype);
        contact.setNickname(Notify.nickname);
    }

    /**
     * The test here is on the real name; fetchMissingDetails itself only refreshes contacts with
     * an empty nickname.
     */
    private void fetchIfRealNameEmpty(MHContact contact) {
        if (contact != null && StringUtil.isEmpty(contact.getRealName())) {
            fetchMissingDetails(Collections.singleton(contact));
        }
    }

    /**
     * Only contacts with an empty nickname are queued; the others are left as they are.
     */
    private void fetchMissingDetails(Collection<MHContact> contacts) {
        for (MHContact contact: contacts) {
            if (StringUtil.isEmpty(contact.getNickname())) {
                MHContactService.getInstance().enqueueContactRefresh(contact);
            }
        }
    }

}
