package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupManageActivity;

import com.telvilix.mhsdk.group.MHIGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The owner's management screen of a realname group opens its pending-members and transfer entries (J14). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class GroupManageTest extends LoggedInScreens {

    @Test
    public void managementOpensItsEntries() throws Exception {
        MHIGroup group = createGroup(true, false);
        Activity manage = open(GroupManageActivity.class, new Intent().putExtra("groupid", group.getId()));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_pending_members).getVisibility());
        assertEquals("GroupPendingMembersActivity", clickAndFollow(manage, R.id.layout_pending_members));
        assertEquals("PickContactActivity", clickAndFollow(manage, R.id.layout_transfer_owner));
    }
}
