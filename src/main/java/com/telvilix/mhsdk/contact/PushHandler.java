/*
 * Handles contact-related push notifications, one nested handler per kind. Each onMessage parses
 * the JSON payload with Gson into its own Notify class and looks up contacts by id through
 * MHContactFactory. It then updates friendship, nickname, photo, star, remark, device user or
 * admin state, often adding a chat log entry on the device contact. The handlers keep no state of
 * their own; they share only the static contact service, and none reads the notification name or
 * message id.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.login.MyInfo;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.List;

class PushHandler {
    /**
     * Taken once when the class loads and shared by every handler.
     */
    private static final MHContactService contactService = MHContactService.getInstance();

    static class SelfAddContactHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            // Gson leaves absent keys at Java defaults, so a payload without userid yields 0 and
            // missing strings stay null. The service receives the whole Notify.
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);
            contactService.onSelfAddContactPush(notify);
        }

        @SuppressWarnings("unused")//json mapper
        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("nickname") String nickname;
            @SerializedName("usertype") String usertype;
            @SerializedName("desc") String desc;
            @SerializedName("comment") @Nullable String comment;
        }
    }

    static class AddContactHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);
            contactService.onAddContactPush(notify);
        }

        @SuppressWarnings("unused")//json mapper
        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("nickname") String nickname;
            @SerializedName("usertype") String usertype;
            @SerializedName("desc") String desc;
            @SerializedName("comment") String comment;
            @SerializedName("addtype") String addtype;
        }
    }


    static class SelfRemovePendingHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            // Both self-remove handlers do the same thing: resolve the user id and clear the
            // friendship with that contact on MHFriendManager.instance.
            MHContact contact = MHContactFactory.instance.getContact(notify.userid);

            MHFriendManager.instance.clearFriendship(contact);
        }

        @SuppressWarnings({"unused", "WeakerAccess"}) //json mapper
        static class Notify {
            @SerializedName("userid") long userid;
        }
    }

    static class SelfRemoveContactHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            MHContact contact = MHContactFactory.instance.getContact(notify.userid);

            MHFriendManager.instance.clearFriendship(contact);
        }

        @SuppressWarnings({"unused", "WeakerAccess"}) //json mapper
        static class Notify {
            @SerializedName("userid") long userid;
        }
    }

    static class PeerRemovedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            MHContact contact = MHContactFactory.instance.getContact(notify.userid);

            // The friendship changes only for a known contact for which isFriendOf(false) holds;
            // otherwise the push is ignored.
            if (contact != null && contact.isFriendOf(false)) {
                contact.setFriendship(MHIContact.MHFriendship.REMOVED_BY_PEER);
            }
        }

        @SuppressWarnings("unused")//json mapper
        static class Notify {
            @SerializedName("userid") long userid;
        }
    }

    static class IconUpdatedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            MHContact contact = MHContactFactory.instance.getContact(notify.userid);

            // Unknown ids are ignored; a known contact gets a forced reload of its photo.
            if (contact != null) {
                ContactPhotoHelper.getInstance(contact).loadPhotoForced(true, null, true, null);
            }
        }

        @SuppressWarnings("unused")//json mapper
        static class Notify {
            @SerializedName("userid") long userid;
        }
    }


    static class BindToDeviceHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            // Nicknames from the payload overwrite both the user's and the device's contact before
            // the log entry refers to them.
            MHContact contact = MHContactFactory.instance.getContact(notify.userid);
            contact.setNickname(notify.username);

            MHContact deviceContact = MHContactFactory.instance.getContact(notify.deviceid);
            deviceContact.setNickname(notify.devicename);

            // Writes the set-user log entry with the user, getMyself() and the device, plus the
            // payload comment.
            ContactChatLog.createSetBoxUserLog(contact, MHContactFactory.getMyself(), deviceContact, notify.comment);
        }

        @SuppressWarnings({"unused", "WeakerAccess"}) //json mapper
        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("username") String username;
            @SerializedName("deviceid") long deviceid;
            @SerializedName("devicename") String devicename;
            @SerializedName("comment") String comment;
        }
    }

    static class NewBinderHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            MHContact contact = MHContactFactory.instance.getContact(notify.userid);
            contact.setNickname(notify.username);

            MHContact deviceContact = MHContactFactory.instance.getContact(notify.deviceid);
            deviceContact.setNickname(notify.devicename);

            // The device's user list gains the id only when the device contact carries device
            // info. The chat log entry, naming the user by sort key as the device's new user, is
            // written either way.
            MHDeviceInfo deviceInfo = deviceContact.getDeviceInfo();
            if (deviceInfo != null) {
                deviceInfo.addUser(notify.userid);
            }

            ContactChatLog.createChatLog(deviceContact,
                    String.format("%s已成为使用人", contact.getSortKey()));
        }

        @SuppressWarnings({"unused", "WeakerAccess"}) //json mapper
        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("username") String username;
            @SerializedName("deviceid") long deviceid;
            @SerializedName("devicename") String devicename;
        }
    }

    static class QuitBinderHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final Notify notify = MHConstants.gson.fromJson(sid, Notify.class);

            MHContact contact = MHContactFactory.instance.getContact(notify.userid);
            contact.setNickname(notify.username);

            MHContact deviceContact = MHContactFactory.instance.getContact(notify.deviceid);
            deviceContact.setNickname(notify.devicename);

            // Mirrors the new-user case: the id leaves the user list only when device info exists,
            // and a chat log entry follows in every case.
            MHDeviceInfo deviceInfo = deviceContact.getDeviceInfo();
            if (deviceInfo != null) {
                deviceInfo.removeUser(notify.userid);
            }

            String msg;
            // When removeby equals userid the user gave up the role; "您" is used when the contact
            // is the current contact.
            if (notify.removeby == notify.userid) {
                msg = String.format("%s已放弃使用人权限", contact.isCurrentContact() ? "您" : contact.getSortKey());
            } else {
                MHContact contactRemoveBy = MHContactFactory.instance.getContact(notify.removeby);
                // An unknown remover gives an empty name. For example, userid 5 and removeby 9
                // with contact 9 missing gives the "%s被%s收回" text with only the user's name filled
                // in.
                String nameRemoveBy = contactRemoveBy != null ? contactRemoveBy.getSortKey() : "";
                // A remover who is the current contact is shown as "您", so the message reads as
                // if this user revoked the right.
                if (contactRemoveBy != null && contactRemoveBy.isCurrentContact()) {
                    msg = String.format("您已将%s的使用人权限收回", contact.getSortKey());
                } else {
                    msg = String.format("%s被%s收回使用人权限", contact.getSortKey(), nameRemoveBy);
                }
            }

            ContactChatLog.createChatLog(deviceContact, msg);
        }

        @SuppressWarnings({"unused", "WeakerAccess"}) //json mapper
        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("username") String username;
            @SerializedName("deviceid") long deviceid;
            @SerializedName("devicename") String devicename;
            @SerializedName("removeby") long removeby;
        }
    }


    static class ContactUpdatedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final ContactUpdatedHandler.Notify notify = MHConstants.gson.fromJson(sid, ContactUpdatedHandler.Notify.class);
            final MHContact contact = MHContactFactory.instance.getContact(notify.userid);
            // Every update refreshes the contact first, with no callback.
            contactService.refreshContact(contact, null);

            // Refetches the profile only when the change concerns the current user and came from
            // someone else. With current id 100, userid 100 and modby 100 nothing more happens;
            // with modby 200, getPersonInfo is called.
            if(notify.userid == ContactUtil.currentUserId() && notify.modby != ContactUtil.currentUserId()){
                MHCore.getInstance().getLoginService().getPersonInfo(new MHOperationCallback.JsonCallback(){
                    @Override
                    public void onSuccess(@Nullable JsonObject result){
                        // After the base callback runs, the "user" object of the result is parsed
                        // as MyInfo and passed to updateMyInfo.
                        super.onSuccess(result);
                        final JsonObject jo_user = GsonUtil.getJsonObject(result, "user");
                        final MyInfo user = MHConstants.gson.fromJson(jo_user, MyInfo.class);
                        MHContactFactory.instance.updateMyInfo(user);
                    }
                });
            }
        }


        static class Notify {
            @SerializedName("userid")   long userid;
            @SerializedName("modby")    long modby;
        }
    }

    
    static class SelfStarHandler implements MHIPushMessageHandler{
        @Override
        public void onMessage(String type,JsonObject msg,String msg_id){
            final SelfStarHandler.Notify starData = MHConstants.gson.fromJson(msg,SelfStarHandler.Notify.class);
            MHContact contact = MHContactFactory.instance.getContact(starData.userid);
            // Unknown ids are ignored.
            if(contact != null){
                contact.setStarred(starData.starred);
            }
        }

        static class Notify {
            @SerializedName("userid") long userid;
            /**
             * The JSON key is spelled "stared" while the field is starred. A payload without that
             * key leaves the field false, which is then passed to setStarred.
             */
            @SerializedName("stared") boolean starred;
        }
    }


    static class SelfMarkHandler implements MHIPushMessageHandler{
        @Override
        public void onMessage(String type,JsonObject msg,String msg_id){
            final SelfMarkHandler.Notify markData = MHConstants.gson.fromJson(msg,SelfMarkHandler.Notify.class);
            MHContact contact = MHContactFactory.instance.getContact(markData.userid);
            if(contact != null ){
                // An absent remark reaches setRemark as null.
                contact.setRemark(markData.remark);
            }
        }

        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("remark") String remark;
        }
    }

    // 设备管理权转让
    static class DeviceTransferHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String notifyName, JsonObject sid, String msg_id) {
            final DeviceTransferHandler.Notify notify = MHConstants.gson.fromJson(sid, DeviceTransferHandler.Notify.class);

            // Returns before changing anything when the own id is negative, the sender is unknown,
            // or the device list is null or empty.
            long myId = contactService.getMyId();
            MHContact contact = MHContactFactory.instance.getContact(notify.userid);
            if (myId < 0 || contact == null || notify.devices == null || notify.devices.isEmpty()) {
                return;
            }

            // Built once from the sender's sort key and reused for every device.
            String msg = contact.getSortKey() + "已将设备管理员权限转让给您";

            // Devices with no contact or no device info are skipped. Each other device gets this
            // user as admin and one chat log entry, so three ids with one unknown give two
            // entries.
            for (long deviceId : notify.devices) {
                MHContact deviceContact = MHContactFactory.instance.getContact(deviceId);
                if (deviceContact == null) {
                    continue;
                }

                MHDeviceInfo deviceInfo = deviceContact.getDeviceInfo();
                if (deviceInfo == null) {
                    continue;
                }

                deviceInfo.setAdminId(myId);
                ContactChatLog.createChatLog(deviceContact, msg);
            }
        }

        static class Notify {
            @SerializedName("userid") long userid;
            @SerializedName("devices") @Nullable List<Long> devices;
        }
    }

}
