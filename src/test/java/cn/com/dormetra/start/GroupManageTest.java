/*
 * Plays a realname group's management across four accounts by logging out and back in on one app.
 * The owner opens the pending-members and transfer entries, a member asks to add Cai, the owner
 * approves from the group chat, Cai accepts from the chat with the owner, and the owner invites
 * Dee with the + tile in the member grid. LoggedInScreens supplies program, open, clickAndFollow,
 * createGroup, friend and pick. The helpers here read whatever screen program.current holds, so
 * each one runs after the step that opened that screen.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupInfoActivity;
import cn.com.dormetra.ui.activity.GroupManageActivity;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The owner's management screen of a realname group opens its pending-members and transfer
 * entries; a member's application is approved by the owner, the invitee joins and the applicant
 * is no longer pending, and stays in the owner's grid meanwhile; the owner's own + in the team
 * invites the friend picked, who joins (J14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class GroupManageTest extends LoggedInScreens {

    @Test
    public void managementOpensItsEntriesAndAnApplicationIsApproved() throws Exception {
        // Only the group's id is kept. Each screen is opened with it under the extra key that
        // screen reads: groupid for the manage screen, group for the info screen.
        String id = createGroup(true, false).getId();
        Activity manage = open(GroupManageActivity.class, new Intent().putExtra("groupid", id));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_pending_members).getVisibility());
        // clickAndFollow returns the simple name of the screen it reached. Both entries are
        // clicked on the same manage activity without going back to it first.
        assertEquals("GroupPendingMembersActivity", clickAndFollow(manage, R.id.layout_pending_members));
        assertEquals("PickContactActivity", clickAndFollow(manage, R.id.layout_transfer_owner));

        // A member asks for Cai to join; the owner finds it among the pending members and approves
        // it from the application in the group's chat; Cai accepts in the chat with the owner.
        long owner = Program.server.userId("008613800000005");
        // Cai exists only as a server user at this point. The member logged in next asks for Cai
        // to be added, and that request is what the owner later approves.
        long cai = Program.server.addUser("008613800000025", "Cai");
        switchTo("13800000015");
        MHIGroup asMember = GroupUtil.getGroupById(id);
        // Waits until the member's copy of the group reports realname before addMembers is called
        // on it.
        assertTrue(TestBackend.waitFor(asMember::isRealnameGroup));
        // As GroupAddingMemberActivity adds the contacts picked.
        TestBackend.Result apply = new TestBackend.Result();
        // The request is built the way GroupAddingMemberActivity builds it: a mutable set holding
        // the one contact found for Cai's id.
        MHCore.getInstance().getGroupService().addMembers(asMember,
                new HashSet<>(Collections.singleton(MHCore.getInstance().getContactService().findContact(cai))), apply.simple());
        // await returns the callback's outcome. Asserting it makes sure the request has finished
        // before the owner counts the pending list.
        assertTrue(apply.await());

        switchTo("13800000005");
        manage = open(GroupManageActivity.class, new Intent().putExtra("groupid", id));
        assertEquals("GroupPendingMembersActivity", clickAndFollow(manage, R.id.layout_pending_members));
        // One row in the pending list, coming from the member's request for Cai.
        assertEquals(1, ((ListView) program.current.findViewById(R.id.lv_simple_list)).getCount());
        // While Bea's application waits, 全体成员 fetches the members; the owner's grid still shows Bea.
        Activity info = open(GroupInfoActivity.class, new Intent().putExtra("group", id));
        // The 全体成员 entry is opened while the application is still waiting, so the grid read next
        // reflects the member fetch it made.
        assertEquals("GroupContactsActivity", clickAndFollow(info, R.id.layout_all_members));
        // gridNames reopens the info screen. The owner is listed by the default name User plus
        // phone, Bea is listed, and Cai is absent while only requested.
        assertEquals(Arrays.asList("User 13800000005", "Bea"), gridNames(id));
        MHISession groupChat = MHCore.getInstance().getSessionService().getSession(GroupUtil.getGroupById(id));
        // tapChatRow opens the group's chat and taps the row with this title. The invite
        // application screen it lands on holds the invitee list that inviteeRow reads.
        assertEquals("GroupInviteApplicationActivity", tapChatRow(groupChat, "申请邀请新成员加入实名团队"));
        TestBackend.tap(inviteeRow("Cai").findViewById(R.id.btn_member_approve));
        // Once the backend has answered, Cai's row reads 已通过 without its 通过, also when reopened.
        assertTrue("Cai's row reads 已通过 without 通过", TestBackend.waitFor(() -> approvedRow("Cai")));
        // Reopening through the chat row builds the screen fresh, so the approved state must also
        // show on a new screen and not only on the row that was tapped.
        assertEquals("GroupInviteApplicationActivity", tapChatRow(groupChat, "申请邀请新成员加入实名团队"));
        assertTrue(approvedRow("Cai"));

        // The owner's id was taken before switching, so Cai can look the owner up as a contact and
        // open their one-to-one chat.
        switchTo("13800000025");
        MHIContact ownerContact = MHCore.getInstance().getContactService().findContact(owner);
        assertEquals("GroupApplicationActivity", tapChatRow(MHCore.getInstance().getSessionService().getSession(ownerContact), "邀请您加入实名团队"));
        TestBackend.tap(program.current.findViewById(R.id.btn_invitation_accept));
        program.follow();
        assertEquals("SessionActivity", program.current.getClass().getSimpleName());
        // Membership is read from the server's group, not from the app's own copy.
        assertTrue(Program.server.groupMembers(id).contains(cai));

        // Back with the owner: the application is settled, so Bea, who applied, is no longer a
        // pending member (whom the member grid leaves out) but shows with Cai.
        switchTo("13800000005");
        // Cai now appears after Bea, the order of the list expected here.
        assertEquals(Arrays.asList("User 13800000005", "Bea", "Cai"), gridNames(id));

        // The owner's own +: Dee, a friend, picked and sent is invited, accepts and joins.
        MHIContact deeContact = friend("008613800000035", "Dee");
        // gridNames left the info screen current. With the three members at positions 0 to 2,
        // position 3 is the + tile after them.
        info = program.current;
        ((GridView) info.findViewById(R.id.gv_members)).performItemClick(null, 3, 3);
        // The picker is started for a result, and Robolectric does not deliver that result on its
        // own. The picker's result code and intent are therefore passed back to info by hand with
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        program.follow();
        Activity picker = program.current;
        pick(picker, deeContact);
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked contact brings up an 邀请入群 confirmation. Its positive button sends the
        // invitation, and settle lets the backend finish before the account is switched.
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("邀请入群", String.valueOf(shadowOf(invite).getTitle()));
        TestBackend.tap(invite.getButton(DialogInterface.BUTTON_POSITIVE));
        TestBackend.settle();
        // Dee accepts through the owner's chat the same way Cai did, and the server's member list
        // confirms the join.
        switchTo("13800000035");
        assertEquals("GroupApplicationActivity", tapChatRow(MHCore.getInstance().getSessionService()
                .getSession(MHCore.getInstance().getContactService().findContact(owner)), "邀请您加入实名团队"));
        TestBackend.tap(program.current.findViewById(R.id.btn_invitation_accept));
        program.follow();
        assertTrue(Program.server.groupMembers(id).contains(deeContact.getId()));
    }

    /** Opens the group's info screen and returns the names on its member tiles once it has settled. */
    private List<String> gridNames(String id) throws Exception {
        // The info screen is opened again on each call, so the names come from a fresh fetch.
        GridView grid = (GridView) open(GroupInfoActivity.class, new Intent().putExtra("group", id)).findViewById(R.id.gv_members);
        // settle lets the member fetch finish and the grid redraw before its tiles are read.
        TestBackend.settle();
        List<String> shown = new ArrayList<>();
        // getChildCount counts only the tiles that have been laid out, not every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            // Tiles with an empty name are skipped, so the returned list holds only named tiles,
            // in grid order.
            if (!name.isEmpty()) {
                shown.add(name);
            }
        }
        return shown;
    }

    /** The row of the current invite applications' list that shows this name. */
    private View inviteeRow(String name) {
        // Only laid-out rows are searched. An absent name fails the test through an AssertionError
        // instead of returning null.
        ListView list = (ListView) program.current.findViewById(R.id.lv_invitees);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_member_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Whether the row of this name reads 已通过 and no longer shows its 通过 button. */
    private boolean approvedRow(String name) {
        View row = inviteeRow(name);
        TextView status = (TextView) row.findViewById(R.id.tv_member_status);
        // isShown is true only when the view and all its ancestors are visible. The status must be
        // shown with exactly 已通过, and the approve button must be hidden.
        return status.isShown() && "已通过".equals(status.getText().toString())
                && !row.findViewById(R.id.btn_member_approve).isShown();
    }

    /**
     * Logout leads to the login screen. The first follow makes it current so logIn can fill it in,
     * and the second follow lands on the screen reached after login.
     */
    private void switchTo(String phone) throws Exception {
        PhoneCallApplication.logout();
        program.follow();
        StartLogin.logIn(program.current, Program.server, phone);
        program.follow();
    }

    /** Opens the chat and taps its row of this title; returns the screen that is current afterwards. */
    private String tapChatRow(MHISession session, String title) throws Exception {
        // The chat is opened by its session id each time, so the rows read are the ones the
        // session holds now.
        Activity chat = open(SessionActivity.class, new Intent().putExtra("id", session.getId()));
        ListView list = (ListView) chat.findViewById(R.id.lv_list);
        // Only laid-out rows are searched. A row without a tv_title view is passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (shown != null && title.equals(shown.getText().toString())) {
                TestBackend.tap(list.getChildAt(i).findViewById(R.id.layout_content));
                program.follow();
                return program.current.getClass().getSimpleName();
            }
        }
        // A missing row returns text that matches no screen name, so the caller's assertEquals
        // fails and shows the title that was sought.
        return "no row " + title;
    }
}
