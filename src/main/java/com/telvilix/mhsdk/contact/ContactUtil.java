/*
 * Static helpers over contacts that convert between ids and contact objects and reach the self
 * contact through the contact service held by MHCore. They also derive display text, avatar size
 * and image by contact type, read device info, and sort contacts by pinyin. Many helpers cast
 * MHIContact to MHContact, so any other implementation throws ClassCastException there. The
 * lookups by id check the factory cache only to log a miss, then go through findContact.
 * PinyinComparator compares up to three pinyin fields in turn.
 */
package com.telvilix.mhsdk.contact;

import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import cn.com.dormetra.pinyin.NameWithPinyin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

public class ContactUtil {

    public static MHIContactService getContactService() {
        return MHContactService.getInstance();
    }

    /**
     * A null array gives an empty list. Ids the factory returns null for are skipped, so the
     * result can be shorter than the input: ids 1, 2, 3 with 2 unknown give two contacts.
     */
    public static List<MHIContact> contactsFromIds(long[] contactIds) {
        ArrayList<MHIContact> contacts = new ArrayList<>();
        if (contactIds == null) {
            return contacts;
        }
        for (long contactId : contactIds) {
            MHContact contact = MHContactFactory.instance.getContact(contactId);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * The array is sized from the collection, so null gives a zero-length array; a null element
     * throws NullPointerException on getId().
     */
    public static long[] idsOfContacts(Collection<? extends MHIContact> contacts) {
        long[] ids = new long[contacts == null ? 0 : contacts.size()];
        if (contacts == null) {
            return ids;
        }
        int index = 0;
        for (MHIContact contact : contacts) {
            ids[index++] = contact.getId();
        }
        return ids;
    }

    public static void setContactLocation(MHIContact contact, double lati, double longi) {
        // The Location is created with provider "gps" wherever the coordinates came from, and the
        // contact must be an MHContact for the cast below.
        Location lastLocation = new Location("gps");
        lastLocation.setLatitude(lati);
        lastLocation.setLongitude(longi);
        ((MHContact)contact).setLastLocation(lastLocation);
    }

    // The list holds longitude first, then latitude
    public static void setContactLocationFromList(MHIContact contact, List<Double> location) {
        // assertEquals throws AssertionFailedError unless the list has exactly two entries;
        // [116.4, 39.9] sets latitude 39.9 and longitude 116.4.
        Assert.assertEquals(2, location.size());
        setContactLocation(contact, location.get(1), location.get(0));
    }

    public static void setContactFlag(MHIContact contact, boolean flag) {
        ((MHContact)contact).setStarred(flag);
    }

    public static void setRealName(MHIContact contact, String realName) {
        ((MHContact)contact).setName(realName);
    }

    public static void setRemarkName(MHIContact contact, String remarkName) {
        ((MHContact)contact).setRemark(remarkName);
    }

    public static String contactTableName() {
        return "TBL_CONTACT";
    }

    /**
     * The name is read from the id column definition rather than written out here.
     */
    public static String contactIdColumn() {
        return DbColumn4MHContact.idColumn.getName();
    }

    /**
     * Null when the contact service has no self contact; currentContactName checks for this case.
     */
    @Nullable
    public static MHIContact currentContact() {
        return MHCore.getInstance().getContactService().getCurrentContact();
    }

    public static long currentUserId() {
        return MHCore.getInstance().getContactService().getMyId();
    }

    @NonNull
    public static String currentUserIdString() {
        return String.valueOf(currentUserId());
    }

    @NonNull
    public static String currentContactName() {
        MHIContact selfContact = currentContact();
        return selfContact == null ? "" : selfContact.getNickname();
    }

    /**
     * An id string that does not parse becomes -1 and is looked up as such. A cache miss only logs
     * a warning; findContact runs in every case, so its result, not the cache, decides the return
     * value.
     */
    public static MHIContact contactByIdString(String userId) {
        long contactId = SundryUtil.parseLong(userId, -1L);
        MHContact cachedContact = MHContactFactory.instance.getCachedContact(contactId);
        if (cachedContact == null) {
            MxLog.warn(contactId, "syncWait default 1000");
        }
        return MHCore.getInstance().getContactService().findContact(contactId);
    }

    /**
     * Same cache check and lookup as contactByIdString, but without parsing.
     */
    @Nullable
    public static MHIContact contactById(long userId) {
        MHContact cachedContact = MHContactFactory.instance.getCachedContact(userId);
        if (cachedContact == null) {
            MxLog.warn(userId, "syncWait default 1000");
        }
        return MHCore.getInstance().getContactService().findContact(userId);
    }

    /**
     * Unparseable ids become -1; version is passed to findContact as the second argument.
     */
    @Nullable
    public static MHIContact contactByIdAndKey(String userId, long version) {
        long contactId = SundryUtil.parseLong(userId, -1L);
        return MHCore.getInstance().getContactService().findContact(contactId, version);
    }

    @Nullable
    public static  MHIContact contactByIdPair(long userId, long version) {
        return MHCore.getInstance().getContactService().findContact(userId, version);
    }

    /**
     * The cast comes before the null check; casting null is allowed in Java, while a non-MHContact
     * throws ClassCastException.
     */
    public static String contactDisplayName(MHIContact contact) {
        MHContact contactTerapeutic = (MHContact) contact;
        if(contactTerapeutic == null) {
            return "";
        }
        // Only the current contact and contacts whose name and tel are shown return a display
        // name; every other contact, and null, gives "".
        if(contactTerapeutic.isCurrentContact() || contactTerapeutic.isShowNameAndTel()) {
            return contactTerapeutic.getRealName();
        }
        return "";
    }

    /**
     * The country code comes from preferences, with "86" as the default, and is cut off the front
     * whenever the text starts with it: code 86 and text 86123 give 123. noCntyCode is only
     * forwarded as phoneOnly, so it decides whether hidden contacts give "", not whether the code
     * is stripped.
     */
    public static String contactPhoneNumber(MHIContact contact, boolean noCntyCode) {
        String contactNameText = contactNameText((MHContact)contact, noCntyCode);
        String cntyCode = MHSDKPreference.getInstance().getCountryCode("86", false);
        if (contactNameText.startsWith(cntyCode)) {
            contactNameText = contactNameText.substring(cntyCode.length());
        }
        return contactNameText;
    }

    /**
     * The contact is cast and used without a null check, so a null contact throws
     * NullPointerException; the returned text itself is never null.
     */
    public static String contactNameText(MHIContact contact, boolean phoneOnly) {
        MHContact mContact = (MHContact)contact;
        String contactNameText;
        // When phoneOnly is set, only a contact whose name and tel are shown returns a value; any
        // other contact gives "". A null extra1 becomes "", and an empty one stays "".
        if (phoneOnly && !mContact.isShowNameAndTel()) {
            contactNameText = "";
        } else {
            contactNameText = mContact.getTel();
            if (contactNameText == null || contactNameText.length() <= 0) {
                if (mContact.isBox()) {
                    contactNameText = "";
                } else if (contactNameText == null) {
                    contactNameText = "";
                }
            }
        }
        return contactNameText;
    }

    /**
     * MOBILE uses getSize, and every other type, null included, uses getAltSize.
     */
    public static int defaultAvatarSize(MHIContact.ContactType contactType, boolean doubleGeometry) {
        if (contactType == MHIContact.ContactType.MOBILE) {
            return MHAppRuntimeInfo.getSize(doubleGeometry);
        } else {
            return MHAppRuntimeInfo.getAltSize(doubleGeometry);
        }
    }

    /**
     * A null contact is treated as MOBILE.
     */
    public static int contactAvatarSize(@Nullable MHIContact contact, boolean doubleGeometry) {
        MHIContact.ContactType contactType;
        if (contact == null) {
            contactType = MHIContact.ContactType.MOBILE;
        } else {
            contactType = contact.getContactType();
        }
        return defaultAvatarSize(contactType, doubleGeometry);
    }

    /**
     * Uses the same type split as defaultAvatarSize, picking getBitmap for MOBILE and
     * getBitmapVariant for any other type.
     */
    public static Bitmap defaultAvatarImage(MHIContact.ContactType contactType, boolean doubleGeometry) {
        if (contactType == MHIContact.ContactType.MOBILE) {
            return MHAppRuntimeInfo.getBitmap(doubleGeometry);
        } else {
            return MHAppRuntimeInfo.getBitmapVariant(doubleGeometry);
        }
    }

    /**
     * Uses the same null-as-MOBILE rule as contactAvatarSize.
     */
    public static Bitmap contactAvatarImage(@Nullable MHIContact contact, boolean doubleGeometry) {
        MHIContact.ContactType contactType;
        if (contact == null) {
            contactType = MHIContact.ContactType.MOBILE;
        } else {
            contactType = contact.getContactType();
        }
        return defaultAvatarImage(contactType, doubleGeometry);
    }

    /**
     * The device itself must not be null, but absent device info gives null rather than an
     * exception.
     */
    public static String deviceSn(MHIContact device) {
        MHIDeviceInfo deviceInfo = device.getDeviceInfo();
        return deviceInfo == null ? null : deviceInfo.getSn();
    }

    public static String deviceLastRegisterTime(MHIContact device) {
        MHIDeviceInfo device1 = device.getDeviceInfo();
        return device1 == null ? null : device1.getLastRegisterTime();
    }

    public static long deviceAdminId(@Nullable MHIContact device) {
        // Returns -1 when the device or its info is absent; otherwise returns getAdminId().
        long adminId = -1;
        if (device != null) {
            MHIDeviceInfo info = device.getDeviceInfo();
            if (info != null) {
                adminId = info.getAdminId();
            }
        }
        return adminId;
    }

    /**
     * Builds a fresh HashSet on each call, so repeated ids collapse and the caller may change it;
     * a null device or null info gives an empty set.
     */
    @NonNull
    public static Collection<Long> deviceUserIds(@Nullable MHIContact device) {
        Collection<Long> userIds = new HashSet<>();
        if (device != null) {
            MHIDeviceInfo info = device.getDeviceInfo();
            if (info != null) {
                userIds.addAll(info.getContactIds());
            }
        }
        return userIds;
    }

    /**
     * Returns false when device info is absent; a null contact throws NullPointerException.
     */
    public static boolean isDeviceUnderControl(MHIContact contact) {
        MHIDeviceInfo deviceInfo = contact.getDeviceInfo();
        return deviceInfo != null && deviceInfo.isUnderControl();
    }

    /**
     * "-1" stands for a null contact, matching the -1 that deviceAdminId returns when there is
     * nothing to read.
     */
    @NonNull
    public static String contactIdString(MHIContact contact) {
        return contact == null ? "-1" : String.valueOf(contact.getId());
    }

    public static String genderText(MHIContact contact) {
        // The value returned by getGender() selects the label: 1 and 2 give fixed labels, and
        // every other value gives the default label.
        switch (contact.getGender()) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "性别保密";
        }
    }

    /**
     * A raw Comparator over MHIContact: compare casts both arguments, so any other type throws
     * ClassCastException.
     */
    public static class PinyinComparator implements Comparator {

        public enum ComparingField {
            NICKNAME,
            REALNAME,
            REMARK;
            /**
             * Casts to MHContact and returns the pinyin for this field; the switch covers every
             * constant, so pinyin stays null only if the matching getter returns null.
             */
            NameWithPinyin pinyinOf(MHIContact contact) {
                MHContact contact0 = (MHContact)contact;
                NameWithPinyin pinyin = null;
                switch (this) {
                    case NICKNAME:
                        pinyin = contact0.getNicknamePinyin();
                        break;
                    case REALNAME:
                        pinyin = contact0.getNamePinyin();
                        break;
                    case REMARK:
                        pinyin = contact0.getRemarkPinyin();
                        break;
                }
                return pinyin;
            }
        };

        /**
         * Tried in order by compareContacts. A null primaryField makes it fall back to the
         * contact's whole pinyin and ignore the other two fields.
         */
        private ComparingField primaryField;
        private ComparingField secondaryField;
        private ComparingField tertiaryField;

        @Override
        public int compare(Object o1, Object o2) {
            return compareContacts((MHIContact)o1, (MHIContact)o2);
        }

        /**
         * The same reference, both null included, gives 0, and a null side sorts first. Each field
         * is compared in turn, and the next one is used only when the result is null or 0 and that
         * field is set; a result still null at the end counts as 0. With primary NICKNAME and
         * secondary REMARK, equal nicknames fall through to the remark pinyin.
         */
        public int compareContacts(MHIContact lhs, MHIContact rhs) {
            int result = 0;
            // The empty branch leaves result at 0.
            if (lhs == rhs) {

            } else if (lhs == null) {
                result = -1;
            } else if (rhs == null) {
                result = 1;
            } else if (primaryField == null) {
                result = lhs.getPinyin().compareByPinyin(rhs.getPinyin());
            } else {
                Integer comparedResult = null;
                comparedResult = ObjectUtil.compareObjects(primaryField.pinyinOf(lhs), primaryField.pinyinOf(rhs));
                if ((comparedResult == null || comparedResult == 0) && secondaryField != null) {
                    comparedResult = ObjectUtil.compareObjects(secondaryField.pinyinOf(lhs), secondaryField.pinyinOf(rhs));
                    if ((comparedResult == null || comparedResult == 0) && tertiaryField != null) {
                        comparedResult = ObjectUtil.compareObjects(tertiaryField.pinyinOf(lhs), tertiaryField.pinyinOf(rhs));
                    }
                }
                if (comparedResult != null) {
                    result = comparedResult;
                }
            }
            return result;
        }
    }
}
