/*
 * Tests the version bookkeeping of MHPersistence with a small module that counts its onCreate
 * calls and records the saved version passed to onUpgrade. One module object lives across logins
 * of two users, and the test checks that onCreate runs once per user database and that rows stay
 * with their user. Then two new modules of version 2 show that an upgrade from 1 runs once and a
 * second module of that version runs neither hook.
 */
package com.telvilix.mhsdk.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A persistence module's version is kept in each user's database: its table is created once per
 * user database (also for a module that outlives a login), is found again with its rows when the
 * user logs in again, and a module of a higher version upgrades it once.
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
            // The super constructor runs onCreate or onUpgrade for the logged-in user's database,
            // as the counts in the test show, before this constructor body ends.
            super("names_module", version);
        }

        @Override
        protected void onCreate() {
            created++;
            // IF NOT EXISTS keeps a repeated onCreate from failing if the table is already
            // present.
            execute("CREATE TABLE IF NOT EXISTS TBL_NAMES(name TEXT)");
        }

        @Override
        protected void onUpgrade(int versionSaved, int version) {
            upgradedFrom = versionSaved;
        }

        void put(String name) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // Keyed on the name, so putting "a" twice leaves one row; "a", "a", "b" gives a count
            // of 2.
            insertOrUpdate("TBL_NAMES", values, "name = ?", new String[]{name});
        }

        int count() {
            // Falls back to -1 if the count cannot be read, which would fail both count
            // assertions.
            return queryInt("TBL_NAMES", "count(*)", -1);
        }
    }

    @Test
    public void versionIsKeptPerUserDatabase() throws Exception {
        TestBackend.start();
        String first = TestBackend.newPhoneNumber();
        String second = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(first));
        // Created after the first login, so it opens that user's database: onCreate runs once.
        NamesModule module = new NamesModule(1);
        assertEquals(1, module.created);
        module.put("a");
        module.put("a");
        module.put("b");
        assertEquals(2, module.count());

        logout();
        assertEquals(0, TestBackend.login(second));
        // The same module object gets onCreate again for the second user's new database without
        // being built anew, so created becomes 2.
        assertEquals(2, module.created);
        // The second user's table is empty; the first user's rows are in the other database.
        assertEquals(0, module.count());

        logout();
        assertEquals(0, TestBackend.login(first));
        // Logging the first user in again does not run onCreate, since that database already has
        // the module's version, and its two rows are still there.
        assertEquals(2, module.created);
        assertEquals(2, module.count());
        // A higher version against a saved 1 calls onUpgrade with 1 and not onCreate.
        NamesModule upgraded = new NamesModule(2);
        assertEquals(0, upgraded.created);
        assertEquals(1, upgraded.upgradedFrom);
        NamesModule again = new NamesModule(2);
        // Version 2 is now saved, so a further module of version 2 runs neither hook and the sum
        // is 0.
        assertEquals(0, again.created + again.upgradedFrom);
        logout();
    }

    private static void logout() throws Exception {
        TestBackend.Result logout = new TestBackend.Result();
        MHCore.getInstance().getLoginService().logout(logout.simple());
        assertTrue(logout.await());
    }
}
