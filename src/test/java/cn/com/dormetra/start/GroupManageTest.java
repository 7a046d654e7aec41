package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupManageActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** The owner's management screen of a realname group opens its pending-members and transfer entries (J14). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class GroupManageTest extends LoggedInScreens {

    @Test
    public void managementOpensItsEntries() throws Exception {
        final MHIGroup[] group = new MHIGroup[1];
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", true, false,
                new ArrayList<>(Collections.singletonList(peer)), new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup g) {
                        group[0] = g;
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                    }
                });
        assertTrue(TestBackend.waitFor(() -> group[0] != null));
        Activity manage = open(GroupManageActivity.class, new Intent().putExtra("groupid", group[0].getId()));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_pending_members).getVisibility());
        assertEquals("GroupPendingMembersActivity", clickAndFollow(manage, R.id.layout_pending_members));
        assertEquals("PickContactActivity", clickAndFollow(manage, R.id.layout_transfer_owner));
    }
}
