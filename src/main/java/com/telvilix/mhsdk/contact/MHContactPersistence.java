/*
 * Persists contacts and their device info as rows of the one table "TBL_CONTACT", keyed by contact
 * id. The constructor registers three watchers on the contact factory, so contact and device-info
 * changes are written from then on without explicit save calls. Reads go through readContact,
 * which returns the factory's cached instance for an id or asks the factory to create one from the
 * cursor; fillFromCursor is the IPersistence hook that loads a contact's columns. When the table
 * is first created, onCreate also converts legacy friendship bit codes in existing rows to the
 * current friendship codes.
 */
package com.telvilix.mhsdk.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.persistence.MHPersistenceManager;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectCreatingInfo;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

class MHContactPersistence extends MHPersistence implements
        ObjectCreatingInfo.IPersistence<MHContact> {
    /**
     * Both column sets name "TBL_CONTACT", so device info is stored in the owning contact's row,
     * and both save paths upsert on the same id condition.
     */
    private static final DbColumn4MHContact contactColumns = new DbColumn4MHContact("TBL_CONTACT");
    private static final DbColumn4MHDeviceInfo deviceInfoColumns = new DbColumn4MHDeviceInfo("TBL_CONTACT");

    private MHContactFactory contactFactory;

    static MHContactPersistence create(MHContactFactory contactFactory) {
        return new MHContactPersistence(contactFactory);
    }

    /**
     * Cache additions whose cause is LOAD are not written back; every other cause saves the
     * contact. Removal does nothing here, so deleting a row is left to deleteContact.
     */
    private final MHWatch4ContactFactory.ContactFactoryWatcher contactFactoryWatcher = new MHWatch4ContactFactory.SimpleContactFactoryWatcher() {
        @Override
        public void onCachedContactsAdded(MHContactFactory factory, MHWatch4ContactFactory.CachedContacts.Added added) {
            if (added.cause != WatchEventCollection.Cause.LOAD) {
                saveContact(added.item);
            }
        }

        @Override
        public void onCachedContactsRemoved(MHContactFactory factory, MHWatch4ContactFactory.CachedContacts.Removed removed) {
        }
    };

    private final MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        // Returns true for every event; the contact is saved only when the event matches one of
        // the contact columns.
        @Override
        public boolean interceptEvent(MHIContact item, WatchEvent event) {
            if (contactColumns.matchesEvent(event)) {
                saveContact((MHContact) item);
            }
            return true;
        }

    };

    private final MHWatch4DeviceInfo.DeviceInfoWatcher deviceInfoWatcher = new MHWatch4DeviceInfo.SimpleDeviceInfoWatcher() {
        // Same pattern for device info: a matching event writes only the device columns, into the
        // row of the contact that owns this info.
        @Override
        public boolean filterEvent(MHIDeviceInfo item, WatchEvent event) {
            if (deviceInfoColumns.matchesEvent(event)) {
                MHDeviceInfo di = (MHDeviceInfo) item;
                saveDeviceInfo(di.getContact(), di);
            }
            return true;
        }
    };

    /**
     * Schema version 1 is passed to the base class, and onUpgrade is empty. The watchers are
     * registered here, so saving starts as soon as create() returns.
     */
    private MHContactPersistence(MHContactFactory contactFactory) {
        super("contact", 1);
        this.contactFactory = contactFactory;
        contactFactory.addContactFactoryWatcher(contactFactoryWatcher, MHThreadModeEnum.POSTING, 0);
        contactFactory.addContactWatcher(contactWatcher, MHThreadModeEnum.POSTING, 0);
        contactFactory.addDeviceInfoWatcher(deviceInfoWatcher, MHThreadModeEnum.POSTING, 0);
    }

    /**
     * An id missing from the row reads as -1. A cached contact is returned as is and is not
     * refreshed from the row; only an uncached id leads to createContact, with this object and the
     * cursor as creation info.
     */
    private MHContact readContact(Cursor c) {
        if (c == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        }
        long id = DbColumn4MHContact.idColumn.readValue(c, -1L);
        MHContact mhContact = contactFactory.getCachedContact(id);
        if (mhContact == null) {
            ObjectCreatingInfo.CreatedByCursor<MHContact> creatingInfo = new ObjectCreatingInfo.CreatedByCursor<>(this, c);
            mhContact = contactFactory.createContact(id, creatingInfo);
        }
        return mhContact;
    }

    @Override
    public void fillFromCursor(MHContact mhContact, Cursor c) {
        // Contact columns are loaded first because isBox() below depends on what they set.
        contactColumns.loadFromCursor(c, mhContact);
        // Device info is read from the row only when the contact reports isBox().
        if (mhContact.isBox()) {
            MHDeviceInfo di = readDeviceInfo(mhContact, c);
            mhContact.setDeviceInfo(di);
        }
    }

    /**
     * Upper bound on ids in one IN condition. For example, 1203 ids are queried as batches of 500,
     * 500 and 203.
     */
    private static final int MAX_ID_SIZE = 500;

    /**
     * 根据 id 从数据库中读出联系人
     *
     * @param ids 要读数据的所有联系人的ID
     * @return 根据ID读出来的联系人
     */
    Set<MHContact> loadContacts(@NonNull Collection<Long> ids) {
        Set<MHContact> result = new HashSet<>();
        Set<Long> readingIds = new HashSet<>();

        // Ids go into a set, so a duplicate within the current batch does not grow it. The result
        // is a set too, so a contact returned by two batches appears once.
        for (Long id : ids) {
            readingIds.add(id);
            if (readingIds.size() == MAX_ID_SIZE) {
                result.addAll(loadContactsBatch(readingIds));
                readingIds.clear();
            }
        }

        // Sends the last partial batch; an empty input returns an empty set without any query.
        if (!readingIds.isEmpty()) {
            result.addAll(loadContactsBatch(readingIds));
            readingIds.clear();
        }

        return result;
    }

    private Set<MHContact> loadContactsBatch(@NonNull Collection<Long> ids) {
        // Callers must keep batches within MAX_ID_SIZE. A null cursor yields an empty set, rows
        // that readContact cannot turn into a contact are skipped, and the cursor is always
        // closed.
        Assert.assertTrue(ids.size() <= MAX_ID_SIZE);

        Cursor c = query("TBL_CONTACT", null,
                Column.inCondition(DbColumn4MHContact.idColumn, ids), null, null, null, null);
        Set<MHContact> contacts = new HashSet<>();
        try {
            while (c != null && c.moveToNext()) {
                MHContact contact = readContact(c);
                if (contact == null) {
                    MxLog.warn("invalid contact");
                    continue;
                }
                contacts.add(contact);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contacts;
    }

    /**
     * Loads every row matched by the condition built from the FRIEND and REMOVED_BY_PEER codes,
     * using the same read, skip and close loop as loadContactsBatch.
     */
    Set<MHContact> checkVersion() {
        Cursor c = query("TBL_CONTACT", null,
                Column.equalsCondition(DbColumn4MHContact.friendshipStatusColumn, MHIContact.MHFriendship.FRIEND.getCode(), MHIContact.MHFriendship.REMOVED_BY_PEER.getCode()),
                null, null, null, null);
        Set<MHContact> contacts = new HashSet<>();
        try {
            while (c != null && c.moveToNext()) {
                MHContact contact = readContact(c);
                if (contact == null) {
                    MxLog.warn("invalid contact");
                    continue;
                }
                contacts.add(contact);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contacts;
    }

    MHContact loadContact(long id) {
        MHContact contact = null;
        // A negative id returns null without querying. Otherwise only the first matching row is
        // read, and no row gives null.
        if (id < 0) {
            MxLog.warn("invalid id, return null", id);
            return contact;
        }
        Cursor c = query("TBL_CONTACT", null, Column.equalsCondition(DbColumn4MHContact.idColumn, id), null, null, null, null);
        try {
            if (c == null) {
                MxLog.warn("invalid cursor, return null", id);
                return contact;
            }
            if (c.moveToNext()) {
                contact = readContact(c);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contact;
    }

    /**
     * The asserted match between the row id and the contact id guards against filling one contact
     * from another's row. If the contact already has device info, that object is returned and the
     * row is not read.
     */
    private MHDeviceInfo readDeviceInfo(@NonNull MHContact contact, Cursor c) {
        MHDeviceInfo deviceInfo = null;
        if (c == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        }

        long id = DbColumn4MHContact.idColumn.readValue(c, -1L);
        Assert.assertTrue(id == contact.getId());

        deviceInfo = contact.peekDeviceInfo();
        if (deviceInfo == null) {
            deviceInfo = new MHDeviceInfo(contact);
            deviceInfoColumns.loadFromCursor(c, deviceInfo);
        }

        return deviceInfo;
    }

    MHDeviceInfo loadDeviceInfo(MHContact contact) {
        MHDeviceInfo deviceInfo = null;
        if (contact == null) {
            MxLog.warn("invalid contact");
            return deviceInfo;
        }

        Cursor c = query("TBL_CONTACT", null, Column.equalsCondition(DbColumn4MHContact.idColumn, contact.getId()), null, null, null, null);
        try {
            if (c == null) {
                MxLog.warn("invalid cursor, return null", contact);
                return deviceInfo;
            }

            // The loop returns on its first pass, so it acts as a single-row check; no row leaves
            // the result null.
            while (c.moveToNext()) {
                deviceInfo = readDeviceInfo(contact, c);
                return deviceInfo;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return deviceInfo;
    }

    /**
     * Upserts the full contact column set by id; a null contact is ignored.
     */
    private void saveContact(MHContact contact) {
        if (contact != null) {
            insertOrUpdate("TBL_CONTACT", toContactValues(contact), Column.equalsCondition(DbColumn4MHContact.idColumn, contact.getId()));
            // For the current contact the pending write is flushed at once instead of waiting.
            if (contact.isCurrentContact()) {
                flush();
            }
        }
    }

    /**
     * Writes only the device columns into the contact's row. A null di is ignored, but contact
     * must be non-null because its id and isCurrentContact() are used.
     */
    private void saveDeviceInfo(MHContact contact, MHDeviceInfo di) {
        if (di != null) {
            insertOrUpdate("TBL_CONTACT", toDeviceInfoValues(di), Column.equalsCondition(DbColumn4MHContact.idColumn, contact.getId()));
            if (contact.isCurrentContact()) {
                flush();
            }
        }
    }

    void deleteContact(MHContact contact) {
        if (contact != null) {
            delete("TBL_CONTACT", Column.equalsCondition(DbColumn4MHContact.idColumn, contact.getId()));
        }
    }

    /**
     * Kept in the shared settings store as a string under "myself_id"; getMyselfId parses it back
     * with -1 as the fallback when it is absent or not a number.
     */
    void saveMyselfId(long myselfId) {
        MxLog.debug(myselfId);
        MHPersistenceManager.getInstance().putSetting("myself_id", String.valueOf(myselfId));
    }

    long getMyselfId() {
        String idString = MHPersistenceManager.getInstance().getString("myself_id");
        return SundryUtil.parseLong(idString, -1);
    }

    void saveContactListServerFlag(String serverFlag) {
        MHPersistenceManager.getInstance().putSetting("contactListServerFlag", serverFlag);
    }

    /**
     * A contact with no type writes a null integer to the column.
     */
    static void writeContactType(DbColumn4MHContact.DbColumn_type column, ContentValues v, MHContact value) {
        MHIContact.ContactType type = value.getContactType();
        column.writeInteger(v, type == null ? null : type.getCode());
    }

    /**
     * A missing column value reads as the MOBILE code before it is handed to setTypeValue.
     */
    public static void readContactType(DbColumn4MHContact.DbColumn_type column, Cursor c, MHContact o) {
        int code = column.readValue(c, MHIContact.ContactType.MOBILE.getCode());
        o.setTypeValue(code);
    }

    static void writeFriendshipStatus(DbColumn4MHContact.DbColumn_friendshipStatus column, ContentValues v, MHContact value) {
        MHIContact.MHFriendship status = value.getFriendship();
        column.writeInteger(v, status == null ? null : status.getCode());
    }

    /**
     * Members are stored as the ';'-joined text from getUserIdsText and rebuilt by readBoxUsers
     * through setUsersFromText, where a null column value becomes an empty list.
     */
    static void writeBoxUsers(DbColumn4MHDeviceInfo.DbColumn_boxUsers column, ContentValues v, MHDeviceInfo value) {
        column.writeString(v, value.getUserIdsText());
    }

    public static void readBoxUsers(DbColumn4MHDeviceInfo.DbColumn_boxUsers column, Cursor c, MHDeviceInfo o) {
        String userIdsText = column.readValue(c, null);
        o.setUsersFromText(userIdsText);
    }

    @Override
    protected void onCreate() {
        // 配置本数据库要有的表
        List<String> statements = contactColumns.buildSqlStatements(this);
        deviceInfoColumns.buildSqlStatements(this);
        // The friendship conversion runs only when building the contact statements returned a
        // list; the result for the device columns does not affect it.
        if(statements != null) {
            rebuildFriendship(statements);
        }
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    @Override
    protected void onReady() {
        super.onReady();
        // Column statements are built again once the database is ready, after the base class's own
        // onReady.
        contactColumns.buildSqlStatements(this);
        deviceInfoColumns.buildSqlStatements(this);
    }

    private ContentValues toContactValues(MHContact contact) {
        return contactColumns.toContentValues(contact);
    }

    private ContentValues toDeviceInfoValues(MHDeviceInfo info) {
        return deviceInfoColumns.toContentValues(info);
    }

    /*****************************************************
     * 下面对 table contact 上原先的与好友有关的数据进行转换
     *****************************************************/

    static final LongSparseArray<PreRebuild2_FriendshipStatus> friendshipStatusCache = new LongSparseArray<>();

    /**
     * Legacy friendship codes: the low two bits are the state (0 removed, 1 pending, 2 accepted, 3
     * rejected), 0x10 marks a sent request, 0x20 a received one, and 0x100 marks it read. For
     * example, SEND_PENDING is 0x10|0x1|0x100 = 0x111.
     */
    enum PreRebuild2_FriendshipStatus {
        PENDING(PreRebuild2_FriendshipStatus.STATUS_PENDING | PreRebuild2_FriendshipStatus.READ),
        ACCEPTED(PreRebuild2_FriendshipStatus.STATUS_ACCEPTED | PreRebuild2_FriendshipStatus.READ),
        REJECTED(PreRebuild2_FriendshipStatus.STATUS_REJECTED | PreRebuild2_FriendshipStatus.READ),

        SEND_PENDING(PreRebuild2_FriendshipStatus.REQUEST_WAY_SEND | PreRebuild2_FriendshipStatus.STATUS_PENDING | PreRebuild2_FriendshipStatus.READ),
        SEND_ACCEPTED(PreRebuild2_FriendshipStatus.REQUEST_WAY_SEND | PreRebuild2_FriendshipStatus.STATUS_ACCEPTED | PreRebuild2_FriendshipStatus.READ),
        SEND_REJECTED(PreRebuild2_FriendshipStatus.REQUEST_WAY_SEND | PreRebuild2_FriendshipStatus.STATUS_REJECTED | PreRebuild2_FriendshipStatus.READ),

        RECV_PENDING_UNREAD(PreRebuild2_FriendshipStatus.REQUEST_WAY_RECV | PreRebuild2_FriendshipStatus.STATUS_PENDING),
        RECV_PENDING_READ(PreRebuild2_FriendshipStatus.REQUEST_WAY_RECV | PreRebuild2_FriendshipStatus.STATUS_PENDING | PreRebuild2_FriendshipStatus.READ),
        RECV_ACCEPTED(PreRebuild2_FriendshipStatus.REQUEST_WAY_RECV | PreRebuild2_FriendshipStatus.STATUS_ACCEPTED | PreRebuild2_FriendshipStatus.READ),
        RECV_REJECTED(PreRebuild2_FriendshipStatus.REQUEST_WAY_RECV | PreRebuild2_FriendshipStatus.STATUS_REJECTED | PreRebuild2_FriendshipStatus.READ),

        PEER_REMOVED(PreRebuild2_FriendshipStatus.STATUS_REMOVED | PreRebuild2_FriendshipStatus.READ),
    ;

        private static final int STATUS_REMOVED = 0;// 0x0
        private static final int STATUS_PENDING = 1;// 0x1
        private static final int STATUS_ACCEPTED = 2;// 0x2
        private static final int STATUS_REJECTED = 3;// 0x3
        private static final int REQUEST_WAY_SEND = 1 << 4;// 0x10
        private static final int REQUEST_WAY_RECV = 1 << 5;// 0x20
        private static final int READ = 1 << 8;// 0x100

        int status;

        PreRebuild2_FriendshipStatus(int status) {
            this.status = status;
        }

        /**
         * Linear match on the exact code. An unknown code returns null, and the assertion expects
         * that to happen only for codes of zero or below; 0 itself has no constant because
         * PEER_REMOVED carries the READ bit (0x100).
         */
        public static PreRebuild2_FriendshipStatus fromStatus(int status) {
            for (PreRebuild2_FriendshipStatus friendshipStatus : values()) {
                if (friendshipStatus.status == status) {
                    return friendshipStatus;
                }
            }
            Assert.assertTrue(status <= 0);
            return null;
        }

        public boolean isPending() {
            return (status & 0x3) == STATUS_PENDING;
        }

        public boolean isSent() {
            // Masks both direction bits, so a code with the receive bit, or with both bits set, is
            // not counted as sent.
            return (status & 0x30) == REQUEST_WAY_SEND;
        }

        public boolean isRead() {
            return (status & 0x100) == READ;
        }
    }

    /**
     * Scans every row, records each recognised legacy status by id in friendshipStatusCache, and
     * rewrites that row's friendship column to the new code. Rows with unrecognised codes are left
     * untouched and not cached. The cache is cleared first, so it only ever holds the result of
     * the latest scan.
     */
    private void rebuildFriendship(List<String> statements) {
        friendshipStatusCache.clear();

        Cursor c = query("TBL_CONTACT", null, null, null, null, null, null, null);
        try {
            while (c != null && c.moveToNext()) {
                long id = DbColumn4MHContact.idColumn.readValue(c, -1L);
                // A missing value reads as 0, which fromStatus maps to null, so such rows are
                // skipped.
                int friendship = DbColumn4MHContact.friendshipStatusColumn.readValue(c, 0);
                PreRebuild2_FriendshipStatus status = PreRebuild2_FriendshipStatus.fromStatus(friendship);
                if (status!=null) {
                    friendshipStatusCache.put(id, status);

                    // The switch covers all eleven constants, so this initial FRIEND code is
                    // always replaced. Examples: 0x122 (RECV_ACCEPTED) becomes FRIEND, 0x121
                    // (RECV_PENDING_READ) becomes STRANGER, and 0x100 (PEER_REMOVED) becomes
                    // REMOVED_BY_PEER.
                    int codeSource = MHIContact.MHFriendship.FRIEND.getCode();
                    switch (status) {
                        case ACCEPTED:
                        case SEND_ACCEPTED:
                        case RECV_ACCEPTED:
                            codeSource = MHIContact.MHFriendship.FRIEND.getCode();
                            break;
                        case PENDING:
                        case REJECTED:
                        case SEND_PENDING:
                        case SEND_REJECTED:
                        case RECV_PENDING_UNREAD:
                        case RECV_PENDING_READ:
                        case RECV_REJECTED:
                            codeSource = MHIContact.MHFriendship.STRANGER.getCode();
                            break;
                        case PEER_REMOVED:
                            codeSource = MHIContact.MHFriendship.REMOVED_BY_PEER.getCode();
                            break;
                    }

                    ContentValues values = new ContentValues();
                    DbColumn4MHContact.friendshipStatusColumn.writeInteger(values, codeSource);
                    update("TBL_CONTACT", values, Column.equalsCondition(DbColumn4MHContact.idColumn, id));
                }
            }
            // One flush after all rows are updated, rather than one per row.
            flush();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
