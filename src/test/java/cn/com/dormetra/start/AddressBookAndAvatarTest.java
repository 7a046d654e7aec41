/*
 * Drives the enterprise address book, the group picker and the profile screen against the test
 * server in one run. The server is first seeded with a two-level department tree. The book is then
 * searched, walked down and back up through its path bar. Next the picker creates a group from a
 * ticked department. Finally a new avatar is uploaded and fetched back after its local copy is
 * deleted. Each step waits with TestBackend.waitFor, since the screens fill in only after the
 * server replies.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.fragment.EnterpriseAddressFragmentForSelect;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.group.MHIGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * J8/J12/J10: the address book (department Org holding the user, Sales in it holding Ann) is
 * searched by name; Sales ticked in the group picker brings Ann into the new group; an avatar set
 * in 我的信息 is served to a device that has none of it cached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookAndAvatarTest extends LoggedInScreens {

    @Test
    public void searchDepartmentPickAndAvatar() throws Exception {
        // The logged-in account's id. The new member goes into Sales, below Org, and the two
        // accounts send each other friend requests.
        StubServer server = Program.server;
        long me = server.userId("008613800000005");
        long ann = server.addUser("008613800000016", "Ann");
        server.addDepartment("o=Org", "Org", null);
        server.addDepartment("ou=Sales,o=Org", "Sales", "o=Org");
        server.addDepartmentMember("o=Org", me);
        server.addDepartmentMember("ou=Sales,o=Org", ann);
        server.requestFriend(ann, me, "");
        server.requestFriend(me, ann, "");

        Activity book = open(EnterpriseAddressActivity.class, new Intent());
        ListView list = (ListView) book.findViewById(R.id.list_contact);
        EditText filter = (EditText) book.findViewById(R.id.filter_edit);
        // In this test there is one header row for each sub-department shown. Org's only
        // sub-department is Sales, so the count is 1.
        assertTrue(TestBackend.waitFor(() -> list.getHeaderViewsCount() == 1 && filter.isShown()));
        filter.setText("Ann");
        // One section (its title row first) of the members found, no departments.
        assertTrue(TestBackend.waitFor(() -> list.getHeaderViewsCount() == 0 && list.getCount() == 2));
        // Position 1, since position 0 is the title row.
        assertEquals("Ann", ((EnterpriseMemberBean) list.getItemAtPosition(1)).getCn());

        // Sales holds SalesEast; from SalesEast, the Sales entry of the path above the list opens Sales again.
        server.addDepartment("ou=SalesEast,ou=Sales,o=Org", "SalesEast", "ou=Sales,o=Org");
        server.addDepartmentMember("ou=SalesEast,ou=Sales,o=Org", server.addUser(TestBackend.newPhoneNumber(), "Eve"));
        RecyclerView path = (RecyclerView) book.findViewById(R.id.list_department_name);
        // Clearing the filter returns to Org: one header (Sales) and one path entry.
        filter.setText("");
        assertTrue(TestBackend.waitFor(() -> list.getHeaderViewsCount() == 1 && path.getAdapter().getItemCount() == 1));
        // Opens Sales. Its header is SalesEast, and the path gains a second entry.
        TestBackend.tap(list.getAdapter().getView(0, null, list));
        assertTrue(TestBackend.waitFor(() -> list.getHeaderViewsCount() == 1 && path.getAdapter().getItemCount() == 2));
        // Opens SalesEast, which has no sub-departments. Path children are counted on the laid-out
        // view because the next steps read and tap those children.
        TestBackend.tap(list.getAdapter().getView(0, null, list));
        assertTrue(TestBackend.waitFor(() -> list.getHeaderViewsCount() == 0 && path.getChildCount() == 3));
        assertEquals("Sales", ((TextView) path.getChildAt(1).findViewById(R.id.tv_departmentName)).getText().toString());
        TestBackend.tap(path.getChildAt(1));
        assertTrue(TestBackend.waitFor(() -> list.getHeaderViewsCount() == 1 && path.getAdapter().getItemCount() == 2));
        // In Sales the SalesEast header sits at 0 and the title row at 1, so the member is at 2.
        assertEquals("Ann", ((EnterpriseMemberBean) list.getItemAtPosition(2)).getCn());

        Activity picker = open(GroupCreatingActivity.class, new Intent());
        TestBackend.tap(picker.findViewById(R.id.layout_enterpriseAddBook));
        // A one-element array, so the lambda can hand out the fragment it found.
        Fragment[] departments = new Fragment[1];
        assertTrue(TestBackend.waitFor(() -> (departments[0] = picker.getFragmentManager()
                .findFragmentById(R.id.layout_select_fragment_container)) instanceof EnterpriseAddressFragmentForSelect));
        ListView tree = (ListView) departments[0].getView().findViewById(R.id.list_contact);
        assertTrue(TestBackend.waitFor(() -> tree.getHeaderViewsCount() == 1));
        // Row 0 is the Sales header; ticking its box selects the whole department.
        View sales = tree.getAdapter().getView(0, null, tree);
        TestBackend.tap(sales.findViewById(R.id.cbSelectDepartmentItem));
        TestBackend.tap(picker.findViewById(R.id.btn_select_ok));
        // The test does not know the new group's id. It searches every saved group's member list
        // on the server for the Sales member; null means the server has no such group.
        assertTrue(TestBackend.waitFor(() -> {
            for (MHIGroup g : MHCore.getInstance().getGroupService().getSavedGroups()) {
                List<Long> members = server.groupMembers(g.getId());
                if (members != null && members.contains(ann)) {
                    return true;
                }
            }
            return false;
        }));

        // 我的信息: the avatar row, 从相册; the picker leaves the picture at the screen's saveUri.
        Activity info = open(MyInfoActivity.class, new Intent());
        TestBackend.tap(info.findViewById(R.id.layout_avatar));
        // Item 1 of the dialog makes the screen start a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The screen passes the path where it expects the picked picture, and the test writes the
        // file there in the picker's place.
        File picture = new File(((Uri) pick.intent.getParcelableExtra("saveUri")).getPath());
        // A plain 200×200 red bitmap, written as JPEG at quality 90.
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent carries nothing; the screen reads the file at saveUri.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        // Once uploaded, the screen takes the picture as the avatar and deletes it.
        assertTrue(TestBackend.waitFor(() -> !picture.exists()));

        // A device with none of it cached (as another account's) gets the photo from the backend.
        ContactPhotoHelper photo = ContactPhotoHelper.getInstance(ContactUtil.currentContact());
        File cached = new File(photo.getPhotoPath(true));
        // Asserting the delete also proves that the upload left a cached copy at this path.
        assertTrue(cached.delete());
        photo.loadPhotoForced(true, info, true, null);
        // Passes once the forced load has written the file back to the same path.
        assertTrue(TestBackend.waitFor(cached::exists));
    }
}
