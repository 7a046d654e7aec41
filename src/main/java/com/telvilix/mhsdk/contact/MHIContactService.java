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
    public abstract static class AsyncGetCallback {
        /**
         * By default only contacts with no contact type are accepted. Override this to accept
         * other types.
         */
        public boolean isContactValid(@NonNull MHIContact contactItem) {
            return contactItem.getContactType() == null;
        }

        public void onContact(@NonNull MHIContact contactItem) {
        }

        public void onError(int errorcode) {
        }
    }

    /**
     * This stray semicolon is an empty member declaration and has no effect.
     */
    ;

    class MessageEventRecordType {
        String recordType;

        public MessageEventRecordType(String recordType) {
            this.recordType = recordType;
        }
    }

    class MessageEventTouchScreen {
        public boolean touched;

        public MessageEventTouchScreen(boolean touched) {
            this.touched = touched;
        }
    }

    /**
     * Carries the previous and new own id for whoever listens for the change.
     */
    class MessageEventMyIdChanged {
        public final long oldId;
        public final long newId;

        public MessageEventMyIdChanged(long oldId, long newId) {
            this.oldId = oldId;
            this.newId = newId;
        }
    }

    long getMyId();

    /**
     * Never null, so callers may use the friend manager without checking.
     */
    @NonNull
    MHFriendManager getFriendManager();

    @Nullable
    MHIContact findContact(long contactId);

    @Nullable
    MHIContact findContact(long accountId, long phoneHashid);

    void pinContact(MHIContact mhiContact, MHOperationCallback.SimpleCallback callback);

    void setRemark(final MHIContact contact, final String alias, final MHOperationCallback.SimpleCallback callback);

    void switchContact(@Nullable MHIContact contact, MHOperationCallback.SimpleCallback callback);

    void getContactAsync(long phone, MHIContactService.AsyncGetCallback callback);

    void blockContact(MHIContact contact, MHOperationCallback.SimpleCallback callback);

    /**
     * Never null. The flag is passed through to the lookup as given.
     */
    @NonNull
    List<MHIContact> getContacts(@NonNull List<Long> contactIds, long flag);

    Set<MHIContact> getAllContacts();

    void unblockContact(MHIContact contact, MHOperationCallback.SimpleCallback callback);

    Set<MHIContact> getFavorites();

    void isFriend(long targetId, MHOperationCallback<Boolean, Types.Ignored> callback);

    @Nullable
    MHIContact getCurrentContact();

    void setAvatar(Bitmap bitmap, MHOperationCallback.SimpleCallback callback);

    void acceptFriendRequest(MHFriendshipRequest request, MHOperationCallback.SimpleCallback callback);

    void mergeContacts(MHIContact primary, MHIContact slave, MHOperationCallback.SimpleCallback callback);

    void deleteContact(MHIContact mhiContact, MHOperationCallback.SimpleCallback callback);

    void setName(MHIContact mhiContact, String inputName, MHOperationCallback.SimpleCallback callback);

    void createGroup(MHIContact mySelf, Collection<MHIContact> contactList, String newGroupName, MHOperationCallback.SimpleCallback callback);

    void setFavorite(MHIContact mhiContact, boolean on, MHOperationCallback.SimpleCallback callback);

    /**
     * Accepts a null contact. needAddOpposite is passed to the add-friend operation together with
     * the remark.
     */
    void addFriend(@Nullable MHIContact contactItem, boolean needAddOpposite, String remark, MHOperationCallback.SimpleCallback callback);

    void fetchMyAccount(MHOperationCallback<RequestMyImAccount.SuccessRsp, Types.Ignored> callback);

    void setSignature(String signature, MHOperationCallback.SimpleCallback callback);

    void updateProfile(String nickname, String alias, Integer gender, String signature, String email, String region, String extra1, String gender1, MHOperationCallback.SimpleCallback callback);

    void searchContacts(String matchingMethod, String param, boolean needOnlineStatus, MHOperationCallback<MHIContact[], Types.Ignored> callback);

    void uploadContacts(Collection<Long> members, JsonObject uploadContactsStatus, MHOperationCallback<Collection<Long>, Types.Ignored> callback);

    void moveContacts(Collection<MHIContact> contacts, MHIContact sourceSet, MHOperationCallback.SimpleCallback callback);

    void deleteContacts(Collection<MHIContact> contactSet, MHOperationCallback.SimpleCallback callback);

    void setStarredBatch(Map<MHIContact,Boolean> stateMap, MHOperationCallback<Map<MHIContact, String>, Types.Ignored> callback);
}
