package com.telvilix.mhsdk.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;

/**
 * A persistence module's version is kept in each user's database: its table is created once per
 * user database (also for a module that outlives a login), is found again with its rows when the
 * user logs in again, and a module of a higher version upgrades it once. A database of an older
 * version is upgraded when its user logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleVersionTest {

    /** A module as the SDK's own ones are made (MHContactPersistence, MHSessionPersistence, ...). */
    static class NamesModule extends MHPersistence {
        // No initializers: the hooks run inside the super constructor.
        int created;
        int upgradedFrom;

        NamesModule(int version) {
            super("names_module", version);
        }

        @Override
        protected void onCreate() {
            created++;
            execute("CREATE TABLE IF NOT EXISTS TBL_NAMES(name TEXT)");
        }

        @Override
        protected void onUpgrade(int versionSaved, int version) {
            upgradedFrom = versionSaved;
        }

        void put(String name) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            insertOrUpdate("TBL_NAMES", values, "name = ?", new String[]{name});
        }

        int count() {
            return queryInt("TBL_NAMES", "count(*)", -1);
        }
    }

    @Test
    public void versionIsKeptPerUserDatabase() throws Exception {
        TestBackend.start();
        String first = TestBackend.newPhoneNumber();
        String second = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(first));
        NamesModule module = new NamesModule(1);
        assertEquals(1, module.created);
        module.put("a");
        module.put("a");
        module.put("b");
        assertEquals(2, module.count());

        logout();
        assertEquals(0, TestBackend.login(second));
        assertEquals(2, module.created);
        assertEquals(0, module.count());

        logout();
        assertEquals(0, TestBackend.login(first));
        assertEquals(2, module.created);
        assertEquals(2, module.count());
        NamesModule upgraded = new NamesModule(2);
        assertEquals(0, upgraded.created);
        assertEquals(1, upgraded.upgradedFrom);
        NamesModule again = new NamesModule(2);
        assertEquals(0, again.created + again.upgradedFrom);
        logout();
    }

    /**
     * A version-14 database under the older name is renamed and upgraded at the login: the tables
     * that step 14 rebuilds keep their rows, and no reference is left on a rebuilt table's temp name.
     */
    @Test
    public void oldDatabaseIsUpgradedWithItsRows() throws Exception {
        TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        Method oldName = DB.class.getDeclaredMethod("formatDbFileName", String.class);
        oldName.setAccessible(true);
        File file = MHAppRuntimeInfo.getApplication().getDatabasePath((String) oldName.invoke(null, phone));
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TBL_CONTACT(id INTEGER primary key)");
        old.execSQL("CREATE TABLE TBL_GROUP(id TEXT primary key)");
        old.execSQL("CREATE TABLE TBL_SESSION(id INTEGER primary key)");
        old.execSQL("CREATE TABLE TBL_CHAT_LOG(id INTEGER primary key, session_id INTEGER REFERENCES TBL_SESSION(id))");
        old.execSQL("CREATE TABLE TBL_GROUP_INVITE_APPLICATION(id INTEGER primary key, "
                + "chatlog_id INTEGER REFERENCES TBL_CHAT_LOG(id))");
        old.execSQL("INSERT INTO TBL_CHAT_LOG(id) VALUES (7)");
        old.setVersion(14);
        old.close();

        assertEquals(0, TestBackend.login(phone));
        SQLiteDatabase db = MHPersistenceManager.getDb().getReadableDatabase();
        assertEquals(26, db.getVersion());
        assertEquals(7, DatabaseUtils.longForQuery(db, "SELECT max(id) FROM TBL_CHAT_LOG", null));
        assertEquals(0, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE instr(sql, '__temp') > 0", null));
        logout();
    }

    private static void logout() throws Exception {
        TestBackend.Result logout = new TestBackend.Result();
        MHCore.getInstance().getLoginService().logout(logout.simple());
        assertTrue(logout.await());
    }
}
