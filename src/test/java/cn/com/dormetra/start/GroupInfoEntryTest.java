/*
 * Walks one account from splash to the group management screen. It logs in, gets Bea added as a
 * friend on the server, creates a group with Bea through the group service, then taps the group's
 * session row, the action-bar more item and the owner's manage row. Program keeps the current
 * activity and the list of screen names reached. follow() is called after every step that opens a
 * screen, so program.current is the new screen before anything is looked up on it.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.activity.GroupManageActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * J13/J14: a group's session screen leads to the group's info screen (its action-bar item), and
 * the owner's manage row there to GroupManageActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class GroupInfoEntryTest {

    @Test
    public void aGroupSessionOpensTheGroupsInfoAndItsManagement() throws Exception {
        Program program = new Program(false).start();
        StubServer server = Program.server;
        StartLogin.logIn(program.current, server, "13800000051");
        program.follow();
        // Bea is added on the server and sends a friend request to the logged-in account, so the
        // contact service gets Bea as a contact without any screen being used.
        long bea = server.addUser("008613800000052", "Bea");
        server.requestFriend(bea, server.userId("008613800000051"), "");
        MHIContact[] friend = new MHIContact[1];
        // waitFor polls until findContact returns Bea. The one-element array lets the lambda pass
        // the found contact out to the group creation below.
        assertTrue(TestBackend.waitFor(() -> (friend[0] = MHCore.getInstance().getContactService().findContact(bea)) != null));
        // As GroupCreatingActivity creates a group with the friends picked.
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", false, false,
                new ArrayList<>(Collections.singletonList(friend[0])), new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup created) {
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                    }
                });
        // The predicate sees the session list's items, so the check by type and isGroup picks out
        // a group session among the other rows.
        program.tapSessionRow(item -> item instanceof MHISession && ((MHISession) item).isGroup());
        program.follow();

        // The more item must be visible in the session screen's options menu before it is clicked
        // through the shadow.
        assertTrue(shadowOf(program.current).getOptionsMenu().findItem(R.id.action_more).isVisible());
        assertTrue(shadowOf(program.current).clickMenuItem(R.id.action_more));
        program.follow();
        // reached holds every activity's simple name in the order followed, so this one assertion
        // checks the whole path from splash to the group's info screen.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity", "SessionActivity",
                "GroupInfoActivity"), program.reached);
        // The manage row is only checked by the intent it starts: getNextStartedActivity reads
        // that intent without following it, so GroupManageActivity is never built here.
        TestBackend.tap(program.current.findViewById(R.id.layout_group_manage));
        assertEquals(GroupManageActivity.class.getName(),
                shadowOf(program.current).getNextStartedActivity().getComponent().getClassName());
    }
}
