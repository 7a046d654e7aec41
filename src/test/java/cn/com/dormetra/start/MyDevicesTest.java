/*
 * Seeds the test server with the user, a box the user administers, a box another owner administers
 * with the user as a user of it, a box of that owner alone, and an order made with the user's
 * number. It logs in, opens the device list and checks its rows by section. It then fetches the
 * order's box by the order number and sees it join the administered section, and opens the first
 * box's admin screen. Finally the other owner invites the user to the lone box; opening the
 * invitation from the owner's chat and accepting it makes that box one of the user's contacts.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.google.gson.JsonParser;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.session.MHISession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My devices lists the boxes the user administers and those it uses; an order's boxes are fetched
 * by its number (CheckOrderActivity) and then listed among the administered ones; an administered
 * box's details lead to its admin screen. A box's administrator invites the user, whose chat row of
 * the invitation opens it (ChatLogSetBoxUserActivity) to be accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class MyDevicesTest {

    @Test
    public void myDevicesListsHeldBoxesFetchesAnOrderAndAcceptsAnInvitation() throws Exception {
        Program program = new Program(false).start();
        long me = Program.server.addUser("008613800000006", "User 13800000006");
        // addDevice takes serial, name and model, then ids: Hall lists only this user and shows in
        // the first section, while Room lists the owner and then this user and shows in the
        // second.
        Program.server.addDevice("10000001", "Hall", "MX-100", me);
        long owner = Program.server.addUser("008613800000007", "Owner");
        Program.server.addDevice("10000002", "Room", "MX-200", owner, me);
        // Lobby has only the owner, so it appears in no section of this user's list until the
        // invitation is accepted.
        long lobby = Program.server.addDevice("10000004", "Lobby", "MX-100", owner);
        // The order's mobile is the user's number without the prefix. Its single device, Office,
        // is the box that the fetch later adds.
        Program.server.addOrder(JsonParser.parseString("{order_seq:'20260001', user:'Buyer', mobile:'13800000006',"
                + " amount:'990', order_time:1765000000000, rec_address:'1 Road', rec_name:'Buyer', rec_phone:'13800000006',"
                + " devices:[{sn:'10000003', name:'Office', model:'MX-300', express_name:'Post', express_id:'EX1'}]}").getAsJsonObject());
        StartLogin.logIn(program.current, Program.server, "13800000006");
        program.follow();
        TestBackend.tap(program.current.findViewById(R.id.layout_my_devices));
        program.follow();
        // The list has two sections, each a header followed by its boxes; Lobby is absent.
        assertEquals(Arrays.asList("|", "Hall", "|", "Room"), rows(program));

        TestBackend.tap(program.current.findViewById(R.id.btn_add_devices));
        program.follow();
        ((EditText) program.current.findViewById(R.id.et_order)).setText("20260001");
        TestBackend.tap(program.current.findViewById(R.id.btn_submit));
        program.follow();
        assertEquals("Buyer", ((TextView) program.current.findViewById(R.id.tv_user)).getText().toString());
        TestBackend.tap(program.current.findViewById(R.id.layout_devices_info));
        program.follow();
        assertEquals("EX1", ((TextView) program.current.findViewById(R.id.tv_express_id)).getText().toString());
        TestBackend.tap(program.current.findViewById(R.id.btn_fetch));
        program.follow();
        // Office now sits in the first section next to Hall, and the second section is unchanged.
        assertEquals(Arrays.asList("|", "Hall", "Office", "|", "Room"), rows(program));

        ((ListView) program.current.findViewById(R.id.list_devices)).performItemClick(null, 1, 1);
        program.follow();
        TestBackend.tap(program.current.findViewById(R.id.layout_box_admin));
        program.follow();
        // The box's admin screen, where its admin (this user) may hand the box over.
        assertEquals("[Hall]管理员", program.current.getActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, program.current.findViewById(R.id.btn_transfer).getVisibility());

        // The administrator of another box invites the user: the invitation arrives in their chat.
        Program.server.inviteDeviceUser(owner, lobby, me, "Owner");
        MHISession chat = MHCore.getInstance().getSessionService().getSession(
                MHCore.getInstance().getContactService().findContact(owner));
        // Waits until the invitation is the chat's latest log, so the row to tap exists when the
        // chat opens.
        assertTrue(TestBackend.waitFor(() -> chat.getRecentLog() != null));
        // The chat is opened directly, with its session id as the "id" extra.
        program.show(Robolectric.buildActivity(SessionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SessionActivity.class).putExtra("id", chat.getId())).setup().get());
        // Tapping the message's content opens the invitation's own screen.
        TestBackend.tap(program.current.findViewById(R.id.layout_content));
        program.follow();
        assertEquals("ChatLogSetBoxUserActivity", program.current.getClass().getSimpleName());
        TestBackend.tap(program.current.findViewById(R.id.btn_invitation_accept));
        program.follow();
        // Accepting adds the box's id to the user's contacts on the server.
        assertTrue(Program.server.contactsOf(me).contains(lobby));
    }

    /** The list's rows: "|" for a section header, else the box's name. */
    private static List<String> rows(Program program) {
        // Reads whichever list the current screen shows under list_devices. Each box's sort key
        // serves as its name.
        ListAdapter adapter = ((ListView) program.current.findViewById(R.id.list_devices)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof MHIContact ? ((MHIContact) item).getSortKey() : "|");
        }
        return out;
    }
}
