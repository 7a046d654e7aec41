/*
 * Stores friendship requests in a table keyed by contact id and restores them when the friend
 * manager creates this object. Saving is event driven: the manager's request Added event and any
 * request event on a DbColumn field each write that request's row. Loading reads every row and
 * rebuilds its request through MHFriendManager.createRequest, using savedRequests to keep those
 * rebuilt requests from being written straight back. Table creation links the contact id to the
 * contact table with a cascading reference and, for an existing table with no direction column,
 * fills the new columns from the legacy friendship status cache.
 */
package com.telvilix.mhsdk.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

class MHFriendshipRequestPersistence extends MHPersistence {

    private static final String TABLE_FRIENDSHIP_REQUEST = "TABLE_FRIENDSHIP_REQUEST";

    private static final DbColumn4MHFriendshipRequest columns = new DbColumn4MHFriendshipRequest(TABLE_FRIENDSHIP_REQUEST);

    private final MHWatch4FriendManager.FriendManagerWatcher friendManagerWatcher = new MHWatch4FriendManager.SimpleFriendManagerWatcher() {
        @Override
        public void onFriendAdded(MHFriendManager subject, MHWatch4FriendManager.FriendshipRequests.Added event) {
            saveRequest(event.item);
        }

        @Override
        public void onFriendRemoved(MHFriendManager subject, MHWatch4FriendManager.FriendshipRequests.Removed event) {
        }
    };
    private final MHWatch4FriendshipRequest.FriendshipRequestWatcher requestWatcher = new MHWatch4FriendshipRequest.SimpleFriendshipRequestWatcher() {
        @Override
        public boolean filter(MHFriendshipRequest subject, WatchEvent event) {
            // Only events on persisted columns cause a write; other notifications change nothing
            // here.
            if (columns.isDbColumnEvent(event)) {
                saveRequest(subject);
            }
            return true;
        }
    };

    static MHFriendshipRequestPersistence create(MHFriendManager friendManager) {
        return new MHFriendshipRequestPersistence(friendManager);
    }


    private MHFriendshipRequestPersistence(MHFriendManager friendManager) {
        super("friendship_request", 1);
        // Both watchers are registered during construction, so requests created by the manager's
        // load that follows already reach them.
        friendManager.addFriendManagerWatcherWithMode(friendManagerWatcher, MHThreadModeEnum.POSTING, 0L);
        friendManager.addFriendshipRequestWatcherWithMode(requestWatcher, MHThreadModeEnum.POSTING, 0L);
    }

    List<MHFriendshipRequest> checkVersion() {
        // Reads every row; rows whose contact is unknown come back null and are only logged.
        Cursor source = query(TABLE_FRIENDSHIP_REQUEST, null, null, null, null, null, null, null);
        List<MHFriendshipRequest> requests = new LinkedList<MHFriendshipRequest>();
        try {
            while (source != null && source.moveToNext()) {
                MHFriendshipRequest request = readRequest(source);
                if (request != null) {
                    requests.add(request);
                }else
                    MxLog.warn("invalid request");
            }
        } finally {
            if (source != null) {
                source.close();
            }
        }
        return requests;
    }

    private MHFriendshipRequest readRequest(final Cursor source) {
        if (source == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        }

        // The id must match a contact the factory knows; otherwise the row is skipped.
        long contactId = (Long) DbColumn4MHFriendshipRequest.contactIdColumn.read(source);
        MHContact contact = MHContactFactory.getInstance().getContact(contactId);
        if (contact == null) {
            return null;
        }

        String actionStr = (String) DbColumn4MHFriendshipRequest.directionColumn.read(source);
        // A missing direction reads as RECV; an unknown name makes valueOf throw
        // IllegalArgumentException.
        Types.Direction direction = actionStr == null ? Types.Direction.RECV : Types.Direction.valueOf(actionStr);

        GregorianCalendar cal = new GregorianCalendar();
        // Stored seconds become milliseconds: 90 becomes 90000.
        cal.setTimeInMillis((Long) DbColumn4MHFriendshipRequest.timestampColumn.read(source) * 1000L);
        MHFriendshipRequest result = MHFriendManager.instance.createRequest(direction, contact,
                (String) DbColumn4MHFriendshipRequest.messageColumn.read(source),
                (String) DbColumn4MHFriendshipRequest.remarkColumn.read(source),
                DbColumn4MHFriendshipRequest.readColumn.readOrDefault(source, true),
                cal,
                new SundryUtil.IGenericCallback1<MHFriendshipRequest>() {
                    @Override
                    public void onResult(MHFriendshipRequest request) {
                        // Runs inside createRequest before the Added event, so saveRequest skips
                        // this request while readInto copies the remaining columns onto it.
                        savedRequests.add(request);
                        columns.readInto(source, request);
                    }
                });
        // Once built, the request leaves savedRequests so its later changes are saved; with a null
        // result nothing was added and the removal does nothing.
        savedRequests.remove(result);
        return result;
    }

