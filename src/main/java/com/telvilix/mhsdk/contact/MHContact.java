/*
 * Holds one contact whose fields are watchable: @NotifiableField fields raise change notifications
 * through the watch info, and @DbColumn marks the fields that DbColumn4MHContact stores. The name,
 * nickname and remark are pinyin-aware strings, and getPinyin chooses among them; getAlias,
 * getSortKey, getInitial and hasAlias all build on that choice. Box contacts load their device
 * info lazily through MHContactFactory and register this contact's watch info as a dependent of
 * the device's. The hash code comes from the id.
 */
package com.telvilix.mhsdk.contact;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MHTypes;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import cn.com.dormetra.pinyin.NameWithPinyin;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.NotifiableField;

public class MHContact extends MHWatch4Contact.WatchableContact implements MHIContact {

    /**
     * These initializers call getWatchInfo while the object is still being built; Java runs the
     * superclass constructor first, so the watch info already exists at that point.
     */
    @DbColumn
    @NotifiableField
    private final MHTypes.WatchablePinyinString name = new MHTypes.WatchablePinyinString("", getWatchInfo(),
            MHWatch4Contact.NAME.class, true);

    @DbColumn
    @NotifiableField
    private final MHTypes.WatchablePinyinString nickname = new MHTypes.WatchablePinyinString("", getWatchInfo(),
            MHWatch4Contact.NICKNAME.class, true);


    @DbColumn
    @NotifiableField
    private final MHTypes.WatchablePinyinString remark = new MHTypes.WatchablePinyinString("", getWatchInfo(),
            MHWatch4Contact.REMARK.class, true);

    @DbColumn
    @NotifiableField
    private ContactType type;

    @DbColumn
    @NotifiableField
    private String tpUserid;

    @DbColumn
    @NotifiableField
    private String serverVersionFlag;

    /**
     * The value -1 means unknown, 0 means female and 1 means male, as isFemale, isMale and
     * setGenderFromServer show.
     */
    @DbColumn
    @NotifiableField
    private int gender = -1;

    @DbColumn
    @NotifiableField
    private String tel = "";

    @DbColumn
    @NotifiableField
    private String sign = "";

    @NotifiableField
    private String email = "";

    @DbColumn
    @NotifiableField
    private boolean favorite;

    @NotifiableField
    private boolean showNameAndTel;

    @NotifiableField
    private boolean online;

    @NotifiableField
    private boolean correction;

    /**
     * A new contact is a stranger until a friendship status is set.
     */
    @DbColumn
    @NotifiableField
    private MHIContact.MHFriendship friendship = MHIContact.MHFriendship.STRANGER;

    @DbColumn
    @NotifiableField
    private String organization = "";

    @DbColumn
    @NotifiableField
    private String profession;

    @NotifiableField
    private String area = "";

    @NotifiableField
    private MHDeviceInfo deviceInfo;

    @NotifiableField
    private String dn = "";

    @NotifiableField
    private String defaultDn = "";

    @NotifiableField
    private String uuid = "";

    @NotifiableField
    private String cn = "";

    @NotifiableField
    private String orgType = "";

    @NotifiableField
    private String terminalType = "";

    @NotifiableField
    private Location lastLocation;

    @NotifiableField
    private String lastLocationAddress = "";

    @NotifiableField
    private String lastReportedTime = "";

    /**
     * Has no annotation, so changing it fires no event and the value is not stored; only
     * isContactable reads it.
     */
    private boolean starred;

    @DbColumn
    private final long id;

    @Override
    @Nullable
    public MHDeviceInfo getDeviceInfo() {
        return fetchDeviceInfo();
    }

    MHContact(long id) {
        this.id = id;
    }


    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; for example, id 5
        // gives 5, and id 2^32 gives 1.
        return (int) (this.id ^ this.id >>> 32);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "MHContact@" + Integer.toHexString(this.hashCode()) + ":" + this.getId();
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    @NonNull
    public String getRealName() {
        return this.name.getText();
    }

