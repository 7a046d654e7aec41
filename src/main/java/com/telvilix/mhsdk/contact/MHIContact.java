package com.telvilix.mhsdk.contact;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.EnumMapUtil;
import cn.com.dormetra.pinyin.NameWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

public interface MHIContact extends MHWatch4Contact.MHIContactWatchable {

    /**
     * The codes are registered for fromCode lookup. An unknown code gives back the default passed
     * in.
     */
    enum MHFriendship {
        STRANGER(0),
        FRIEND(256 + 2),
        REMOVED_BY_PEER(256),
        SEND_PENDING(256 + 1);

        MHFriendship(int mhcode) {
            EnumMapUtil.register(this, mhcode);
        }

        public int getCode() {
            return (Integer) EnumMapUtil.getValue(this);
        }
        public static MHFriendship fromCode(int code, MHFriendship defaultValue) {
            return EnumMapUtil.findEnumOrKeep(code, defaultValue);
        }
    }

    long getId();

    /**
     * @param separator nullable
     */
    String getNameWithSeparator(Character separator);

    /**
     * The flags choose whether phone and nickname are checked in matching.
     */
    abstract boolean isMatching(boolean checkPhone, boolean checkNickname);

    /**
     * The flag chooses whether nickname-based friendship counts. The friend manager always passes
     * true.
     */
    boolean isFriendOf(boolean b4nick);
    boolean isBlacklisted();
    boolean isMe();
    boolean isValid();

    String getAlias(String userId);

    @NonNull
    String getDisplayName();

    @NonNull
    String getName();
    @NonNull
    String getRemarkName();

    @NonNull
    String getPinyinName();
    String getDn();
    String getTpUserid();

    String getEmail();


    @NonNull
    String getSortKey();

    Character getInitial(Character defaultValue);

    NameWithPinyin getPinyin();

    MHWatchedInfo getWatchInfo();

    void setStarred(boolean b);

    void setHidden(boolean b);
    boolean isStarred();

    int getGender();

    String getTel();
    String getSign();
    String getArea();
    boolean isSelf();
    boolean isGroup();
    boolean isPublic();
    boolean isDeleted();
    MHFriendship getFriendship();
    boolean isFavorite();
    boolean isOnline();
    Location getLocation();
    /**
     * BOX is code 0 and MOBILE is code 1, registered for reverse lookup.
     */
    enum ContactType {
        BOX(0),
        MOBILE(1);

        ContactType(int legacy) {
            EnumMapUtil.register(this, legacy);
        }

        public int getCode() {
            return (Integer) EnumMapUtil.getValue(this);
        }
    }

    ContactType getContactType();
    @Nullable MHIDeviceInfo getDeviceInfo();
    String getOrganization();
    String getProfession();
    String getUuid();
}