    /**
     * Requests being rebuilt from the database; saveRequest writes none of them.
     */
    private final HashSet<MHFriendshipRequest> savedRequests = new HashSet<MHFriendshipRequest>();

    /**
     * Inserts or updates by contact id, so one row stands for each contact. A new
     * request overwrites the earlier row for that contact.
     */
    private void saveRequest(MHFriendshipRequest request) {
        // Skips null and any request still being loaded.
        if (request != null && !savedRequests.contains(request)) {
            insertOrUpdate(TABLE_FRIENDSHIP_REQUEST,
                columns.toContentValues(request),
                Column.equalsCondition(
                    DbColumn4MHFriendshipRequest.contactIdColumn,
                    request.getContactId()
                )
            );
        }
    }

    // 数据库中以秒为单位保存，内存中使用毫秒
    public static void writeTimestamp(DbColumn4MHFriendshipRequest.DbColumn_timestamp timestampColumn, ContentValues contentValues, MHFriendshipRequest obj) {
        // Integer division drops the fraction: 1999 ms is stored as 1 second.
        timestampColumn.writeValue(contentValues, obj.getTimestamp().getTimeInMillis() / 1000);
    }

    public static void writeContactId(DbColumn4MHFriendshipRequest.DbColumn_contact_id contactIdColumn, ContentValues contentValues, MHFriendshipRequest obj) {
        contactIdColumn.writeValue(contentValues, obj.getContactId());
    }

    @Override
    protected void onCreate() {
        Column.ColumnHook contactIdHook = new Column.ColumnHook(DbColumn4MHFriendshipRequest.contactIdColumn) {
            @Override
            public String applyHook(String tableCreateSql) {
                // Appends the cascading reference clause for the contact table's id column to the
                // create statement.
                return tableCreateSql + DbUtil.cascadeReferenceClause(ContactUtil.contactTableName(), ContactUtil.contactIdColumn());
            }
        };

        // A non-null result marks a table that already existed, and only then are legacy rows
        // migrated.
        List<String> existingColumns = columns.createTable(this, contactIdHook);
        if (existingColumns != null) {
            migrateLegacyRows(existingColumns);
        }
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    @Override
    protected void onReady() {
        super.onReady();

        // Columns are prepared only after the base class has finished its own ready step.
        columns.prepare(this);
    }

    // ---------- legacy version migration ---------- //

    private void migrateLegacyRows(List<String> existingColumns) {
        // Each cached legacy status updates the row with the same contact id: SEND when sent, else
        // RECV, plus its read and pending flags; rows with no cache entry keep their values. All
        // changes are flushed once at the end.
        if (!existingColumns.contains(DbColumn4MHFriendshipRequest.directionColumn.getName())) {
            // the old table has no direction column: fill the new columns from the old friendship status
            for (int i = 0; i < MHContactPersistence.friendshipStatusCache.size(); ++i) {
                long contactId = MHContactPersistence.friendshipStatusCache.keyAt(i);
                MHContactPersistence.PreRebuild2_FriendshipStatus status = MHContactPersistence.friendshipStatusCache.valueAt(i);

                Types.Direction direction = status.isSent() ? Types.Direction.SEND : Types.Direction.RECV;
                boolean read = status.isRead();
                boolean pending = status.isPending();
                ContentValues row = new ContentValues();

                DbColumn4MHFriendshipRequest.directionColumn.writeValue(row, direction.toString());
                DbColumn4MHFriendshipRequest.readColumn.writeValue(row, read);
                DbColumn4MHFriendshipRequest.pendingColumn.writeValue(row, pending);

                update(TABLE_FRIENDSHIP_REQUEST, row,
                    Column.equalsCondition(DbColumn4MHFriendshipRequest.contactIdColumn, contactId));
            }
            flush();
        }
    }

}
