/*
 * Stores realname group applications in one SQLite table through MHPersistence, one row per
 * application keyed on its id. The constructor registers two watchers on MHGroupFactory.instance:
 * one saves an application when the group reports it added, the other saves it on every event the
 * application itself raises. Each save is an insert-or-update of the full row built by
 * toContentValues. onReady seeds maxId from the table, and nextId hands out ids above it to
 * applications built without a positive id. loadByGroupId reads rows back and rebuilds
 * applications, then restores their stored time, comment and status.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RealnameGroupApplicationPersistence extends MHPersistence {
	/**
	 * Created when the class loads, so the watchers are registered at that point; checkVersion
	 * only returns this one instance.
	 */
	private static RealnameGroupApplicationPersistence instance = new RealnameGroupApplicationPersistence();
	/**
	 * Highest id handed out so far, seeded from max(id) in onReady and raised by each nextId call.
	 */
	private int maxId;

	static RealnameGroupApplicationPersistence checkVersion() {
		return instance;
	}

	private RealnameGroupApplicationPersistence() {
		super("realname_group_application", 1);
		MHGroupFactory.instance.watch(groupWatcher, MHThreadModeEnum.POSTING, 0L);
		MHGroupFactory.instance.addWatcher(applicationWatcher, MHThreadModeEnum.POSTING, 0L);
	}

	/**
	 * Pre-increment: with maxId 7, the call returns 8 and leaves maxId at 8, so the next call
	 * returns 9.
	 */
	int nextId() {
		return ++maxId;
	}

    Set<RealnameGroupApplication> loadByGroupId(String groupId) {

        Set<RealnameGroupApplication> ret = new HashSet<>();
        // An empty or null group id gives back an empty set, not null, so callers can iterate the
        // result directly.
        if (StringUtil.isEmpty(groupId)) {
            MxLog.warn("invalid id, return null", groupId);
            return ret;
        }

        // Only rows whose group_id column equals groupId are read; the group_id index created in
        // createTable serves this filter.
        Cursor cursor = query("TBL_GROUP_INVITE_APPLICATION", null, "group_id = ?", new String[]{groupId}, null, null, null, null);
		try {
			if (cursor == null) {
				MxLog.warn("invalid cursor, return null", groupId);
				return ret;
			}

			while (cursor.moveToNext()) {
				// A row without an id reads -1, which is not positive, so the constructor takes a
				// fresh id from nextId instead.
				int id = DbUtil.getInt(cursor, "id", -1);
				long inviterId = DbUtil.getLong(cursor, "inviter", -1);
				String invitees = DbUtil.getString(cursor, "invitees");
				// This constructor looks up the group and inviter and parses the stored invitee
				// string, e.g. "12;34A;" gives contact 12 as a normal invitee and contact 34 as an
				// attacher.
				RealnameGroupApplication application = new RealnameGroupApplication(id, groupId, inviterId, invitees);
				// These run after construction because the constructor sets the current time, an
				// empty comment and a status from the inviter; the stored values replace them. A
				// null comment becomes "" in setComment, and a missing status reads 0.
				application.setTime(DbUtil.getCalendar(cursor, "timestamp", null));
				application.setComment(DbUtil.getString(cursor, "comment"));
				application.setStatus(DbUtil.getInt(cursor, "status", 0));
				ret.add(application);
			}
		} finally {
			// Closed in finally so the cursor is released even when rebuilding a row throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Saving is an insert-or-update keyed on id, so a row missing for this id is inserted.
	 */
	private void save(RealnameGroupApplication application) {
		if (application != null) {
			// The id is written into the values and also used as the match key, so the row found
			// by "id = ?" keeps the same id.
			insertOrUpdate("TBL_GROUP_INVITE_APPLICATION", toContentValues(application, true), "id = ?", new String[]{
					String.valueOf(application.getId()),
			});
		}
	}

	@Override
	protected void onCreate() {
		createTable();
	}

	@Override
	protected void onReady() {
		// Falls back to 1 for the max(id) query, so nextId then returns a value above it.
		maxId = queryInt("TBL_GROUP_INVITE_APPLICATION", "max(id)", 1);
	}

	@Override
	protected void onUpgrade(int from, int to) {

	}

	private void createTable() {
		List<String> columns = getColumnNames("TBL_GROUP_INVITE_APPLICATION");
		if (columns == null) {
			String groupTable = GroupUtil.getTableName();
			String groupColumn = GroupUtil.getKeyColumn();
			String contactTable = ContactUtil.contactTableName();
			String contactColumn = ContactUtil.contactIdColumn();
			// The table is created only when getColumnNames returns null; group_id and inviter
			// carry reference clauses to the group and contact tables built by
			// DbUtil.cascadeReferenceClause.
			execute("CREATE TABLE " + "TBL_GROUP_INVITE_APPLICATION" + "("
					+ "id INTEGER primary key, "
					+ "group_id TEXT"
					+ DbUtil.cascadeReferenceClause(groupTable, groupColumn) + ", "
					+ "inviter INTEGER"
					+ DbUtil.cascadeReferenceClause(contactTable, contactColumn) + ", "
					+ "invitees TEXT, "
					+ "timestamp INTEGER, "
					+ "comment TEXT, "
					+ "status INTEGER" + ");");
		} else {
			migrateTable(columns);
		}
		// Both indexes are set on the create path and on the migrate path, and are non-unique
		// since many applications can share a group or an inviter.
		setIndexed("TBL_GROUP_INVITE_APPLICATION", "group_id", false);
		setIndexed("TBL_GROUP_INVITE_APPLICATION", "inviter", false);
	}

	private void migrateTable(List<String> columns) {

	}

	private ContentValues toContentValues(RealnameGroupApplication application, boolean withid) {
		ContentValues cv = new ContentValues();
		if (withid) {
			cv.put("id", application.getId());
		}
		cv.put("group_id", application.getGroupId());
		// An application without an inviter is stored with inviter -1.
		cv.put("inviter", application.getInviterId());
		cv.put("invitees", application.encodeInvitees());
		// Stored in whole seconds, so milliseconds are dropped: 12,345,678 ms is stored as 12,345.
		cv.put("timestamp", application.getTime().getTimeInMillis() / 1000);
		cv.put("comment", application.getComment());
		cv.put("status", application.getStatus());
		return cv;
	}

	private final MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
		@Override
		public void onRealnameApplicationAdded(MHIGroup group, MHWatch4Group.RealnameGroupApplications.Added event) {
			// A newly added application is written as soon as the added event arrives.
			RealnameGroupApplicationPersistence.this.save(event.item);
		}

		@Override
		public void onRealnameApplicationRemoved(MHIGroup group, MHWatch4Group.RealnameGroupApplications.Removed event) {

		}
	};

	private final MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher applicationWatcher = new MHWatch4RealnameGroupApplication.SimpleRealnameGroupApplicationWatcher() {
		@Override
		public boolean filterEvent(RealnameGroupApplication application, final WatchEvent event) {
			// Every event for an application, whatever its type, rewrites that application's whole
			// row.
			RealnameGroupApplicationPersistence.this.save(application);
			return true;
		}
	};
}
