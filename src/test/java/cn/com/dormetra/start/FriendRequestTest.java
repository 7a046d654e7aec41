/*
 * Exercises the friend-request paths for a logged-in account against the test server. The server
 * is given an organisation whose Sales department holds non-friends. Group creation from the
 * address book either stops at the non-friend dialog or opens the new group's chat. Both paths
 * lead through UrlHandlerActivity to an outgoing request that the server then answers. The
 * new-contact dot is read from RoundImageView's private badgeRadius. Chat links are tapped with
 * touch events placed by the TextView's Layout. program.current is set by hand whenever the test
 * returns to a screen, because follow starts from it.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Friend requests (J7, J12): a non-friend picked from the address book into a new group gets the
 * non-friend dialog and a friend request through UrlHandlerActivity; the dot on 新的联系人 goes out
 * when the last request is accepted and lights again for a pushed one. The addcontact links of chat
 * lines (a left-out name in a new group's chat, 发送好友验证 in a chat with a non-friend) lead there too,
 * tapped where the text layout puts them (native graphics: the legacy layout's offsets do not agree).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Program.LauncherApplication.class)
public class FriendRequestTest extends LoggedInScreens {

    private static float badge(Activity main) throws Exception {
        // badgeRadius is private, so it is read by reflection on the new-contact icon. A positive
        // radius means the dot is drawn; zero means it is out.
        Field radius = RoundImageView.class.getDeclaredField("badgeRadius");
        radius.setAccessible(true);
        return radius.getFloat(main.findViewById(R.id.iv_new_contact));
    }

    /** The view of this id once the screen shows it (list rows come and go as the list reloads). */
    private static View shown(Activity screen, int id) throws Exception {
        // The one-element array lets the polled lambda keep the view it found. The lookup repeats
        // until that view exists and is shown.
        View[] view = new View[1];
        assertTrue(TestBackend.waitFor(() -> (view[0] = screen.findViewById(id)) != null && view[0].isShown()));
        return view[0];
    }

    /** The text of every line the chat lists. */
    private static String text(ListView lines) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lines.getCount(); i++) {
            // Only MHIChatLog items contribute, one display text per line, and any other adapter
            // item is skipped.
            if (lines.getItemAtPosition(i) instanceof MHIChatLog) {
                s.append(((MHIChatLog) lines.getItemAtPosition(i)).getDisplayText(true)).append('\n');
            }
        }
        return s.toString();
    }

    /**
     * Taps the shown text of the user's addcontact link in a system line of the chat where its Layout
     * puts it, follows it to UrlHandlerActivity, confirms 发送验证 and sees the stand-in hold the request.
     */
    private void tapLinkAndRequest(Activity chat, long me, long user) throws Exception {
        // Set first so that follow, after the link is tapped, starts from this chat.
        program.current = chat;
        TextView[] line = new TextView[1];
        URLSpan[] link = new URLSpan[1];
        assertTrue("line with a link to " + user, TestBackend.waitFor(() -> {
            // Each poll draws the chat so its rows are laid out. It then scans the visible rows
            // for a non-empty addcontact span for this user; when several match, the last one
            // scanned wins.
            Program.draw(chat);
            ListView rows = (ListView) chat.findViewById(R.id.lv_list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View info = rows.getChildAt(i).findViewById(R.id.tv_info);
                if (info != null && ((TextView) info).getText() instanceof Spanned) {
                    Spanned s = (Spanned) ((TextView) info).getText();
                    for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
                        if (span.getURL().equals("addcontact://" + user) && s.getSpanEnd(span) > s.getSpanStart(span)) {
                            line[0] = (TextView) info;
                            link[0] = span;
                        }
                    }
                }
            }
            return line[0] != null && line[0].isShown();
        }));
        // The middle of the link's first character, as LinkMovementMethod finds it from the touch.
        Layout layout = line[0].getLayout();
        int start = ((Spanned) line[0].getText()).getSpanStart(link[0]);
        int l = layout.getLineForOffset(start);
        // x is halfway between the left edges of the link's first and second characters, and y is
        // the middle of that character's line, each shifted by the view's padding. For example,
        // edges at 10 and 22 with padding 4 give x = 20.
        float x = line[0].getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + 1)) / 2;
        float y = line[0].getTotalPaddingTop() + (layout.getLineTop(l) + layout.getLineBottom(l)) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a click on the link's first
        // character.
        line[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        line[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        sendRequest(me, user);
    }

    /**
     * Follows to UrlHandlerActivity and confirms 发送验证; the request reached the server: the user's
     * own request now makes them friends.
     */
    private void sendRequest(long me, long user) throws Exception {
        program.follow();
        assertEquals("UrlHandlerActivity", program.current.getClass().getSimpleName());
        TestBackend.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits until the friend manager lists an outgoing request, one not received, to this
        // user.
        assertTrue(TestBackend.waitFor(() -> MHCore.getInstance().getContactService().getFriendManager().getAllRequests()
                .stream().anyMatch(r -> r.getContactId() == user && !r.isReceived())));
        assertEquals("ok", Program.server.requestFriend(user, me, ""));
    }

    @Test
    public void nonFriendDialogAndNewContactDot() throws Exception {
        // The account and Eve, who is not its friend, are placed in a two-level organisation. Only
        // Eve is in Sales.
        long me = Program.server.userId("008613800000005");
        long eve = Program.server.addUser(TestBackend.newPhoneNumber(), "Eve");
        Program.server.addDepartment("o=Org", "Org", null);
        Program.server.addDepartment("ou=Sales,o=Org", "Sales", "o=Org");
        Program.server.addDepartmentMember("o=Org", me);
        Program.server.addDepartmentMember("ou=Sales,o=Org", eve);
        Activity main = program.current;

        // GroupCreatingActivity (as the saved-group list starts it): the address book, Sales ticked, OK.
        Activity creating = open(GroupCreatingActivity.class, new Intent());
        TestBackend.tap(shown(creating, R.id.layout_enterpriseAddBook));
        TestBackend.tap(shown(creating, R.id.cbSelectDepartmentItem));
        TestBackend.tap(creating.findViewById(R.id.btn_select_ok));
        // Ticking Sales and pressing OK must bring up the dialog titled 无法创建群聊. Its positive
        // button leads on to the friend request for Eve.
        assertTrue("non-friend dialog", TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "无法创建群聊".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        TestBackend.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        sendRequest(me, eve);

        // Back on it: Sales and Eve unticked, Bea ticked, OK: a group of Bea whose chat names nobody left out.
        program.current = creating;
        TestBackend.tap(shown(creating, R.id.cbSelectDepartmentItem));
        // Back leaves the address book. pick then acts on Eve and Bea in the friend list of the
        // same creating screen.
        creating.onBackPressed();
        pick(creating, MHCore.getInstance().getContactService().findContact(eve), peer);
        program.follow();
        MHISession team = SessionUtil.getSessionById(program.current.getIntent().getIntExtra("id", 0));
        // The server's group must hold exactly the account and Bea, compared as sets so order does
        // not matter.
        assertEquals(new HashSet<>(Arrays.asList(me, peer.getId())), new HashSet<>(Program.server.groupMembers(team.getGroupId())));
        ListView lines = (ListView) program.current.findViewById(R.id.lv_list);
        assertTrue(TestBackend.waitFor(() -> text(lines).contains("群创建成功")));
        // The chat has its creation line but must not name Eve.
        assertFalse(text(lines), text(lines).contains("Eve"));

        // 新的联系人: a request lights the dot, accepting the last one puts it out, a pushed one lights it again.
        program.current = main;
        TestBackend.tap(main.findViewById(R.id.main_tab_contact));
        long cid = Program.server.addUser(TestBackend.newPhoneNumber(), "Cid");
        Program.server.requestFriend(cid, me, "hi");
        // Cid's request to the account must light the dot while the contacts tab is open.
        assertTrue("dot lit", TestBackend.waitFor(() -> badge(main) > 0));
        TestBackend.tap(main.findViewById(R.id.layout_new_contact));
        program.follow();
        ListView requests = (ListView) program.current.findViewById(R.id.lv_simple_list);
        View accept = null;
        // The last row whose confirm button is shown gets tapped. Here that is Cid's request, the
        // only one waiting.
        for (int i = 0; i < requests.getChildCount(); i++) {
            View b = requests.getChildAt(i).findViewById(R.id.btn_confirm);
            if (b.isShown()) {
                accept = b;
            }
        }
        TestBackend.tap(accept);
        assertTrue(TestBackend.waitFor(() -> Program.server.contactsOf(me).contains(cid)));
        // The request list is closed and main made current again before checking that accepting
        // the last request put the dot out.
        program.current.finish();
        program.current = main;
        assertTrue("dot out", TestBackend.waitFor(() -> badge(main) == 0));
        // A request from a new user Dan arrives by push and must light the dot again.
        Program.server.requestFriend(Program.server.addUser(TestBackend.newPhoneNumber(), "Dan"), me, "hi");
        assertTrue("dot lit again", TestBackend.waitFor(() -> badge(main) > 0));
        // Accepting marks the request read, as this does, with no Added or Removed of a request (and
        // the friend list's reload after the new friend may come before it).
        MHCore.getInstance().getContactService().getFriendManager().markAllRead();
        assertTrue("dot out once read", TestBackend.waitFor(() -> badge(main) == 0));

        // A new group of Sales with the friends Bea and Eve and the non-friend Fay: its chat names Fay.
        long fay = Program.server.addUser(TestBackend.newPhoneNumber(), "Fay");
        // Bea and Fay join Sales, so ticking Sales this time creates the group and opens its chat
        // with no dialog.
        Program.server.addDepartmentMember("ou=Sales,o=Org", peer.getId());
        Program.server.addDepartmentMember("ou=Sales,o=Org", fay);
        creating = open(GroupCreatingActivity.class, new Intent());
        TestBackend.tap(shown(creating, R.id.layout_enterpriseAddBook));
        TestBackend.tap(shown(creating, R.id.cbSelectDepartmentItem));
        TestBackend.tap(creating.findViewById(R.id.btn_select_ok));
        program.follow();
        assertEquals("SessionActivity", program.current.getClass().getSimpleName());
        // The new group's chat must hold an addcontact link for Fay, which is tapped and followed
        // to a request.
        tapLinkAndRequest(program.current, me, fay);

        // A chat with the non-friend Gus: sending gives the 发送好友验证 line.
        long gus = Program.server.addUser(TestBackend.newPhoneNumber(), "Gus");
        // The chat with Gus is opened directly through the session service, by contact.
        Activity chat = open(SessionActivity.class, new Intent().putExtra("id", MHCore.getInstance().getSessionService()
                .getSession(MHCore.getInstance().getContactService().findContact(gus)).getId()));
        ((TextView) chat.findViewById(R.id.et_im_text)).setText("hi");
        // Sending a message to the non-friend Gus must add a line with his addcontact link.
        TestBackend.tap(chat.findViewById(R.id.btn_send));
        tapLinkAndRequest(chat, me, gus);
    }
}