    @NonNull
    public NameWithPinyin getNamePinyin() {
        return this.name.getPinyinString();
    }

    void setName(String name) {
        this.name.setText(name);
    }

    @Override
    @NonNull
    public String getNickname() {
        return this.nickname.getText();
    }

    @NonNull
    public NameWithPinyin getNicknamePinyin() {
        return this.nickname.getPinyinString();
    }

    void setNickname(String nickname) {
        this.nickname.setText(nickname);
    }

    @Override
    @NonNull
    public String getRemarkName() {
        return this.remark.getText();
    }

    @NonNull
    public NameWithPinyin getRemarkPinyin() {
        return this.remark.getPinyinString();
    }

    void setRemark(String remark) {
        this.remark.setText(remark);
    }

    @Override
    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    @Override
    public boolean isShowNameAndTel() {
        return showNameAndTel;
    }


    /**
     * Loads the device info on first access for box contacts.
     */
    @Nullable
    public MHDeviceInfo fetchDeviceInfo() {
        // Only box contacts try to load device info. For any other contact the value stays null
        // and a warning is logged on every call.
        if (deviceInfo == null) {
            if (isBox()) {
                MHDeviceInfo info = MHContactFactory.getInstance().getDeviceInfo(this);
                setDeviceInfo(info);
            }
        }
        if (deviceInfo == null) {
            MxLog.warn("null deviceInfo");
        }
        return deviceInfo;
    }

    /**
     * The old device's dependency is removed first; the event is built before the field is
     * assigned so that it carries both the old and new values; the new dependency is added only
     * after the event has fired.
     */
    void setDeviceInfo(MHDeviceInfo info) {
        if (deviceInfo != null) {
            deviceInfo.getWatchInfo().removeDependent(this.getWatchInfo());
        }
        MHWatch4Contact.DEVICE_INFO infoNotification = new MHWatch4Contact.DEVICE_INFO(this.deviceInfo, info);
        this.deviceInfo = info;
        fireEvent(infoNotification);

        if (info != null) {
            info.getWatchInfo().addDependent(this.getWatchInfo());
        }
    }

    /**
     * Returns the current value without the lazy load or the warning done by fetchDeviceInfo.
     */
    @Nullable
    MHDeviceInfo peekDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean isCurrentContact() {
        return this == MHContactService.getInstance().getCurrentContact();
    }

    @Override
    @NonNull
    public String getAliasOrEmpty() {
        String alias = this.getAlias("");
        return StringUtil.emptyIfNull(alias);
    }

    @Override
    public NameWithPinyin getPinyin() {
        // The remark takes precedence over everything else; the real name is used only when
        // isShowNameAndTel is true; otherwise the nickname is used.
        if (this.getRemarkName() != null && this.getRemarkName().length() > 0) {
            return this.remark.getPinyinString();
        }
        if (this.isShowNameAndTel() && this.getRealName() != null && this.getRealName().length() > 0) {
            return this.name.getPinyinString();
        }
        return this.nickname.getPinyinString();
    }

    @Override
    @NonNull
    public String getSortKey() {
        // Falls back to the "<未命名>" hint when there is no alias, so unnamed contacts share a
        // single sort key.
        return StringUtil.emptyIfNull(this.getAlias("<未命名>"));
    }

    @Override
    public String getAlias(String unnamedHint) {
        // The alias is the text of whichever name getPinyin chose, so a remark set to an empty
        // string lets the real name or the nickname show through.
        String alias = this.getPinyin().getText();
        if (alias == null || alias.length() == 0) {
            return unnamedHint;
        }
        return alias;
    }

    @Override
    public boolean hasAlias() {
        // A null hint makes a missing alias come back as null, which then yields false.
        String alias = this.getAlias(null);
        return alias != null && alias.length() > 0;
    }

    @Override
    public String getInitialText(Character unnamedHint) {
        return this.getInitial(unnamedHint).toString();
    }

