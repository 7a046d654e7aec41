/*
 * Holds the device data attached to a contact: admin id, serial number, arming flag, member ids,
 * model and last register time. Fields marked with DbColumn are read and written by
 * MHContactPersistence, and members travel there as ';'-joined text. Member changes made through
 * addUser, addUsers, removeUser and setUsers dispatch USERS_SET Added or Removed events, but only
 * for ids the contact factory resolves to a contact. applyDetail and applyBindInfo merge server
 * responses into this object.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MHDeviceInfo extends MHWatch4DeviceInfo.WatchableDeviceInfo implements MHIDeviceInfo {
    private final MHContact contact;
    @DbColumn
    @NotifiableField
    private long adminId = -1;// 设备管理员的ID,
    @DbColumn
    @NotifiableField
    private String sn;//设备唯一标识
    @NotifiableField
    private boolean underControl;// 布防模式
    /**
     * Insertion order is kept. getContactIds returns this list itself, so changes made through
     * that reference dispatch no events.
     */
    @DbColumn
    @NotifiableSet
    private final LinkedList<Long> users = new LinkedList<>();// 设备所有组员的id
    @DbColumn
    @NotifiableField
    private String model;
    @NotifiableField
    private String lastRegisterTime; // 上次注册时间

    MHDeviceInfo(MHContact contact) {
        this.contact = contact;
    }

    MHContact getContact() {
        return contact;
    }

    public MHContact findAdminContact() {
        // Looks the admin up by getAdminId(), not by the contact this object was built with.
        return MHContactFactory.instance.getContact(getAdminId());
    }

    @Override
    public String  getAdminName() {
        // Returns an empty string when no admin contact is found for getAdminId().
        MHContact contact = findAdminContact();
        return contact == null ? "" : contact.getSortKey();
    }

    /**
     * 获取设备组员的ID
     * @return  设备组员的ID
     */
    @NonNull
    @Override
    public List<Long> getContactIds() {
        return users;
    }

    /**
     * 获取设备组员
     * @return  设备组员
     */
    @Override
    public List<MHIContact> getContacts() {
        // One entry per member id, in list order, holding whatever getContact returns, including
        // null.
        List<MHIContact> temp = new LinkedList<MHIContact>();
        for (long id : users) {
            temp.add(MHContactFactory.instance.getContact(id));
        }
        return temp;
    }

    /**
     * 设置设备组员ID
     *
     * @param value 此设备所有用户列表
     */
    void setUsers(List<Long> value) {
        // On any difference, every current member is removed one by one and then the new list is
        // added, so overlapping ids still fire a Removed and an Added event. A copy is iterated
        // because removeUser changes users. applyDetail passes null, which ends with an empty list
        // because addUsers ignores null.
        if (!ObjectUtil.objectsEqual(this.users, value)) {
            for (Long userId : new ArrayList<>(this.users)) {
                removeUser(userId);
            }
            addUsers(value);
        }
    }

    /**
     * 获取设备组员的ID
     *
     * @return 组员的ID,用;分割
     */
    public String getUserIdsText() {
        StringBuilder result = new StringBuilder();
        // Example: members [12, 34] give "12;34", and no members give "".
        for (int i = 0; i < users.size(); ++i) {
            if (i != 0) {
                result.append(";");
            }
            result.append(users.get(i));
        }
        return result.toString();
    }

    @Override
    public String getUserNames() {
        // Builds a display string from member sort keys joined by "、", falling back to the raw
        // id for unknown contacts.
        List<Long> userIds = getContactIds();
        if (userIds.size() == 0) {
            return "";
        } else {
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < userIds.size(); ++i) {
                MHContact contact = MHContactFactory.instance.getContact(userIds.get(i));
                if (name.length() > 0) {
                    name.append("、");
                }
                if (contact == null) {
                    name.append(userIds.get(i));
                } else {
                    name.append(contact.getSortKey());
                }
            }
            // Reached only when every member resolved to a contact with an empty sort key; the
            // separator is never added before the first non-empty part.
            return name.length() == 0 ? "<未设置>" : name.toString();
        }
    }

    /**
     * 设置设备组员
     *
     * @param value  设备组员ID用;分割
     */
    void setUsersFromText(String value) {
        try {
            // A null value is treated as empty text. Only all-digit pieces shorter than 16
            // characters are kept, so each one fits in a long; "12;ab;34" gives [12, 34].
            // Exceptions are logged and not rethrown.
            if (value == null) value="";
            ArrayList<Long> userids = new ArrayList<>();
            for (String id : value.split(";")) {
                if (SundryUtil.isDigits(id)  && id.length() < 16) {
                    userids.add(Long.valueOf(id));
                }
            }
            setUsers(userids);

        } catch(Exception e) {
            MxLog.error(null, e);
        }
    }

    void addUser(long userId) {
        // LinkedList.add always returns true, so unlike addUsers there is no check for an id
        // already in the list; the event depends only on whether the contact is known.
        if (users.add(userId)) {
            MHContact contact = MHContactFactory.getInstance().getContact(userId);
            if (contact != null) {
                dispatchEvent(new MHWatch4DeviceInfo.USERS_SET.Added(contact));
            }
        }
    }

    void addUsers(@Nullable Collection<Long> userIds) {
        if(userIds != null) {
            for (Long userId : userIds) {
                if (!users.contains(userId)) {
                    users.add(userId);
                    MHContact contact = MHContactFactory.getInstance()
                                                        .getContact(userId);
                    if (contact != null) {
                        dispatchEvent(new MHWatch4DeviceInfo.USERS_SET.Added(contact));
                    }
                }
            }
        }
    }

    void removeUser(long userId) {
        // The cast selects remove(Object), which removes the first matching value; without it the
        // long would call remove(int) and remove by index.
        if (users.remove((Long) userId)) {
            MHContact contact = MHContactFactory.getInstance().getContact(userId);
            if (contact != null) {
                dispatchEvent(new MHWatch4DeviceInfo.USERS_SET.Removed(contact));
            }
        }
    }

    public boolean isSelfAdminOrMember(boolean allowAdmin, boolean allowMember) {
        // Each role is checked only when its flag is set, against the id reported by
        // MHContactService.
        long myselfId = MHContactService.getInstance().getMyId();
        if (allowAdmin && getAdminId() == myselfId) {
            return true;
        }
        if (allowMember && getContactIds().contains(myselfId)) {
            return true;
        }
        return false;
    }

    /**
     * 设置布防
     *
     * @param mode  UC 布防模式
     */
    void setUnderControlFromMode(String mode) {
        // Only the exact string "UC" arms the device; null or any other value disarms it.
        boolean uc = "UC".equals(mode);
        setUnderControl(uc);
    }

    private final ArrayList<String> searchKeys = new ArrayList<>();

    void clearSearchKeys() {
        searchKeys.clear();
    }

    public void addSearchKey(String searchKey) {
        searchKeys.add(searchKey);
    }

    void applyDetail(RequestDevicesDetail.SuccessRsp.DeviceInfo deviceInfo) {
        // Admin and member nicknames are applied only to contacts the factory already has. A null
        // admin, users list or sn leaves the current value unchanged, while a non-null users list
        // replaces all members.
        if (deviceInfo.admin != null) {
            this.setAdminId(deviceInfo.admin.id);
            MHContact adminContact = MHContactFactory.instance.getContact(deviceInfo.admin.id);
            if (adminContact != null) {
                adminContact.setNickname(deviceInfo.admin.nickname);
            }
        }

        if (deviceInfo.users != null) {
            this.setUsers(null);
            for (RequestDevicesDetail.SuccessRsp.DeviceInfo.UserBean user : deviceInfo.users) {
                this.addUser(user.id);
                MHContact contact = MHContactFactory.instance.getContact(user.id);
                if (contact != null) {
                    contact.setNickname(user.nickname);
                }
            }
        }
        if (deviceInfo.sn != null) {
            this.setSn(deviceInfo.sn);
        }
    }

    void applyBindInfo(List<RequestMap4Device.SuccessRsp.BindInfoBean> bindInfoBeanList) {
        // A null or empty list leaves the current search keys. Otherwise they are rebuilt from
        // USER entries only. An ADMIN entry with an empty userID is ignored, and a userID that
        // does not parse sets the admin id to -1. Roles are compared ignoring case.
        if (bindInfoBeanList == null || bindInfoBeanList.size() == 0) {
            return;
        }
        clearSearchKeys();
        for (RequestMap4Device.SuccessRsp.BindInfoBean bindInfo : bindInfoBeanList) {
            if ("ADMIN".equalsIgnoreCase(bindInfo.role)) {
                if (!StringUtil.isEmpty(bindInfo.userID)) {
                    this.setAdminId(SundryUtil.parseLong(bindInfo.userID, -1));
                }
            } else if ("USER".equalsIgnoreCase(bindInfo.role)) {
                this.addSearchKey(bindInfo.searchKey);
            }
        }
    }
}
