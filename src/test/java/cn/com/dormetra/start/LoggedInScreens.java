/*
 * Base class for screen tests. Before each test it starts a program, logs in one number so the
 * main screen is current, and makes a second account a mutual friend. Subclasses then use open to
 * push a screen built from an intent, pick to drive a contact picker, createGroup to get a group
 * with the peer, and clickAndFollow to learn where a tap leads. Every helper reads or sets the
 * shared program's current screen, so the order in which they are called decides which screen they
 * act on.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A program started and logged in to its main screen, with a second account as a friend; the
 * tests open a screen with the extras its callers give it and follow what its entries start.
 */
abstract class LoggedInScreens {
    /**
     * The running program; its current field is the screen the helpers act on.
     */
    Program program;
    /**
     * The friend made in logIn, and the only other member of the group that createGroup makes.
     */
    MHIContact peer;

    @Before
    public void logIn() throws Exception {
        program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000005");
        program.follow();
        peer = friend("008613800000015", "Bea");
    }

    /** A new user who becomes the user's friend: it asks and the user asks back. */
    static MHIContact friend(String phone, String name) throws Exception {
        // addUser returns the new user's id, which the contact service resolves to the contact
        // that is returned.
        MHIContact contact = MHCore.getInstance().getContactService().findContact(Program.server.addUser(phone, name));
        // Requests go both ways, from the new user to the logged-in one and back. waitFor then
        // polls until the contact reports the friendship, and the assertion fails if it never
        // does.
        Program.server.requestFriend(contact.getId(), Program.server.userId("008613800000005"), "");
        Program.server.requestFriend(Program.server.userId("008613800000005"), contact.getId(), "");
        assertTrue(TestBackend.waitFor(() -> contact.isFriendOf(false)));
        return contact;
    }

    /** Ticks the contacts in a contact picker's friend list once they are listed, and taps OK. */
    static void pick(Activity picker, MHIContact... contacts) throws Exception {
        ListView friends = (ListView) picker.findViewById(R.id.list_contact);
        for (MHIContact contact : contacts) {
            // A one-element array, so the lambda can write the found row back. Once waitFor
            // succeeds it holds the contact's position in the list.
            int[] row = new int[1];
            assertTrue(TestBackend.waitFor(() -> {
                // The list may fill in later, so the whole scan is retried until the contact's row
                // appears. Items are compared by identity, not equals.
                for (row[0] = 0; row[0] < friends.getCount(); row[0]++) {
                    if (friends.getItemAtPosition(row[0]) == contact) {
                        return true;
                    }
                }
                return false;
            }));
            // The row's view is built from the adapter, so the click goes through the list's item
            // handling with both position and id set to the row.
            friends.performItemClick(friends.getAdapter().getView(row[0], null, friends), row[0], row[0]);
        }
        // OK is tapped only after every contact has been ticked.
        TestBackend.tap(picker.findViewById(R.id.btn_select_ok));
    }

    /** A group "Team" of this user and the peer, created as GroupCreatingActivity creates it. */
    MHIGroup createGroup(boolean isAutoAdd, boolean allowInvite) throws Exception {
        // A one-element array holds the callback's result. onFailure leaves it null, so the
        // waitFor below times out and the assertion fails.
        final MHIGroup[] group = new MHIGroup[1];
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", isAutoAdd, allowInvite,
                new ArrayList<>(Collections.singletonList(peer)), new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup g) {
                        group[0] = g;
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                    }
                });
        // Creation reports back through the callback, so the test polls until the group is set.
        assertTrue(TestBackend.waitFor(() -> group[0] != null));
        return group[0];
    }

    Activity open(Class<? extends Activity> cls, Intent intent) throws Exception {
        // The intent's class is set to cls here, so callers can pass a bare intent that carries
        // only extras. setup runs the activity up to resumed, and program.show then makes it
        // current.
        program.show(Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get());
        return program.current;
    }

    /** Clicks a view of the screen and returns the name of the screen that is current afterwards. */
    String clickAndFollow(Activity screen, int id) throws Exception {
        // The screen is made current first, so follow starts from it rather than from whatever
        // screen was current before.
        program.current = screen;
        TestBackend.tap(screen.findViewById(id));
        program.follow();
        return program.current.getClass().getSimpleName();
    }
}