    @Override
    public Character getInitial(Character unnamedHint) {
        // For example, the pinyin "zhang" gives 'Z', while pinyin starting with a digit or an
        // empty one keeps the hint, or '#' when the hint is null.
        Character initial = unnamedHint == null ? '#' : unnamedHint;
        String pinyin = this.getPinyin().getPinyin();
        if (pinyin != null && pinyin.length() != 0) {
            char ch = Character.toUpperCase(pinyin.charAt(0));
            if (ch >= 'A' && ch <= 'Z') {
                initial = ch;
            }
        }
        return initial;
    }

    @Override
    public boolean isMobile() {
        return this.getContactType() == MHIContact.ContactType.MOBILE;
    }

    @Override
    public boolean isBox() {
        return this.getContactType() == MHIContact.ContactType.BOX;
    }

    /**
     * type from server is "PERSON" or other.
     */
    public void setTypeFromServer(String typeFromServer) {
        // Only a value that matches "PERSON" under these StringUtil options makes the contact
        // MOBILE; any other value makes it BOX.
        this.setType(StringUtil.isEqualWithOptions(typeFromServer, "PERSON", false, true)
                ? ContactType.MOBILE
                : ContactType.BOX);
    }

    public void setTypeValue(int typeFromServer) {
        // Only MOBILE's own code yields MOBILE; every other integer, including unknown codes,
        // makes the contact BOX.
        this.setType(typeFromServer == ContactType.MOBILE.getCode() ? ContactType.MOBILE : ContactType.BOX);
    }

    public void setGenderFromServer(int genderFromServer) {
        // Converts the server's codes to local ones: 2 becomes 0 (female), 1 stays 1 (male), and
        // any other value becomes -1 (unknown).
        switch (genderFromServer) {
            case 2:
                this.setGender(0);
                break;
            case 1:
                this.setGender(1);
                break;
            default:
                this.setGender(-1);
                break;
        }
    }

    @Override
    public boolean isFemale() {
        return this.getGender() == 0;
    }

    @Override
    public boolean isMale() {
        return this.getGender() == 1;
    }

    @Override
    public boolean isFriendOf(boolean allowRemovedByPeer) {
        MHFriendship status = this.getFriendship();
        return status == MHFriendship.FRIEND
                || (allowRemovedByPeer && status == MHFriendship.REMOVED_BY_PEER);
    }

    void setFriendshipStatus(int status) {
        // Codes that fromCode does not recognize become STRANGER.
        this.setFriendship(MHFriendship.fromCode(status, MHFriendship.STRANGER));
    }

    /**
     * Copies eight server fields through the setters, so each value that changes can raise its own
     * watch event. The server type string is mapped by setTypeFromServer, and mobile goes into
     * tel.
     */
    void updateFrom(RequestContactsDetail.SuccessRsp.UsersBean info) {
        this.setNickname(info.nickname);
        this.setTypeFromServer(info.type);
        this.setName(info.name);
        this.setTpUserid(info.tp_userid);
        this.setSign(info.sign);
        this.setTel(info.mobile);
        this.setEmail(info.email);
        this.setServerVersionFlag(info.flag);
    }

    @Override
    public boolean isContactable() {
        // Checks run in order, so the first true condition wins: a friend (not counting
        // removed-by-peer), a contact that shows its name and phone, the current contact, and
        // finally the local starred flag.
        if (this.isFriendOf(false)) return true;
        if (this.isShowNameAndTel()) return true;
        if (this == ContactUtil.currentContact()) return true;
        return this.starred;
    }

    @Override
    public boolean isSelfAdminOrMemberOfBox(boolean allowAdmin, boolean allowMember) {
        // Only BOX contacts with device info that is present can give true; every other contact
        // returns false.
        boolean selfAdminOrMember = false;
        if (this.isBox()) {
            MHDeviceInfo deviceInfo = this.fetchDeviceInfo();
            if (deviceInfo != null) {
                selfAdminOrMember = deviceInfo.isSelfAdminOrMember(allowAdmin, allowMember);
            }
        }
        return selfAdminOrMember;
    }
}
