/*
 * Mostly read-only view of a contact: identity, names and pinyin, friendship state, device details
 * and watch info, with setters only for the starred and show-name flags. Its enums carry integer
 * codes registered in EnumMapUtil.
 */
package com.telvilix.mhsdk.contact;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.EnumMapUtil;
import cn.com.dormetra.pinyin.NameWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

public interface MHIContact extends MHWatch4Contact.MHIContactWatchable {

    /**
     * Each constant registers its code when the enum loads, and getCode reads it back, so FRIEND
     * gives 256 + 2 = 258.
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
        /**
         * Looks up the constant registered for code, passing defaultValue to the lookup for codes
         * that match none.
         */
        public static MHFriendship fromCode(int code, MHFriendship defaultValue) {
            return EnumMapUtil.findEnumOrKeep(code, defaultValue);
        }
    }

    /**
     * The friend manager ignores contacts whose id is zero or below.
     */
    long getId();

    /**
     * @param unnamedHint nullable
     */
    String getInitialText(Character unnamedHint);

    /**
     * True for a box whose admin (with allowAdmin) or one of whose users (with allowMember) is
     * the current user.
     */
    abstract boolean isSelfAdminOrMemberOfBox(boolean allowAdmin, boolean allowMember);

    /**
     * True for a friend; with allowRemovedByPeer, also for a contact whom the peer removed
     * (REMOVED_BY_PEER). The friend manager always passes true.
     */
    boolean isFriendOf(boolean allowRemovedByPeer);
    boolean isCurrentContact();
    boolean isShowNameAndTel();
    boolean isContactable();

    String getAlias(String unnamedHint);

    @NonNull
    String getRealName();

    @NonNull
    String getNickname();
    @NonNull
    String getRemarkName();

    @NonNull
    String getAliasOrEmpty();
    String getDn();
    String getTpUserid();

    String getEmail();


    @NonNull
    String getSortKey();

    Character getInitial(Character defaultValue);

    NameWithPinyin getPinyin();

    MHWatchedInfo getWatchInfo();

    void setStarred(boolean b);

    void setShowNameAndTel(boolean b);
    boolean hasAlias();

    int getGender();

    String getTel();
    String getSign();
    String getArea();
    boolean isMobile();
    boolean isMale();
    boolean isFemale();
    boolean isBox();
    MHFriendship getFriendship();
    boolean isFavorite();
    boolean isOnline();
    Location getLastLocation();
    /**
     * Like MHFriendship, each constant registers its code: BOX is 0 and MOBILE is 1.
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

    /**
     * AsyncGetCallback treats a null contact type as a contact that still needs a refresh.
     */
    ContactType getContactType();
    @Nullable MHIDeviceInfo getDeviceInfo();
    String getOrganization();
    String getProfession();
    String getUuid();
}
