/*
 * Opens the contact picker, watches the friend manager for a friend being added, and adds a friend
 * through the inherited friend helper. Once the add is reported, it closes the picker and lets
 * queued backend work run before it removes the watcher. The test has no assertion after the
 * close, so it passes as long as the picker's leftover work does not fail.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.dormetra.ui.activity.ContactSelectActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHFriendManager;
import com.telvilix.mhsdk.contact.MHWatch4FriendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** A contact list closed right after a friend is added: its pending reload goes with it (J7, J12). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class ContactListClosingTest extends LoggedInScreens {

    @Test
    public void pickerClosedRightAfterAFriendIsAdded() throws Exception {
        // setup() takes the picker through create, start and resume, so it is showing when the
        // friend is added.
        ActivityController<ContactSelectActivity> pick = Robolectric.buildActivity(ContactSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactSelectActivity.class)).setup();
        AtomicBoolean added = new AtomicBoolean();
        MHFriendManager friends = MHCore.getInstance().getContactService().getFriendManager();
        MHWatch4FriendManager.FriendManagerWatcher watcher = new MHWatch4FriendManager.SimpleFriendManagerWatcher() {
            @Override
            public void onFriendAdded(MHFriendManager friendManager, MHWatch4FriendManager.FriendSet.Added event) {
                added.set(true);
            }
        };
        friends.addFriendManagerWatcher(watcher);
        friend("008613800000016", "Cai");
        // Waiting on the watcher's flag makes the picker close only after the add has been
        // reported, which is the moment under test.
        assertTrue(TestBackend.waitFor(added::get));
        pick.pause().stop().destroy();
        // settle runs whatever the add queued, so any failure from the destroyed picker comes up
        // inside this test.
        TestBackend.settle();
        // Removed so the watcher does not stay on the friend manager that MHCore hands out after
        // this test.
        friends.removeWatcher(watcher);
    }
}
