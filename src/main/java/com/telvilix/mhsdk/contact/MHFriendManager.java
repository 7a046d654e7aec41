/*
 * Keeps the set of friend contacts in step with contact-factory and friendship events, and holds
 * friendship requests backed by a persistence object that exists only while a user is logged in.
 * Contact events pass through updateFriend, which dispatches FriendSet Added or Removed only when
 * membership changes and links each friend's watch info as a dependent of the manager's. Request
 * access goes through isPersistenceReady, which creates the persistence on first use and loads
 * stored rows by replaying them through createRequest. A cleared contact cache calls
 * releasePersistence, which unlinks and drops every friend and request so that the next access
 * reloads them.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

public class MHFriendManager extends MHWatch4FriendManager.WatchableFriendManager {

    /**
     * Set once by create and read by the persistence loader, which builds stored requests through
     * it.
     */
    static MHFriendManager instance;
    @Nullable
    private MHFriendshipRequestPersistence persistence;

    @NotifiableSet
    private final FriendshipRequestSet ALL_REQUESTS = new FriendshipRequestSet();

    private MHFriendManager(@NonNull final MHContactFactory contactFactory) {
        super();

        // Java runs field initialisers right after super(), before this body, so both watchers are
        // already non-null here even though their fields are declared further down.
        contactFactory.addContactFactoryWatcher(factoryWatcher, MHThreadModeEnum.POSTING, 0L);
        contactFactory.addContactWatcher(contactWatcher, MHThreadModeEnum.POSTING, 0L);

    }

    static MHFriendManager create(@NonNull final MHContactFactory contactFactory) {
        // A second call fails with an AssertionFailedError, so instance is never replaced.
        Assert.assertNull(instance);
        instance = new MHFriendManager(contactFactory);
        return instance;
    }

    private MHWatch4ContactFactory.ContactFactoryWatcher factoryWatcher = new MHWatch4ContactFactory.SimpleContactFactoryWatcher() {

        @Override
        public void onCachedContactsAdded(MHContactFactory subject, MHWatch4ContactFactory.CachedContacts.Added event) {
            // Added and removed events both go through updateFriend, which reads the contact's
            // current friendship, so each simply rechecks membership.
            updateFriend(event.item);
        }

        @Override
        public void onCachedContactsRemoved(MHContactFactory subject, MHWatch4ContactFactory.CachedContacts.Removed event) {
            updateFriend(event.item);
        }

        @Override
        public void onCachedContactsCleared(MHContactFactory subject, MHWatch4ContactFactory.CachedContacts.Cleared event) {
            clearAll();
        }

    };

    private void ensurePersistence() {
        if (persistence == null) {
            // While logged out nothing is created, so every later call tries again.
            if (!MHCore.getInstance().getLoginService().isLoggedIn()) {
                // not logged in, nothing to do
                return;
            }
            MxLog.info2();
            // Persistence is assigned before loading because loading calls createRequest, which
            // checks isPersistenceReady; with persistence still null that check would re-enter
            // here.
            persistence = MHFriendshipRequestPersistence.create(this);
            loadFromPersistence();
        }
    }

    private void releasePersistence() {
        if (persistence != null) {
            MxLog.info2();
            for (MHContact contact : friends) {
                // Watch links are removed before the collections are cleared, since afterwards the
                // members could no longer be reached; requests are walked through a toList copy.
                contact.getWatchInfo().removeDependent(getWatchInfo());
            }
            for (MHFriendshipRequest request : ALL_REQUESTS.toList()) {
                request.getWatchInfo().removeDependent(getWatchInfo());
            }
            friends.clear();
            ALL_REQUESTS.clear();
            persistence = null;
        }
    }

    private boolean isPersistenceReady() {
        ensurePersistence();
        return persistence != null;
    }

    private void clearAll() {
        MxLog.warn();
        releasePersistence();
    }

    @NotifiableSet
    private final HashSet<MHContact> friends = new HashSet<>();
    private MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {

        @Override
        public void onFriendshipChanged(MHIContact subject, MHWatch4Contact.FRIENDSHIP event) {
            updateFriend((MHContact) subject);
        }

    };

    /**
     * isFriendOf(true) also counts REMOVED_BY_PEER contacts as friends. Because add and remove
     * report whether the set changed, a duplicate add or a remove of a non-member dispatches
     * nothing and leaves the dependent links balanced.
     */
    private void updateFriend(MHContact contact) {
        if (contact.isFriendOf(true)) {
            boolean isAdd = friends.add(contact);
            if (isAdd) {
                this.dispatchEvent(new MHWatch4FriendManager.FriendSet.Added(contact));
                contact.getWatchInfo().addDependent(getWatchInfo());
            }
        } else {
            boolean isRemove = friends.remove(contact);
            if (isRemove) {
                this.dispatchEvent(new MHWatch4FriendManager.FriendSet.Removed(contact));
                contact.getWatchInfo().removeDependent(getWatchInfo());
            }
        }
    }


    private void loadFromPersistence() {
        assert persistence != null;

        persistence.checkVersion();
    }


    /**
     * @return 联系人列表，会返回一份新的列表
     */
    public Set<MHIContact> getFriends() {
        // Copies the set so callers cannot change the manager's own set.
        return new HashSet<MHIContact>(friends);
    }

    /**
     * @return 联系人列表，会返回一份新的列表
     */
    Set<MHContact> getFriendContacts() {
        return new HashSet<MHContact>(friends);
    }

    /**
     * Results other than "ok", compared without case, leave the contact as SEND_PENDING and record
     * a new request. Null, unsaved (id <= 0) and current contacts are ignored.
     */
    void onFriendResponse(Types.Direction action, MHContact contact, String message, String remark, String result) {
        MxLog.info2(action, contact,message,remark, result);
        if (action == null || contact == null || contact.getId() <= 0 || contact.isCurrentContact()) {
            return;
        }

        // "OK" counts as success; null or "fail" does not, and then the new request is marked read
        // only when the action is a send.
        boolean isOk = "ok".equalsIgnoreCase(result);
        contact.setFriendship(isOk ? MHIContact.MHFriendship.FRIEND : MHIContact.MHFriendship.SEND_PENDING);
        if (!isOk) {
            createRequest(action, contact, message, remark, action.isSend(), null, null);

        } else {
            //对方同意的，需要看一下自己有没有请求。如果没有，需要创建一个
            // step 1
            Collection<MHFriendshipRequest> requests = findRequests(contact, action.opposite(), true, null);
            // Looks for still-pending requests of the opposite direction for this contact, read or
            // not; if none exist, one is created in the response's own direction and marked read.
            // findRequests returns an ArrayList, so the add below is allowed.
            if (requests.isEmpty()) {
                MHFriendshipRequest request = createRequest(action, contact, message, remark, true, null, null);
                // createRequest returns null when persistence is not ready, so only a non-null
                // request is added here.
                if (request != null) {
                    requests.add(request);
                }
            }
            // step 2
            for (MHFriendshipRequest request : requests) {
                // Every matched or newly created request is closed and marked read.
                request.setPending(false);
                request.setRead(true);
            }
        }
    }

    void acceptRequest(MHFriendshipRequest request) {
        // Null is ignored; otherwise the contact becomes FRIEND and the request is closed and
        // marked read.
        if (request != null) {
            request.getContact().setFriendship(MHIContact.MHFriendship.FRIEND);
            request.setPending(false);
            request.setRead(true);
        }
    }

    void clearFriendship(MHContact contact) {
        MxLog.info2(contact);
        if (contact != null) {
            contact.setFavorite(false);
            // Friendship is set to null, not to any MHFriendship constant.
            contact.setFriendship((MHIContact.MHFriendship) null);
        }
    }

    MHFriendshipRequest createRequest(Types.Direction direction, MHContact contact, String message, String remark, boolean read, Calendar timestamp, SundryUtil.IGenericCallback1<MHFriendshipRequest> callback) {
        // Returns null while logged out, so callers must check the result.
        if (!isPersistenceReady()) {
            return null;
        }
        if (timestamp == null) {
            timestamp = Calendar.getInstance();
        }
        MHFriendshipRequest request = new MHFriendshipRequest(direction, timestamp, contact, message, remark, read, true);
        // The callback runs before the request is stored and the Added event is dispatched, so the
        // loader can mark it as already saved before persistence hears of it.
        if (callback != null) {
            callback.onResult(request);
        }
        ALL_REQUESTS.put(contact, request);
        // Persistence listens for this event and writes the request's row.
        dispatchEvent(new MHWatch4FriendManager.FriendshipRequests.Added(request));
        request.getWatchInfo().addDependent(getWatchInfo());

        return request;
    }

    @NonNull
    public List<MHFriendshipRequest> getAllRequests() {
        // Also triggers the lazy load; while logged out, callers get a new empty list.
        if (!isPersistenceReady()) {
            return new LinkedList<>();
        }
        return ALL_REQUESTS.toList();
    }

    public boolean hasPendingRequests() {
        // True as soon as one request is unread; pending state is not checked, and no requests, or
        // being logged out, gives false.
        for (MHFriendshipRequest item : getAllRequests()) {
            if (!item.isRead2()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private Collection<MHFriendshipRequest> findRequests(MHContact contact, @Nullable Types.Direction direction, @Nullable Boolean isPending, @Nullable Boolean isRead) {
        ArrayList<MHFriendshipRequest> result = new ArrayList<>();
        for (MHFriendshipRequest request : getAllRequests()) {
            // Contacts are matched by identity, not equals, and each null filter accepts every
            // value.
            if ((request.getContact() == contact)
                    && (direction == null || direction == request.getDirection())
                    && (isPending == null || isPending == request.isPending())
                    && (isRead == null || isRead == request.isRead2())) {
                result.add(request);
            }
        }
        return result;
    }

    public void markAllRead() {
        // Reads ALL_REQUESTS directly, so unlike getAllRequests it neither creates persistence nor
        // loads stored rows.
        for (MHFriendshipRequest request : ALL_REQUESTS.toList()) {
            request.setRead(true);
        }
    }

}
