/*
 * Tests the enterprise address book against a department tree built on the server. query runs a
 * ONELEVEL lookup for a DN and type, waits for success and returns the JSON body. The unit listing
 * of the root is checked directly, and the member listing of Sales is checked through the app's
 * own parser.
 */
package com.telvilix.mhsdk.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.util.EnterpriseAddBookManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** An address-book query returns the departments and members the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressBookTest {
    /**
     * The backend and SDK, and the SIP service the app starts at launch (SplashActivity); logging
     * out hangs up its calls.
     */
    @Before
    public void startApp() throws Exception {
        // The SIP service is set up only when it is not already ready.
        TestBackend.start();
        if (!LinphoneService.isReady()) {
            Robolectric.setupService(LinphoneService.class);
        }
    }

    /**
     * The one-element array carries the JSON from the callback, which then signals the Result; a
     * failure forwards its code and fails the assertEquals on 0.
     */
    private static JsonObject query(String dn, String type) throws Exception {
        final JsonObject[] got = new JsonObject[1];
        final TestBackend.Result result = new TestBackend.Result();
        EnterpriseAddBookRequestUtil.queryOu("ONELEVEL", dn, type, null, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(JsonObject value) {
                got[0] = value;
                result.simple().onSuccess(null);
            }

            @Override
            public void onFailure(int code, JsonObject value) {
                result.simple().onFailure(code, null);
            }
        });
        assertTrue(result.await());
        assertEquals(0, result.code);
        return got[0];
    }

    @Test
    public void departmentsAndMembersComeFromTheServer() throws Exception {
        StubServer server = TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        long ann = server.addUser(TestBackend.newPhoneNumber(), "Ann");
        // The tree is Org with the children Sales and Ops. Sales holds Ann, me and a device whose
        // addDevice id is added as a member.
        server.addDepartment("o=Org", "Org", null);
        server.addDepartment("ou=Sales,o=Org", "Sales", "o=Org");
        server.addDepartment("ou=Ops,o=Org", "Ops", "o=Org");
        server.addDepartmentMember("ou=Sales,o=Org", ann);
        server.addDepartmentMember("ou=Sales,o=Org", server.userId(phone));
        server.addDepartmentMember("ou=Sales,o=Org", server.addDevice("BOX-1", "Box", "M1", ann));

        // A ONELEVEL unit query on the root returns the two child units in the order checked:
        // Sales first with size 3 (Ann, me and the device), then Ops.
        JsonArray units = query("o=Org", "ORGANIZATIONALUNIT").getAsJsonObject("data").getAsJsonArray("ORGANIZATIONALUNIT");
        assertEquals(2, units.size());
        assertEquals("ou=Sales,o=Org", units.get(0).getAsJsonObject().get("dn").getAsString());
        assertEquals(3, units.get(0).getAsJsonObject().get("size").getAsInt());
        assertEquals("Ops", units.get(1).getAsJsonObject().get("ou").getAsString());

        // The enterprise book asks for "ALL" (EnterpriseAddressFragment.loadDepartmentMembers).
        List<EnterpriseMemberBean> members = EnterpriseAddBookManager.parseDepartmentDetail(
                query("ou=Sales,o=Org", "ALL")).getData().getAllMembers();
        // The ALL listing of Sales returns the device "Box" first and Ann second, and Ann's uid is
        // her user id as a string.
        assertEquals(3, members.size());
        assertEquals("Box", members.get(0).getCn());
        assertEquals("Ann", members.get(1).getCn());
        assertEquals(String.valueOf(ann), members.get(1).getUid());
    }
}
