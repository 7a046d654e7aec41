/*
 * Drives MHGroupService end to end against the stub server and the app's group screen. The first
 * test logs in a fresh number and creates a group with Bea. It renames the group, sets my alias,
 * adds Cai and removes Bea, checking both the server and the local MHIGroup. It then logs out, has
 * the server add a group owned by Bea, logs in again, and waits until both groups are back with
 * the same name, members and alias. Under Robolectric it renames the group through
 * GroupInfoActivity, then quits one group as owner and one as member. The second test checks
 * loadGroupSchedules. Every asynchronous step is awaited through TestBackend.Result.await or
 * TestBackend.waitFor before its assertions run.
 */
package com.telvilix.mhsdk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupInfoActivity;

import cn.com.dormetra.stub.server.StubServer;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A group created, renamed, given my alias, a member and losing one through MHGroupService is right
 * in the service, on the server, and after logging out and in again (groups reloaded from the database
 * and the server's list); its owner renames and dismisses it from its info screen, a member quits
 * another, and both leave the group list; the groups' reserved meetings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupLifecycleTest {
    /**
     * The backend and SDK, and the SIP service the app starts at launch (SplashActivity); logging
     * out hangs up its calls.
     */
    @Before
    public void startApp() throws Exception {
        TestBackend.start();
        // LinphoneService is set up only when it is not yet ready, so a second test in the same
        // process does not set it up twice.
        if (!LinphoneService.isReady()) {
            Robolectric.setupService(LinphoneService.class);
        }
    }

    /**
     * Linear search of the saved groups by id that returns null when the id is absent. The tests
     * wait on both outcomes: non-null for a group arriving, null for a group that has gone.
     */
    private static MHIGroup find(String id) {
        for (MHIGroup g : MHCore.getInstance().getGroupService().getSavedGroups()) {
            if (g.getId().equals(id)) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void createRenameAddRemoveAndReload() throws Exception {
        final StubServer server = TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        final long me = server.userId(phone);
        final long b = server.addUser(TestBackend.newPhoneNumber(), "Bea");
        final long c = server.addUser(TestBackend.newPhoneNumber(), "Cai");
        // Waits for my push connection before any group call, because the group only reaches the
        // saved list through a server push.
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(me) > 0));
        MHIGroupService groups = MHCore.getInstance().getGroupService();
        final MHIContact contactB = MHCore.getInstance().getContactService().findContact(b);
        final MHIContact contactC = MHCore.getInstance().getContactService().findContact(c);

        // One-element array, so the anonymous callback can hand the created group back to the test
        // thread.
        final MHIGroup[] created = new MHIGroup[1];
        final TestBackend.Result create = new TestBackend.Result();
        // Bea is the only starting member besides me; this matches the server later listing me and
        // Cai once Cai is added and Bea removed.
        groups.createGroupWithMembers("Team", false, false, new ArrayList<>(Collections.singletonList(contactB)),
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup group) {
                        created[0] = group;
                        // Adapts the typed callback to the Result's simple callback, so that await
                        // and code work as they do for the other calls.
                        create.simple().onSuccess(null);
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                        create.simple().onFailure(code, null);
                    }
                });
        assertTrue(create.await());
        assertEquals(0, create.code);
        final String id = created[0].getId();
        // The success callback comes before the push, so the group is searched for by polling
        // rather than right after await.
        assertTrue("saved after the push", TestBackend.waitFor(() -> find(id) != null));

        TestBackend.Result rename = new TestBackend.Result();
        groups.renameGroup(created[0], "Renamed", rename.simple());
        assertTrue(rename.await());
        assertEquals(0, rename.code);
        // The name is checked on the server at once, while the local object is only checked later
        // by waiting, because it is updated asynchronously.
        assertEquals("Renamed", server.groupName(id));
        // My alias in the group (GroupInfoActivity's nickname row).
        final MHIContact self = MHCore.getInstance().getContactService().findContact(me);
        TestBackend.Result alias = new TestBackend.Result();
        // Sets my own note in the group to "Boss"; after the relogin it must come back as my
        // member nickname.
        groups.setMemberNote(created[0], self, "Boss", alias.simple());
        assertTrue(alias.await());
        assertEquals(0, alias.code);

        TestBackend.Result add = new TestBackend.Result();
        groups.addMembers(created[0], new HashSet<>(Collections.singleton(contactC)), add.simple());
        assertTrue(add.await());
        assertEquals(0, add.code);
        TestBackend.Result remove = new TestBackend.Result();
        groups.removeMember(created[0], contactB, remove.simple());
        assertTrue(remove.await());
        assertEquals(0, remove.code);

        // Compares lists, so order counts: me first, then the added Cai, and Bea no longer
        // present.
        assertEquals(Arrays.asList(me, c), server.groupMembers(id));
        assertTrue(TestBackend.waitFor(() -> "Renamed".equals(created[0].getName())
                && created[0].hasMemberId(c) && !created[0].hasMemberId(b)));

        TestBackend.Result out = new TestBackend.Result();
        MHCore.getInstance().getLoginService().logout(out.simple());
        assertTrue(out.await());
        // Logging out empties the saved group list. The test waits for that, so the later find
        // calls cannot see a copy from before the logout.
        assertTrue(TestBackend.waitFor(() -> find(id) == null));
        // Added while logged out, so this group was never stored locally and can only come back
        // from the server's list at login.
        final String beas = server.addGroup(b, "Bea's", Collections.singletonList(me));
        assertEquals(0, TestBackend.login(phone));
        assertTrue("reloaded", TestBackend.waitFor(() -> find(id) != null && find(beas) != null));
        final MHIGroup again = find(id);
        assertNotNull(again);
        // The stored copy may come first; the server's member list follows it.
        assertTrue(TestBackend.waitFor(() -> "Renamed".equals(again.getName())
                && again.hasMemberId(me) && again.hasMemberId(c) && !again.hasMemberId(b)));
        // The members reloaded, as GroupInfoActivity's 全部成员 reloads them.
        TestBackend.Result members = new TestBackend.Result();
        // Reloads the members with true, as the info screen does. The alias is checked by waiting
        // after the await, because the nickname may be applied after the callback.
        groups.refreshGroupDetail(again, true, members.simple());
        assertTrue(members.await());
        assertTrue(TestBackend.waitFor(() -> "Boss".equals(
                again.getMemberNickname(MHCore.getInstance().getContactService().findContact(me)))));

        // The owner renames the group on its info screen: the name shows, no progress dialog stays.
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("group", id)).setup().get();
        TestBackend.tap(info.findViewById(R.id.layout_group_name));
        // The rename tap opens an AlertDialog whose custom view is an EditText; Shadow.extract
        // reaches that view so the new name can be typed.
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ShadowAlertDialog) Shadow.extract(naming)).getView()).setText("Again");
        TestBackend.tap(naming.getButton(DialogInterface.BUTTON_POSITIVE));
        TextView name = (TextView) info.findViewById(R.id.layout_group_name).findViewById(R.id.tv_name);
        assertTrue(TestBackend.waitFor(() -> "Again".equals(name.getText().toString())));
        // Lets queued work finish, so the latest dialog, the progress dialog here, has had its
        // chance to be dismissed before the check.
        TestBackend.settle();
        assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Again", server.groupName(id));

        // The owner's 解散群 and a member's 退出群 on the info screen: the group leaves the group list.
        TestBackend.tap(info.findViewById(R.id.btn_quit));
        // Confirms the dialog the quit button opened. As owner this dismisses the group, so the
        // server loses its name as well.
        TestBackend.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TestBackend.waitFor(() -> server.groupName(id) == null && find(id) == null));
        // Bea owns this group, so the same button quits it instead: the server keeps the group but
        // drops me from its members.
        Activity member = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("group", beas)).setup().get();
        TestBackend.tap(member.findViewById(R.id.btn_quit));
        TestBackend.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TestBackend.waitFor(() -> !server.groupMembers(beas).contains(me) && find(beas) == null));
    }

    /** The reservation list (GroupReservationListActivity) shows each group's reserved meeting. */
    @Test
    public void reservedMeetingsOfTheGroups() throws Exception {
        StubServer server = TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        long me = server.addUser(phone, "Me");
        String a = server.addGroup(me, "A", new ArrayList<Long>());
        String b = server.addGroup(me, "B", new ArrayList<Long>());
        // One hour ahead in milliseconds; B's meeting is set one minute (60,000 ms) later.
        long hour = System.currentTimeMillis() + 3_600_000;
        String atA = server.addSchedule(a, hour);
        String atB = server.addSchedule(b, hour + 60_000);
        assertEquals(0, TestBackend.login(phone));
        assertTrue(TestBackend.waitFor(() -> find(a) != null && find(b) != null));

        final List<GroupScheduleBean> got = new ArrayList<>();
        // Groups are passed B then A. The test expects B's meeting first although A's is the
        // earlier one, so the order does not follow ascending meeting time.
        MHCore.getInstance().getGroupService().loadGroupSchedules(Arrays.asList(find(b), find(a)), got::addAll);
        assertTrue(TestBackend.waitFor(() -> got.size() == 2));
        assertEquals(atB, got.get(0).schid);
        assertEquals(atA, got.get(1).schid);
        // meetingTime is in seconds. For example, if hour were 1,700,003,600,123 ms, the expected
        // value would be 1,700,003,600, with integer division dropping the milliseconds.
        assertEquals(hour / 1000, got.get(1).meetingTime);
    }
}
