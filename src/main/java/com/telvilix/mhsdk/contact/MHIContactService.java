/*
 * Contact service interface: looks contacts up by id, fetches them asynchronously, and runs
 * friend, profile and device operations that report through MHOperationCallback. It also exposes
 * the friend manager. Small value classes carry the record type, a screen touch, or a change of
 * the user's own id as message events.
 */
package com.telvilix.mhsdk.contact;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MHIContactService extends MHWatch4ContactService.MHIContactServiceWatchable {
    /**
     * Every callback method has a default, so a subclass overrides only what it needs.
     */
    public abstract static class AsyncGetCallback {
        /**
         * True when the contact found still needs a refresh from the server. By default that is a
         * bare contact, one with no contact type yet. Override this to refresh other contacts too.
         */
        public boolean needRefresh(@NonNull MHIContact contactItem) {
            return contactItem.getContactType() == null;
        }

        /**
         * Empty by default, so a caller that overrides neither this nor onError gets no result.
         */
        public void onContact(@NonNull MHIContact contactItem) {
        }

        public void onError(int errorcode) {
        }
    }

    ;

    class MessageEventRecordType {
        /**
         * Package-private with no getter, so only code in this package reads it.
         */
        String recordType;

        public MessageEventRecordType(String recordType) {
            this.recordType = recordType;
        }
    }

    class MessageEventTouchScreen {
        /**
         * Public and mutable, unlike the fields of the id-change event.
         */
        public boolean touched;

        public MessageEventTouchScreen(boolean touched) {
            this.touched = touched;
        }
    }

    class MessageEventMyIdChanged {
        /**
         * Both ids are final, holding the id before and after the change.
         */
        public final long oldId;
        public final long newId;

        public MessageEventMyIdChanged(long oldId, long newId) {
            this.oldId = oldId;
            this.newId = newId;
        }
    }

    long getMyId();

    /**
     * Returns the concrete manager, whose request list stays empty while no user is logged in.
     */
    @NonNull
    MHFriendManager getFriendManager();

    @Nullable
    MHIContact findContact(long contactId);

    @Nullable
    MHIContact findContact(long contactId, long syncWaitMs);

    void refreshContact(MHIContact mhiContact, MHOperationCallback.SimpleCallback callback);

    void setRemark(final MHIContact contact, final String alias, final MHOperationCallback.SimpleCallback callback);

    void refreshDeviceDetail(@Nullable MHIContact contact, MHOperationCallback.SimpleCallback callback);

    void getContactAsync(long phone, MHIContactService.AsyncGetCallback callback);

    /**
     * Same lookup, reported through an operation callback: the contact on success, the error
     * code on failure.
     */
    void getContactAsync(long contactId, MHOperationCallback<MHIContact, Types.Ignored> callback);

    void confirmFriendship(MHIContact contact, MHOperationCallback.SimpleCallback callback);

    @NonNull
    List<MHIContact> getContacts(@NonNull List<Long> contactIds, long flag);

    Set<MHIContact> getBoxContacts();

    void becomeDeviceUser(MHIContact contact, MHOperationCallback.SimpleCallback callback);

    Set<MHIContact> getFavorites();

    void checkAuthPush(long targetId, MHOperationCallback<Boolean, Types.Ignored> callback);

    /**
     * May be null, so callers check before use; getSelfContact returns the same contact.
     */
    @Nullable
    MHIContact getCurrentContact();

    /** The same as {@link #getCurrentContact()}. */
    @Nullable
    MHIContact getSelfContact();

    void setAvatar(Bitmap bitmap, MHOperationCallback.SimpleCallback callback);

    void acceptFriendRequest(MHFriendshipRequest request, MHOperationCallback.SimpleCallback callback);

    void bindDevice(MHIContact box, MHIContact me, MHOperationCallback.SimpleCallback callback);

    void becomeDeviceUserByRequest(MHIContact mhiContact, MHOperationCallback.SimpleCallback callback);

    void setName(MHIContact mhiContact, String inputName, MHOperationCallback.SimpleCallback callback);

    void shareDevice(MHIContact box, Collection<MHIContact> contactList, String value, MHOperationCallback.SimpleCallback callback);

    void setFavorite(MHIContact mhiContact, boolean on, MHOperationCallback.SimpleCallback callback);

    void addFriend(@Nullable MHIContact contactItem, boolean needAddOpposite, String remark, MHOperationCallback.SimpleCallback callback);

    void fetchMyAccount(MHOperationCallback<RequestMyImAccount.SuccessRsp, Types.Ignored> callback);

    void unbindDevice(String deviceId, MHOperationCallback.SimpleCallback callback);

    void updateProfile(String name, String nickname, Integer gender, String organization, String profession, String email, String sign, String area, MHOperationCallback.SimpleCallback callback);

    void searchContacts(String matchingMethod, String param, boolean needOnlineStatus, MHOperationCallback<MHIContact[], Types.Ignored> callback);

    void filterLegalReceivers(Collection<Long> receivers, JsonObject payload, MHOperationCallback<Collection<Long>, Types.Ignored> callback);

    void transferAdmin(Collection<MHIContact> boxes, MHIContact newAdmin, MHOperationCallback.SimpleCallback callback);

    void fetchContactNames(Collection<MHIContact> contacts, MHOperationCallback.SimpleCallback callback);

    void controlDevices(Map<MHIContact,Boolean> stateMap, MHOperationCallback<Map<MHIContact, String>, Types.Ignored> callback);
}
