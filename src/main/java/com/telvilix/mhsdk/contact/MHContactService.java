/*
 * Keeps the app's contact state in step with the server and offers lookup, search, friendship,
 * profile, avatar and device operations over it. Lookups read the shared MHContactFactory cache
 * and may wait on it. Each operation sends a request through ContactRequestUtil and, on success,
 * writes the result into the local MHContact objects before the caller's callback runs. A login
 * status event runs syncContacts, which loads the contact list and then refreshes nameless friends
 * and under-described devices in batches of 20 through chained callbacks. Logout clears the
 * factory. A static queue drained by one background thread merges refresh requests that arrive
 * within 500 ms into one batch.
 */
package com.telvilix.mhsdk.contact;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.common.MHLocationService;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MHOperationCallback.JsonCallback;
import com.telvilix.mhsdk.util.MHOperationCallback.SimpleCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types.Direction;
import com.telvilix.mhsdk.util.Types.Ignored;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance, built when the class loads. Its constructor adds this service's watch info as a
 * dependent of the factory's and the friend manager's, so the service's watch state is linked to
 * theirs.
 */
public class MHContactService
        extends MHWatch4ContactService.WatchableContactService
        implements MHIContactService {

    /**
     * Same as getContact: an uncached uid is waited for up to 1000 ms.
     */
    @Nullable
    @Override
    public MHIContact findContact(long uid) {
        return getContact(uid);
    }

    /**
     * A wait of 0 or less skips the warning, and the factory gets that wait value unchanged.
     */
    @Nullable
    @Override
    public MHIContact findContact(long uid, long syncWaitMs) {
        return getContactWithTimeout(uid, syncWaitMs);
    }

    /**
     * Can be null when the factory has no self contact. getMyId maps that case to -1.
     */
    @Nullable
    @Override
    public MHIContact getSelfContact() {
        return getCurrentContact();
    }

    /**
     * Built eagerly and the constructor is private, so the push handlers and the event bus
     * subscription are registered only once per process.
     */
    private static final MHContactService instance = new MHContactService();

    static MHContactService getInstance() {
        return instance;
    }

    private MHContactService() {
        // Each contact push topic gets its own handler. The handlers call back into this service,
        // for example onAddContactPush and onSelfAddContactPush.
        MHPushDispatcher dispatcher = MHPushDispatcher.getInstance();
        dispatcher.addHandler("mx.contact.add_contact", new PushHandler.AddContactHandler());
        dispatcher.addHandler("mx.contact.self_add_contact", new PushHandler.SelfAddContactHandler());
        dispatcher.addHandler("mx.contact.self_rmv_appendings", new PushHandler.SelfRemovePendingHandler());
        dispatcher.addHandler("mx.contact.self_rmv_contact", new PushHandler.SelfRemoveContactHandler());
        dispatcher.addHandler("mx.contact.rmv_contact", new PushHandler.PeerRemovedHandler());
        dispatcher.addHandler("mx.contact.icon_updated", new PushHandler.IconUpdatedHandler());
        dispatcher.addHandler("mx.contact.bind_todevice", new PushHandler.BindToDeviceHandler());
        dispatcher.addHandler("mx.contact.newbinder", new PushHandler.NewBinderHandler());
        dispatcher.addHandler("mx.contact.quitbinder", new PushHandler.QuitBinderHandler());
        dispatcher.addHandler("mx.contact.user_updated", new PushHandler.ContactUpdatedHandler());
        dispatcher.addHandler("mx.contact.self_star_contact", new PushHandler.SelfStarHandler());
        dispatcher.addHandler("mx.contact.self_mark_contact", new PushHandler.SelfMarkHandler());
        dispatcher.addHandler("mx.contact.device_transfer", new PushHandler.DeviceTransferHandler());
        // Registration is what lets onMessageEvent receive login status events.
        MHCore.getInstance().getEventBus().register(this);

        ChatContentSetBoxUser.ensureLoaded();
        MHContactFactory.instance.getWatchInfo().addDependent(super.getWatchInfo());
        MHFriendManager.instance.getWatchInfo().addDependent(super.getWatchInfo());
        // contactWatcher is an instance field, and field initializers run before the constructor
        // body, so it is already non-null here.
        MHContactFactory.instance.addWatcher(contactWatcher);

        // If login finished before this service existed, its login event may already be gone. In
        // that case the sync is scheduled on the service thread with a short delay instead of
        // waiting for the next event.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            ThreadUtil.runOnServiceThreadDelayed(10, new Runnable() {
                @Override
                public void run() {
                    syncContacts();
                }
            });
        }
    }

    // region 联系人管理
    @NonNull
    @Override
    public MHFriendManager getFriendManager() {
        return MHFriendManager.instance;
    }

    /**
     * Logs a warning when the uid is not cached, then delegates with a fixed 1000 ms wait. An
     * uncached uid therefore logs twice: once here and once in getContactWithTimeout.
     */
    @Nullable
    public MHContact getContact(long uid) {
        if (MHContactFactory.instance.getCachedContact(uid) == null) {
            MxLog.warn(uid, "syncWait default " + 1000);
        }
        return getContactWithTimeout(uid, 1000);
    }

    @Nullable
    public MHContact getContactWithTimeout(long uid, long syncWaitMs) {
        if (syncWaitMs > 0 && MHContactFactory.instance.getCachedContact(uid) == null) {
            MxLog.warn(uid, "syncWait:", syncWaitMs);
        }
        return MHContactFactory.instance.fetchContact(uid, true, true, syncWaitMs, null);
    }

    @Override
    public void getContactAsync(long uid, @Nullable AsyncGetCallback completion) {
        if (completion == null) {
            MHContactFactory.instance.queueForLoading(uid);
        } else {
            MHContactFactory.instance.fetchContact(uid, true, true, -1, completion);
        }
    }

    @Override
    public void getContactAsync(long uid, @Nullable final MHOperationCallback<MHIContact, Ignored> completion) {
        getContactAsync(uid, completion == null ? null : new AsyncGetCallback() {
            @Override
            public void onContact(@NonNull MHIContact contactItem) {
                completion.onSuccess(contactItem);
            }

            @Override
            public void onError(int errorcode) {
                completion.onFailure(errorcode, null);
            }
        });
    }

    @NonNull
    @Override
    public List<MHIContact> getContacts(@NonNull List<Long> uids, long syncWaitMs) {
        List<MHContact> contactList = MHContactFactory.instance.getContacts(uids, true, true, syncWaitMs);
        return contactList != null ? CollectionUtil.<MHIContact>castList(contactList): new LinkedList<MHIContact>();
    }

    @Nullable
    public MHContact getCurrentContact() {
        return MHContactFactory.getMyself();
    }

    /**
     * Returns -1 while no self contact is known. becomeDeviceUser and becomeDeviceUserByRequest
     * add this value to device user lists.
     */
    @Override
    public long getMyId() {
        MHContact me = MHContactFactory.getMyself();
        return me == null ? -1 : me.getId();
    }

    /**
     * Registered on the factory in the constructor. Only changes to the current user's contact
     * cause a reaction.
     */
    private final MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public void onCorrectionChanged(MHIContact contact, MHWatch4Contact.CORRECTION correction) {
            // The reaction runs only when the changed contact is the current contact.
            if (contact.isCurrentContact()) {
                MxLog.info2("Correction:", correction);
                // Starts or stops the "correction" location trace to match the contact's
                // correction flag.
                updateLocationTracking();
            }
        }

        @Override
        public void onTerminalTypeChanged(MHIContact contact, MHWatch4Contact.TERMINAL_TYPE key) {
            if (contact.isCurrentContact()) {
                MxLog.info2("TERMINAL_TYPE:", key);
                // Reads the current contact again and posts its terminal type on the event bus, so
                // subscribers learn of the change without watching contacts themselves.
                MHContact contact2 = getInstance().getCurrentContact();
                if (contact2 != null) {
                    MHCore.getInstance().getEventBus().post(
                            new MessageEventRecordType(contact2.getTerminalType()));
                }
            }
        }
    };

    /**
     * Read-only view over the manager's live set. Later changes in the manager show through it,
     * and callers cannot modify it.
     */
    @Override
    public Set<MHIContact> getBoxContacts() {
        return Collections.unmodifiableSet(MHContactManager.getInstance().getBoxes());
    }

    @Override
    public Set<MHIContact> getFavorites() {
        return Collections.unmodifiableSet(MHContactManager.getInstance().getFavorites());
    }
    // endregion

    // region 用户信息
    @Override
    public void setRemark(MHIContact contact, final String remarkName, final SimpleCallback completion) {
        // The cast expects the MHContact implementation, and any other MHIContact throws
        // ClassCastException. The local remark changes only after the server accepts it.
        final MHContact contact0 = (MHContact)contact;
        ContactRequestUtil.modifyRemark(contact0, remarkName, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                // The contact is updated before super.notifySuccess, so completion already sees
                // the new remark.
                contact0.setRemark(remarkName);
                super.notifySuccess();
            }
        });
    }

    @Override
    public void setFavorite(MHIContact contact, final boolean isMarked, final SimpleCallback completion) {
        // Follows the same pattern as setRemark: send to the server, and set the local flag only
        // on success, before completion runs.
        final MHContact contact0 = (MHContact)contact;
        ContactRequestUtil.modifyStar(contact0, isMarked, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                contact0.setFavorite(isMarked);
                super.notifySuccess();
            }
        });
    }

    @Override
    public void searchContacts(final String searchStr, String countryCode, final boolean enableQQMailSearch, final MHOperationCallback<MHIContact[], Ignored> completion) {
        MxLog.debug(searchStr, countryCode, enableQQMailSearch);
        // A country code is added only when the search text does not start with "0". For example,
        // "13800000000" with code "86" becomes "008613800000000". Text starting with "0", or an
        // empty code, is sent unchanged.
        String key = searchStr;
        if (!key.startsWith("0") && !StringUtil.isEmpty(countryCode)) key = "00" + countryCode + searchStr;
        MHRequestExecutor.execute(new RequestSearchPersons(key, new HttpJsonObjectCallback(true) {

            @Override
            protected void onSuccess(@Nullable JsonObject rspObj) {
                super.onSuccess(rspObj);
                // Each returned user is resolved through getContact, which may wait up to 1000 ms
                // per uncached id. Its server type and nickname are then copied in. Slots whose
                // contact cannot be resolved stay null in the returned array.
                JsonArray users = GsonUtil.getJsonArray(rspObj, "users");
                if (completion != null) {
                    if (users != null && users.size() > 0) {
                        RequestSearchPersons.ResponseBean[] responseBeen = MHConstants.gson.fromJson(users, RequestSearchPersons.ResponseBean[].class);
                        MHIContact[] contacts = new MHIContact[responseBeen.length];
                        for (int i = 0;i<responseBeen.length;i++) {
                            long id = responseBeen[i].getUserID();
                            String type = responseBeen[i].getType();
                            String nickname = responseBeen[i].getCommName();
                            MHContact contact = getContact(id);
                            if (contact != null) {
                                contact.setTypeFromServer(type);
                                contact.setNickname(nickname);
                                contacts[i] = contact;
                            }
                        }
                        completion.onSuccess(contacts);
                    } else if (SundryUtil.isQqNumber(searchStr)) {
                        if (enableQQMailSearch) {
                            querySingleContact(searchStr, completion);
                        } else {
                            completion.onFailure(404, null);
                        }
                    } else {
                        // A search that matches nothing and is not a QQ number succeeds with null,
                        // not with an empty array.
                        completion.onSuccess(null);
                    }
                }
            }

            @Override
            protected void onFailure(int err, @Nullable JsonObject rspObj) {
                super.onFailure(err, rspObj);
                if (completion != null) {
                    // The server's 404 leads to the same single-contact fallback as an empty
                    // result. Any other error, or a disabled fallback, goes to completion.
                    if (err == 404 && enableQQMailSearch) {
                        querySingleContact(searchStr, completion);
                    } else {
                        completion.onFailure(err, null);
                    }
                }
            }
        }));
    }

    @Override
    public void refreshContact(@Nullable MHIContact contact, SimpleCallback completion) {
        refreshContactWithWait(contact, completion, -1);
    }

    /**
     * A null contact returns at once and completion is never called. The server version flag is
     * cleared before the request goes out. isSync and getTimeout below make the request blocking
     * only when syncWaitMs is positive.
     */
    void refreshContactWithWait(@Nullable final MHIContact contact, final SimpleCallback completion, final long syncWaitMs) {
        MxLog.debug(contact, syncWaitMs);
        if (contact == null) {
            return;
        }
        if (syncWaitMs > 0) {
            MxLog.warn("syncWaitMs:", syncWaitMs);
        }
        final MHContact contact0 = (MHContact)contact;
        contact0.setServerVersionFlag(null);
        ContactRequestUtil.fetchContactsDetail(Collections.singleton(contact), new HttpCallback1<RequestContactsDetail.SuccessRsp>(completion) {
            @Override
            public void onSuccess(RequestContactsDetail.SuccessRsp rsp) {
                MHContactFactory.instance.updateContactDetails(rsp);
                // A contact that comes back as a box after the update is fetched again as a device.
                if (contact.isBox()) {
                    getInstance().refreshDeviceDetail(contact, null);
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int errorCode) {
                // A 404 for this contact removes its favorite mark and friendship locally before
                // the failure reaches completion.
                if (errorCode == 404) {
                    contact0.setFavorite(false);
                    MHFriendManager.instance.clearFriendship(contact0);
                }
                super.notifyFailure(errorCode);
            }

            @Override
            public boolean isSync() {
                return syncWaitMs > 0;
            }

            @Override
            public long getTimeout() {
                return syncWaitMs;
            }

        });
    }

    @Override
    public void refreshDeviceDetail(MHIContact box, SimpleCallback completion) {
        ContactRequestUtil.fetchDevicesDetail(Collections.singleton(box), new HttpCallback1<RequestDevicesDetail.SuccessRsp>(completion) {
            @Override
            protected void onSuccess(RequestDevicesDetail.SuccessRsp rsp) {
                MHContactFactory.instance.updateDeviceDetails(rsp);
                super.onSuccess(rsp);
            }
        });
    }

    @Override
    public void updateProfile(final String name, final String nickname, final Integer gender,
                                  final String organization, final String profession, final String email, final String sign,
                                  final String area, final SimpleCallback completion) {
        // The current contact's default DN is sent as the first request argument. It is "" when
        // there is no current contact.
        MHContact mhIContact = getCurrentContact();
        String email2 = mhIContact == null ? "" : mhIContact.getDefaultDn();
        ContactRequestUtil.putPersonInfo(email2, name, nickname, gender, organization,
                profession, email, sign, area, new HttpCallback0(completion) {
                    @Override
                    protected void notifySuccess() {
                        MHContact self = getCurrentContact();
                        // Only non-null arguments are copied into the local contact, so null means
                        // "unchanged". super.notifySuccess is not called here. completion is
                        // reported only through succeedOnMainThread, and only when a current
                        // contact exists.
                        if (self != null) {
                            if (name != null) {
                                self.setName(name);
                            }
                            if (nickname != null) {
                                self.setNickname(nickname);
                            }
                            if (gender != null) {
                                self.setGender(gender);
                            }
                            if (organization != null) {
                                self.setOrganization(organization);
                            }
                            if (profession != null) {
                                self.setProfession(profession);
                            }
                            if (email != null) {
                                self.setEmail(email);
                            }
                            if (sign != null) {
                                self.setSign(sign);
                            }
                            if (area != null) {
                                self.setArea(area);
                            }
                            // The profile screen sets its views in the callback.
                            MHOperationCallback.succeedOnMainThread(completion);
                        }
                    }
                });
    }

    /**
     * Only a response with exactly one user counts as a match. Its id string goes through
     * Long.valueOf, and the contact is resolved with getContact. Both failures and non-single
     * responses are reported as onSuccess(null), so the caller sees "no match" rather than an
     * error.
     */
    private void querySingleContact(final String email,
                                    @Nullable final MHOperationCallback<MHIContact[], Ignored> completion) {
        ContactRequestUtil.fetchContactDetail(email, new HttpCallback1<RequestContactsDetail.SuccessRsp>() {
            @Override
            public void onSuccess(@Nullable RequestContactsDetail.SuccessRsp rspObj) {
                if (rspObj !=null && rspObj.users != null && rspObj.users.size() == 1) {
                    final MHContact results[] = new MHContact[1];
                    long UId = Long.valueOf(rspObj.users.get(0).id);
                    String type = rspObj.users.get(0).type;
                    String nickname = rspObj.users.get(0).nickname;
                    MHContact mhContact = getContact(UId);
                    if (mhContact != null) {
                        mhContact.setTypeFromServer(type);
                        mhContact.setNickname(nickname);
                        // results has length 1. When the contact cannot be resolved, its one slot
                        // stays null.
                        results[0] = mhContact;
                    }
                    if (completion !=null) {
                        completion.onSuccess(results);
                    }
                    super.onSuccess(rspObj);
                } else if (completion != null) {
                    completion.onSuccess(null);
                }
            }

            @Override
            protected void notifyFailure(int errorCode) {
                if (completion != null) {
                    completion.onSuccess(null);
                }
                super.notifyFailure(errorCode);
            }
        });
    }
    // endregion

    String getRequestTag() {
        // syncContacts passes this value as the listContacts request tag.
        return null;
    }

    // region 认证相关
    @Override
    public void addFriend(@Nullable MHIContact contactArg, final boolean viaScanner, final String remark, final SimpleCallback completion) {
        final MHContact contact = (MHContact)contactArg;
        // A null contact, an id of 0 or less, or the current contact returns at once. In that
        // case completion is never called.
        if (contact == null || contact.getId() <= 0 || contact.isCurrentContact()) return;
        // On success the response description is recorded as a sent request. A welcome chat entry
        // is created only if the contact is a friend afterwards.
        ContactRequestUtil.addFriend(contact, viaScanner, remark, new HttpCallback1<RequestAddFriend.SuccessRsp>(completion) {
            @Override
            protected void onSuccess(RequestAddFriend.SuccessRsp rspObj) {
                MHFriendManager.instance.onFriendResponse(Direction.SEND, contact, remark, "", rspObj.desc);
                if (contact.isFriendOf(false)) {
                    sendWelcomeMessage(contact, false);
                }
                super.onSuccess(rspObj);
            }
        });
    }

    @Override
    public void acceptFriendRequest(final MHFriendshipRequest request, final SimpleCallback completion) {
        final MHContact contact = request.getContact();
        // Uses the same guard as addFriend, so completion is not called for a null contact, an id
        // of 0 or less, or the current user.
        if (contact == null || contact.getId() <= 0 || contact.isCurrentContact()) return;
        // 发送添加联系人请求
        ContactRequestUtil.addFriend(contact, false, null, new HttpCallback1<RequestAddFriend.SuccessRsp>(completion) {
            @Override
            protected void onSuccess(RequestAddFriend.SuccessRsp rspObj) {
                // A case-insensitive "ok" accepts the stored request. Any other description is
                // recorded like a new outgoing request.
                if ("ok".equalsIgnoreCase(rspObj.desc)) {
                    MHFriendManager.instance.acceptRequest(request);
                } else {
                    MHFriendManager.instance.onFriendResponse(Direction.SEND, contact, null, "", rspObj.desc);
                }
                if (contact.isFriendOf(false)) {
                    sendWelcomeMessage(contact, false);
                }
                super.onSuccess(rspObj);
            }
        });
    }

    @Override
    public void confirmFriendship(@Nullable MHIContact contactArg, final SimpleCallback completion) {
        final MHContact contact = (MHContact)contactArg;
        // Guard as in addFriend. The request sent is removeFriend. On success the contact's
        // favorite mark and friendship are cleared locally before completion.
        if (contact == null || contact.getId() <= 0 || contact.isCurrentContact()) return;
        ContactRequestUtil.removeFriend(contact, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                contact.setFavorite(false);
                MHFriendManager.instance.clearFriendship(contact);
                super.notifySuccess();
            }
        });
    }
    // endregion


    // region 添加联系人的Push
    void onAddContactPush(final PushHandler.AddContactHandler.Notify notify) {
        // While the preference disallows adding friends, incoming add pushes are dropped without
        // any state change.
        boolean allowAddFriend = MHSDKPreference.getInstance().allowAddFriend.getValue();
        if (!allowAddFriend) {
            return;
        }

        final MHContact peer = MHContactFactory.instance.getContact(notify.userid);
        if (peer == null) {
            return;
        }
        // The friend flag is read before and after the push is applied, so the welcome entry is
        // made only on a change from not-friend to friend. A peer who was already a friend gets no
        // second message.
        boolean oldFlag = peer.isFriendOf(false);
        MHContactFactory.instance.updateFromAddContactNotify(peer, notify);
        MHFriendManager.instance.onFriendResponse(Direction.RECV,
                peer, notify.comment, notify.addtype, notify.desc);
        boolean newFlag = peer.isFriendOf(false);
        if (!oldFlag && newFlag) {
            // An add type of "bind", compared case-insensitively, selects the scan-style welcome
            // text.
            sendWelcomeMessage(peer, "bind".equalsIgnoreCase(notify.addtype));
        }
    }

    void onSelfAddContactPush(final PushHandler.SelfAddContactHandler.Notify notify) {
        // Mirrors an add done by this user on another device. It is recorded with direction SEND
        // and an empty add type, and no welcome entry is made.
        MHContact peer = MHContactFactory.instance.getContact(notify.userid);
        if (peer == null)
            return;
        MHContactFactory.instance.updateFromSelfAddContactNotify(peer, notify);
        MHFriendManager.instance.onFriendResponse(Direction.SEND,
                peer, notify.comment, "", notify.desc);
    }

    private void sendWelcomeMessage(@NonNull MHContact peer, boolean viaScanner) {
        // Both texts are built around the peer's sort key. viaScanner picks the scan text, and the
        // plain welcome text is the other choice.
        String welcomeMsg = String.format("你已添加了%s，现在可以开始聊天了", peer.getSortKey());
        ContactChatLog.createChatLog(peer, viaScanner ? String.format("%s通过扫码添加你为好友，现在可以开始聊天了.", peer.getSortKey()) : welcomeMsg);
    }

    @Override
    public void fetchContactNames(Collection<MHIContact> contacts, final SimpleCallback completion) {
        // This callback is built without completion, so completion is called by hand in both
        // paths. Each returned id has its nickname set on the factory's contact for that id.
        ContactRequestUtil.fetchContactsName(contacts, new HttpCallback1<RequestContactsName.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestContactsName.SuccessRsp rsp) {
                if (rsp.users != null) {
                    for (RequestContactsName.SuccessRsp.UsersBean user : rsp.users) {
                        MHContactFactory.instance.getContact(user.id).setNickname(user.nickname);
                    }
                }
                if (completion != null) {
                    completion.onSuccess(null);
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int errorCode) {
                if (completion != null) {
                    completion.onFailure(errorCode, null);
                }
                super.notifyFailure(errorCode);
            }
        });
    }

    // endregion

    // region pending contacts
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Shared by all callers and guarded by synchronizing on the list itself.
     */
    private static final LinkedList<MHContact> pendingContacts = new LinkedList<>();

    /**
     * Only the add that brings the queue from empty to one entry schedules a flush. Contacts added
     * during that flush's 500 ms sleep join the same batch. For example, three enqueues within 500
     * ms produce one refresh of three contacts. Duplicates are not removed.
     */
    void enqueueContactRefresh(@NonNull final MHContact contact) {
        synchronized (pendingContacts) {
            pendingContacts.add(contact);
            if (pendingContacts.size() == 1) {
                flushPendingContacts();
            }
        }
    }

    private void flushPendingContacts() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sleeps before taking the lock, so enqueuers are not blocked while the batch
                // collects.
                ThreadUtil.sleep(500);
                synchronized (pendingContacts) {
                    if (pendingContacts.size() == 0) {
                        return;
                    }
                    // The batch is copied before the queue is cleared, because refreshContacts
                    // keeps using the list and takes subLists from it across later callbacks.
                    List<MHContact> batch = new ArrayList<>(pendingContacts);
                    pendingContacts.clear();
                    refreshContacts(batch, null);
                }
            }
        });
    }
    // endregion

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MHILoginService.MessageEventLoginStatus event) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            syncContacts();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            clearContacts();
        }
    }

    private void syncContacts() {

        // Self info from the login service goes into the factory first, so getCurrentContact is
        // current for the requests that follow.
        MHContactFactory.instance.updateMyInfo(MHCore.getInstance().getLoginService().getMyInfo());

        ContactRequestUtil.listContacts(getRequestTag(), new HttpCallback1<RequestListContacts.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestListContacts.SuccessRsp rsp) {
                super.onSuccess(rsp);
                MHContactFactory.instance.updateContactList(rsp);
                // The device refresh runs after the nameless-friend refresh whether it succeeds or
                // fails, and with no completion.
                refreshUnnamedFriends(new SimpleCallback() {
                    @Override
                    protected void onDone() {
                        refreshDevicesNeedingInfo(null);
                    }

                    @Override
                    protected void onError(int errorCode) {
                        refreshDevicesNeedingInfo(null);
                    }
                });
            }
        });

        // TV builds ask for TERMINAL details and also apply touch-screen state and recorder type
        // from the reply. Every build applies the location address.
        ContactRequestUtil.queryAddressDetail(MHConstants.isTv() ? "TERMINAL" : "PERSON",
                new JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject rspObj) {
                super.onSuccess(rspObj);
                if (MHConstants.isTv()) {
                    applyTouchScreenState(rspObj);
                    applyRecorderType(rspObj);
                }
                applyLocationAddress(rspObj);
            }

            @Override
            public void onFailure(int err, @Nullable JsonObject rspObj) {
                super.onFailure(err, rspObj);
            }
        });

        // These three start right away and do not wait for the contact list. fetchOrgInfo reads
        // the current contact as it is at this moment.
        fetchOrgInfo();
        fetchBoxOrderInfo();
        fetchAddressCorrection();
    }

    private void clearContacts() {
        // Clears the factory and stops the same "correction" trace that updateLocationTracking
        // starts.
        MHContactFactory.instance.onLogout();
        MHLocationService.getInstance().stopTrace("correction");
    }

    private void applyTouchScreenState(JsonObject rspObj) {
        // Only the first address entry is used. An empty, unparsable or entry-less reply posts
        // nothing. Any terminal type other than TOUCHSCREEN, compared case-insensitively, posts
        // false.
        if (rspObj == null || rspObj.size() <= 0) {
            return;
        }

        ContactAddressDetails addressDetails = GsonUtil.getGson().fromJson(rspObj, ContactAddressDetails.class);
        if (addressDetails == null) {
            return;
        }

        List<ContactAddressDetails.AddressDetailsData> list = addressDetails.getAddressDetailsDataList();
        if (list == null || list.size() <= 0) {
            return;
        }

        ContactAddressDetails.AddressDetailsData data = list.get(0);
        if (data == null) return;

        if ("TOUCHSCREEN".equalsIgnoreCase(data.getTerminalType())) {
            MHCore.getInstance().getEventBus().post(new MessageEventTouchScreen(true));
        } else {
            MHCore.getInstance().getEventBus().post(new MessageEventTouchScreen(false));
        }
    }

    private void applyRecorderType(JsonObject rspObj) {
        if (rspObj == null || rspObj.size() <= 0) {
            return;
        }

        ContactAddressDetails addressDetails = GsonUtil.getGson().fromJson(rspObj, ContactAddressDetails.class);
        if (addressDetails == null) {
            return;
        }

        List<ContactAddressDetails.AddressDetailsData> list = addressDetails.getAddressDetailsDataList();
        if (list == null || list.size() <= 0) {
            return;
        }

        ContactAddressDetails.AddressDetailsData data = list.get(0);
        if (data == null) return;

        // The cn value is always copied when an entry exists. The terminal type changes only for
        // the three recorder-type values, stored in upper case. Any other value leaves the current
        // type as it is.
        MHContact contact2 = getCurrentContact();
        if (contact2 == null) return;
        String terminalType = data.getTerminalType();
        MxLog.info2("TestLSD cn", data.getCn());
        contact2.setCn(data.getCn());
        if ("RECORDER".equalsIgnoreCase(terminalType)) {
            contact2.setTerminalType("RECORDER");
        } else if ("MSRECORDER".equalsIgnoreCase(terminalType)) {
            contact2.setTerminalType("MSRECORDER");
        } else if ("EXAMTOUCHSCREEN".equalsIgnoreCase(terminalType)) {
            contact2.setTerminalType("EXAMTOUCHSCREEN");
        }
    }

    private void applyLocationAddress(JsonObject rspObj) {
        if (rspObj == null || rspObj.size() <= 0) {
            return;
        }

        ContactAddressDetails addressDetails = GsonUtil.getGson().fromJson(rspObj, ContactAddressDetails.class);
        if (addressDetails == null) {
            return;
        }

        List<ContactAddressDetails.AddressDetailsData> list = addressDetails.getAddressDetailsDataList();
        if (list == null || list.size() <= 0) {
            return;
        }

        ContactAddressDetails.AddressDetailsData data = list.get(0);
        if (data == null) {
            return;
        }

        String dn = data.getDn();
        MxLog.info2(dn);
        if (StringUtil.isEmpty(dn)) {
            return;
        }
        MHContact contact = getCurrentContact();
        if (contact != null) {
            // Keeps the part after the last comma. "a=1,b=2,c=3" gives "c=3". With no comma,
            // lastIndexOf returns -1, so the whole DN is kept.
            String defaultDn = dn.substring(dn.lastIndexOf(",") + 1, dn.length());
            contact.setDefaultDn(defaultDn);
        }
    }

    private void refreshUnnamedFriends(final SimpleCallback completion) {
        // Uses every friend whose nickname is empty. completion goes to refreshContacts, which
        // calls onSuccess(null) at once when there are none.
        List<MHContact> batch = new ArrayList<>();
        for (MHContact friend : MHFriendManager.instance.getFriendContacts()) {
            // Friends with an empty nickname have their version flag cleared, so the batch refresh
            // fetches their full details.
            if (StringUtil.isEmpty(friend.getNickname())) {
                friend.setServerVersionFlag(null);
                batch.add(friend);
            }
        }
        refreshContacts(batch, completion);
    }

    private void refreshContacts(@Nullable List<MHContact> contacts, final SimpleCallback completion) {
        refreshContactsWithWait(contacts, completion, -1);
    }

    void refreshContactsWithWait(@Nullable List<MHContact> contacts, final SimpleCallback completion, final long syncWaitMs) {
        // This empty case ends the recursion. It is the only place a fully successful chain calls
        // completion.onSuccess.
        if (contacts == null || contacts.size() == 0) {
            if (completion != null) {
                completion.onSuccess(null);
            }
            return;
        }
        List<MHContact> batch;
        List<MHContact> remain;
        // Requests are at most 20 contacts each. The subLists are views of the caller's list,
        // which must not change size while the chain runs. For 45 contacts: 20, then 20, then 5,
        // then an empty call that succeeds.
        if (contacts.size() <= 20) {
            batch = contacts;
            remain = null;
        } else {
            batch = contacts.subList(0, 20);
            remain = contacts.subList(20, contacts.size());
        }

        // The start time turns syncWaitMs into a remaining budget that is passed down the chain.
        final long startTime = SystemClock.elapsedRealtime();
        final boolean isSync = syncWaitMs > 0;
        if (syncWaitMs > 0) {
            MxLog.warn("syncWaitMs:", syncWaitMs);
        }
        final List<MHContact> batch2 = batch;
        final List<MHContact> remain2 = remain;
        ContactRequestUtil.fetchContactsDetail(batch, new HttpCallback1<RequestContactsDetail.SuccessRsp>() {
            @Override
            protected void notifyFailure(int errorCode) {
                // A failed batch reports to completion and stops the recursion.
                if (completion != null) {
                    completion.onFailure(errorCode, null);
                }
            }

            @Override
            protected void onSuccess(@Nullable RequestContactsDetail.SuccessRsp rsp) {
                // 本批不通知 completion，由最后一次递归调用通知
                // This callback wraps no completion, so this call does the base bookkeeping
                // without reaching completion. completion is handed down to the next recursive
                // call instead.
                super.onSuccess(rsp);
                MHContactFactory.instance.updateContactDetails(rsp);
                List<MHContact> deconds = new LinkedList<>();
                for (MHContact contact : batch2) {
                    if (contact.isBox()) {
                        deconds.add(contact);
                    }
                }
                // Contacts that came back as boxes after the detail update are fetched again
                // as devices. They go in batches of their own, with no completion.
                refreshDevicesInBatches(deconds, null);
                // The next batch gets what is left of the wait. With 3000 ms and a first batch
                // that took 1200 ms, the next call gets 1800. An async start of -1 gives a value
                // below zero, so later batches stay async.
                refreshContactsWithWait(remain2, completion, getTimeout());
            }

            @Override
            public boolean isSync() {
                return isSync;
            }

            @Override
            public long getTimeout() {
                // startTime + syncWaitMs is the deadline. Subtracting the current time gives the
                // time remaining, which goes negative once the deadline has passed.
                return startTime + syncWaitMs - SystemClock.elapsedRealtime();
            }
        });
    }

    private void refreshDevicesNeedingInfo(SimpleCallback completion) {
        List<MHContact> batch = new ArrayList<>();
        // Looks only at contacts the manager holds as boxes. Boxes without device info are never
        // picked.
        for (MHContact contact : MHContactManager.getInstance().getBoxes()) {
            MHDeviceInfo info = contact.getDeviceInfo();
            // Boxes with device info, no admin id above 0, and no contact ids are taken as
            // still needing details.
            if (info != null && info.getAdminId() <= 0 && info.getContactIds().size() == 0) {
                batch.add(contact);
            }
        }
        refreshDevicesInBatches(batch, completion);
    }

    private void refreshDevicesInBatches(@Nullable List<MHContact> devices, final SimpleCallback completion) {
        // Splits into groups of 20 like refreshContactsWithWait, but with no wait budget, since
        // every request here is async. An empty or null list ends the chain with success.
        if (devices == null || devices.size() == 0) {
            if (completion != null) {
                completion.onSuccess(null);
            }
            return;
        }
        List<MHContact> batch;
        List<MHContact> remain = null;
        if (devices.size() <= 20) {
            batch = devices;
        } else {
            batch = devices.subList(0, 20);
            remain = devices.subList(20, devices.size());
        }

        final List<MHContact> remain2 = remain;
        ContactRequestUtil.fetchDevicesDetail(batch, new HttpCallback1<RequestDevicesDetail.SuccessRsp>() {
            @Override
            protected void notifyFailure(int errorCode) {
                // A failed batch reports to completion and stops the recursion.
                if (completion != null) {
                    completion.onFailure(errorCode, null);
                }
            }

            @Override
            protected void onSuccess(@Nullable RequestDevicesDetail.SuccessRsp rsp) {
                // 本批不通知 completion，由最后一次递归调用通知
                // This callback wraps no completion, so this batch does not notify completion
                // on its own. The recursive call carries completion forward.
                super.onSuccess(rsp);
                MHContactFactory.instance.updateDeviceDetails(rsp);
                refreshDevicesInBatches(remain2, completion);
            }
        });
    }

    @Override
    public void setAvatar(Bitmap bitmap, final SimpleCallback completion) {
        // A null bitmap fails with -4 and nothing is written or uploaded.
        if (bitmap == null) {
            MxLog.info2("null bmp");
            if (completion != null) {
                completion.onFailure(-4, null);
            }
            return;
        }

        final ContactPhotoHelper helper = ContactPhotoHelper.getInstance(MHContactFactory.getMyself());
        // Two copies are scaled and saved as JPEGs to the helper's full and thumbnail paths before
        // any upload. The full image is uploaded first, and the thumbnail only after it succeeds.
        final Bitmap full = ImageUtil.scaleToFit(bitmap, 512, 512);
        final Bitmap thumb = ImageUtil.scaleToFit(bitmap, 64, 64);
        ImageUtil.saveBitmapAsJpeg(full, helper.getPhotoPath(true));
        ImageUtil.saveBitmapAsJpeg(thumb, helper.getPhotoPath(false));

        ContactRequestUtil.uploadContactPhoto(true, helper.getPhotoPath(true), new HttpCallback0() {
            @Override
            protected void notifyFailure(int errorCode) {
                // If the first upload fails, it still reports the failure.
                if (completion != null) {
                    completion.onFailure(errorCode, null);
                }
            }

            @Override
            protected void notifySuccess() {
                ContactRequestUtil.uploadContactPhoto(false, helper.getPhotoPath(false), new HttpCallback0(completion) {
                    @Override
                    protected void notifySuccess() {
                        // The in-memory photo changes only after both uploads have succeeded.
                        helper.setPhotoBitmap(full);
                        super.notifySuccess();
                    }
                });
                // 只由第二次上传通知 completion
                // completion was moved into the nested thumbnail upload above, and this callback
                // wraps none, so this first success is not reported.
                super.notifySuccess();
            }
        });
    }

    @Override
    public void fetchMyAccount(final MHOperationCallback<RequestMyImAccount.SuccessRsp, Ignored> completion) {
        ContactRequestUtil.fetchMyImAccount(new HttpCallback1<RequestMyImAccount.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestMyImAccount.SuccessRsp rsp){
                // A missing response or tp_info goes to notifyFailure(-3). The override below
                // sends that to completion, and the return skips super.onSuccess.
                if (rsp== null || rsp.tp_info == null) {
                    notifyFailure(-3);
                    return;
                }
                if (completion != null) {
                    completion.onSuccess(rsp);
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int errorCode){
                if (completion !=null) {
                    completion.onFailure(errorCode, null);
                }
                super.notifyFailure(errorCode);
            }
        });
    }

    @Override
    public void transferAdmin(final Collection<MHIContact> boxes, final MHIContact newAdmin, final SimpleCallback completion) {
        MxLog.info2();
        ContactRequestUtil.transferDevices(boxes, (MHContact)newAdmin, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                // Every box in the list gets the new admin id, if it has device info, and a chat
                // entry naming the new admin. The chat entry is written even without device info.
                for (MHIContact box : boxes) {
                    MHDeviceInfo deviceInfo = (MHDeviceInfo) box.getDeviceInfo();
                    if (deviceInfo != null) {
                        deviceInfo.setAdminId(newAdmin.getId());
                    }
                    ContactChatLog.createChatLog(box, "已将设备管理员权限转让给" + newAdmin.getSortKey());
                }
                super.notifySuccess();
            }
        });
    }

    @Override
    public void setName(final MHIContact box, final String value, final SimpleCallback completion) {
        MxLog.info2(box, value);
        final MHContact contact0 = (MHContact)box;
        // The single value is sent for both fields and stored locally as both nickname and name.
        ContactRequestUtil.modifyUser(contact0, value, value, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                contact0.setNickname(value);
                contact0.setName(value);
                super.notifySuccess();
            }
        });

    }

    @Override
    public void bindDevice(final MHIContact box, final MHIContact me, final SimpleCallback completion) {
        MxLog.info2(box, me);
        final MHContact boxContact = (MHContact)box;
        final MHContact myselfContact = (MHContact)me;
        // The request removes me as a user of the box. On success my id is dropped from the box's
        // local user list.
        ContactRequestUtil.removeBoxUser(boxContact, Collections.singleton(me), new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                MHDeviceInfo deviceInfo = boxContact.getDeviceInfo();
                if (deviceInfo != null) {
                    deviceInfo.removeUser(myselfContact.getId());
                }
                super.notifySuccess();
            }
        });
    }

    @Override
    public void becomeDeviceUser(MHIContact box, SimpleCallback completion) {
        MxLog.info2(box);
        final MHContact contact = (MHContact)box;
        ContactRequestUtil.applyBoxUserByScan(contact, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                // My id is added to the local user list, and the chat entry is written only when
                // the box has device info.
                MHDeviceInfo deviceInfo = contact.getDeviceInfo();
                if (deviceInfo != null) {
                    deviceInfo.addUser(getMyId());
                    ContactChatLog.createChatLog(contact, "您已成为使用人");
                }
                super.notifySuccess();
            }
        });
    }

    @Override
    public void shareDevice(MHIContact contact_, Collection<MHIContact> contacts, String value, final SimpleCallback completion) {
        MxLog.info2(contact_, contacts, value);
        final MHContact contact = (MHContact)contact_;
        ContactRequestUtil.addBoxUser(contact, contacts, value, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                // Instead of editing local state, the device's details are fetched again from the
                // server with no completion.
                MHContactService.this.refreshDeviceDetail(contact, null);
                super.notifySuccess();
            }
        });
    }

    @Override
    public void becomeDeviceUserByRequest(MHIContact box, SimpleCallback completion) {
        MxLog.info2(box);
        final MHContact contact = (MHContact)box;
        // Same local update as becomeDeviceUser, but after accepting an invitation rather than
        // scanning.
        ContactRequestUtil.acceptBoxUser(contact, new HttpCallback0(completion) {
            @Override
            protected void notifySuccess() {
                MHDeviceInfo deviceInfo = contact.getDeviceInfo();
                if (deviceInfo != null) {
                    deviceInfo.addUser(getMyId());
                    ContactChatLog.createChatLog(contact, "您已成为使用人");
                }
                super.notifySuccess();
            }
        });
    }

    @Override
    public void unbindDevice(String deviceId, SimpleCallback completion) {
        MxLog.info2(deviceId);
        // The device id goes to fetchBox. No local state changes, and completion is wrapped
        // directly.
        ContactRequestUtil.fetchBox(deviceId, new HttpCallback0(completion));
    }

    @Override
    public void controlDevices(final Map<MHIContact, Boolean> data, final MHOperationCallback<Map<MHIContact, String>, Ignored> completion) {
        MxLog.info2(data);
        ContactRequestUtil.controlDevices(data, new HttpCallback1<RequestDeviceControl.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestDeviceControl.SuccessRsp rsp) {
                // Failed devices map to their failure code, and successful ones map to null. An id
                // found in both lists ends up as null, because successes are written last. A null
                // response still succeeds with an empty map.
                Map<MHIContact, String> results = new HashMap<>();
                if (rsp != null) {
                    if ( rsp.failedList != null) {
                        for (int i = 0; i < rsp.failedList.size(); i++) {
                            RequestDeviceControl.SuccessRsp.FailedInfo failedInfo = rsp.failedList.get(i);
                            MHIContact contact = ContactUtil.contactByIdAndKey(failedInfo.deviceId, 0);
                            results.put(contact, failedInfo.failedCode);
                        }
                    }

                    if ( rsp.successList != null) {
                        for (int i = 0; i < rsp.successList.size(); i++) {
                            MHIContact contact = ContactUtil.contactByIdAndKey(rsp.successList.get(i).deviceId, 0);
                            results.put(contact, null);
                            // The control flag changes only for devices that were both requested
                            // in data and reported as successful.
                            if (data.containsKey(contact)) {
                                MHDeviceInfo deviceInfo = (MHDeviceInfo) contact.getDeviceInfo();
                                if (deviceInfo != null) {
                                    deviceInfo.setUnderControl(data.get(contact));
                                }
                            }
                        }
                    }
                }

                if (completion !=null) {
                    completion.onSuccess(results);
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int errorCode) {
                if (completion !=null) {
                    completion.onFailure(errorCode, null);
                }
                super.notifyFailure(errorCode);
            }
        });
    }

    private void applyAddressCorrection(CorrectAddress address) {
        MHContact self = getCurrentContact();
        if (self == null) {
            return;
        }

        if (address == null) {
            return;
        }

        if (address.getAddressDataList() == null || address.getAddressDataList().size() <= 0) {
            return;
        }

        // Only the first entry is used. The correction flag is true only when the type is exactly
        // "CC", compared case-sensitively.
        CorrectAddress.AddressData data = address.getAddressDataList().get(0);
        if (data != null) {
            MxLog.info2("Correction",data.toString());
            self.setDn(data.getDn());
            self.setUuid(data.getUuid());
            boolean isCorrection = "CC".equals(data.getType());
            self.setCorrection(isCorrection);
        }
    }

    private void fetchAddressCorrection(){
        ContactRequestUtil.queryAddressDetailWithCorrection(new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject rspObj) {
                super.onSuccess(rspObj);
                // An empty or null reply is ignored, and the current contact keeps its previous DN
                // and correction flag.
                if (rspObj != null && rspObj.size() > 0) {
                    CorrectAddress correctAddress = GsonUtil.getGson().fromJson(rspObj, CorrectAddress.class);
                    MxLog.info2("query correction success:" + rspObj.toString());
                    applyAddressCorrection(correctAddress);
                }
            }

            @Override
            public void onFailure(int err, @Nullable JsonObject rspObj) {
                super.onFailure(err, rspObj);
            }
        });
    }


    private void fetchOrgInfo() {
        // The contact is captured now, so the reply updates the contact that was current when the
        // request was sent. Without a current contact, no request is made.
        final MHContact contact = getCurrentContact();
        if (contact == null) {
            return;
        }
        ContactRequestUtil.queryAddressOrg(new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject rspObj) {
                super.onSuccess(rspObj);
                MxLog.info2("org result:" + rspObj);
                if (rspObj == null) {
                    return;
                }
                // The DN, UUID and org type are read from the "data" object. A reply without it
                // changes nothing.
                JsonObject jo = rspObj.getAsJsonObject("data");
                if (jo == null) {
                    return;
                }
                String dn = GsonUtil.getString(jo, "dn");
                String uuid = GsonUtil.getString(jo, "uuid");
                String type = GsonUtil.getString(jo, "orgType");
                contact.setDn(dn);
                contact.setUuid(uuid);
                contact.setOrgType(type);
            }

            @Override
            public void onFailure(int err, @Nullable JsonObject rspObj) {
                super.onFailure(err, rspObj);
                MxLog.info2("不存在通讯录：" + rspObj);
            }
        });
    }

    private void fetchBoxOrderInfo(){
        // Called during syncContacts with a null callback.
        BoxOrderInfo.fetchBoxOrders(null);
    }

    private void updateLocationTracking() {
        MHContact mhContact = getCurrentContact();
        if (mhContact != null) {
            // A true correction flag starts the "correction" trace, and false stops it.
            // clearContacts stops the same tag on logout.
            if (mhContact.isCorrection()) {
                MxLog.info2("Correction", "correction true");
                MHLocationService.getInstance().startTrace("correction",
                        300, Integer.MAX_VALUE);
            } else {
                MxLog.info2("Correction", "correction false");
                MHLocationService.getInstance().stopTrace("correction");
            }
        }
    }

    @Override
    public void checkAuthPush(final long videoDeviceId, final MHOperationCallback<Boolean, Ignored> completion) {
        ContactRequestUtil.authPush(Collections.singletonList(videoDeviceId), null, new HttpCallback1<RequestAuthPush.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestAuthPush.SuccessRsp rsp) {
                if (completion != null) {
                    // The device id is compared as a decimal string. For example, 42 matches "42"
                    // in legal_receivers.
                    String idString = String.valueOf(videoDeviceId);
                    completion.onSuccess(rsp.data.legal_receivers.contains(idString));
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int errorCode) {
                if (completion != null) {
                    completion.onFailure(errorCode, null);
                }
                super.notifyFailure(errorCode);
            }
        });
    }

    @Override
    public void filterLegalReceivers(Collection<Long> receivers, JsonObject payload,
                                     final MHOperationCallback<Collection<Long>, Ignored> completion) {
        ContactRequestUtil.authPush(receivers, payload, new HttpCallback1<RequestAuthPush.SuccessRsp>() {

            @Override
            protected void onSuccess(RequestAuthPush.SuccessRsp rsp) {
                if (completion != null) {
                    List<Long> legalReceivers = new LinkedList<>();
                    for (String str : rsp.data.legal_receivers) {
                        // Strings that do not parse default to -1 and are skipped, as are ids of 0
                        // or less. ["12","abc","0"] gives [12].
                        long id = SundryUtil.parseLong(str, -1);
                        if (id <= 0) continue;
                        legalReceivers.add(id);
                    }
                    completion.onSuccess(legalReceivers);
                }
                super.onSuccess(rsp);
            }

            @Override
            protected void notifyFailure(int errorCode) {
                if (completion != null) {
                    completion.onFailure(errorCode, null);
                }
                super.notifyFailure(errorCode);
            }
        });
    }
}
