/*
 * Creates an empty group as one account, turns sharing on and checks that the share screen prints
 * the group's share id. It then logs in as a second account and joins by that id through
 * DiscoverFragment.joinGroup, expecting the group's chat to be the last screen reached. The
 * created group comes out of the SDK callback through an AtomicReference that waitFor polls. The
 * share id is read only after setShareEnabled has reported success.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupShareIdActivity;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.group.MHGroup;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A shared group's share screen shows its share id; another account that joins by it (as the
 * group's QR code does, DiscoverFragment.joinGroup) gets the group's chat opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class GroupShareJoinTest {

    @Test
    public void sharedGroupIsJoinedByItsShareId() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000011");
        program.follow();
        final AtomicReference<MHIGroup> created = new AtomicReference<>();
        // The group is created with no members, so the second account is not already in it when it
        // joins by the share id.
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", false, false, new ArrayList<>(),
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup g) {
                        created.set(g);
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                    }
                });
        // onFailure leaves the reference null, so a failed creation shows up here as a waitFor
        // timeout.
        assertTrue(TestBackend.waitFor(() -> created.get() != null));
        // GroupManageActivity's share switch.
        TestBackend.Result share = new TestBackend.Result();
        // This is the call GroupManageActivity's share switch makes. await returns the callback's
        // outcome, and it is asserted before the share id is read.
        MHCore.getInstance().getGroupService().setShareEnabled(created.get(), true, share.simple());
        assertTrue(share.await());
        // The cast to MHGroup gives access to getShareId, read once sharing has been turned on.
        String shareId = ((MHGroup) created.get()).getShareId();
        // setup runs the activity through create, start and resume, so the id text is set before
        // it is read.
        GroupShareIdActivity shown = Robolectric.buildActivity(GroupShareIdActivity.class,
                new Intent().putExtra("groupid", created.get().getId())).setup().get();
        // The label 会议群号： is followed directly by the share id.
        assertEquals("会议群号：" + shareId, ((TextView) shown.findViewById(R.id.tv_group_share_id)).getText().toString());

        // Logging out and back in goes through the login screen. follow after each step keeps
        // program.current on the screen that logIn needs.
        PhoneCallApplication.logout();
        program.follow();
        StartLogin.logIn(program.current, Program.server, "13800000012");
        program.follow();
        // The share id is passed straight to joinGroup, as a scanned group code would pass it. The
        // following follow tracks the chat screen that joinGroup opens.
        DiscoverFragment.joinGroup(program.current, new ProgressHandler(program.current, null), shareId);
        program.follow();
        assertEquals("SessionActivity", program.reached.get(program.reached.size() - 1));
    }
}
