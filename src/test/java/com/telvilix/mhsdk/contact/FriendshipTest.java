/*
 * Tests friend handling in the contact service against the server. A request that peer sends
 * arrives by push and is found by polling the friend manager, and accepting it must show up in the
 * SDK's friend list and in both users' server-side contacts. A remark set on a non-contact returns
 * the server's 404 through the failure path.
 */
package com.telvilix.mhsdk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dormetra.stub.server.StubServer;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Friend requests through MHContactService against the stand-in backend: a request another user
 * sends arrives by push, accepting it makes each the other's contact; a change the server
 * refuses reaches the caller's failure path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendshipTest {
    /**
     * The backend and SDK, and the SIP service the app starts at launch (SplashActivity); logging
     * out hangs up its calls.
     */
    @Before
    public void startApp() throws Exception {
        // The SIP service is set up only when it is not already ready, so it is created once even
        // though every test runs this.
        TestBackend.start();
        if (!LinphoneService.isReady()) {
            Robolectric.setupService(LinphoneService.class);
        }
    }

    @Test
    public void acceptedRequestPutsEachInTheOthersContacts() throws Exception {
        // Called again to obtain the server handle used for adding users and checking contacts.
        final StubServer server = TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        final long me = server.userId(phone);
        final long peer = server.addUser(TestBackend.newPhoneNumber(), "Peer");
        // The request reaches the app by push, so the test waits for my push connection first.
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(me) > 0));

        // peer sends the request to me, and the server reports it as pending.
        assertEquals("pending", server.requestFriend(peer, me, "hello"));
        final MHContactService contacts = (MHContactService) MHCore.getInstance().getContactService();
        final MHFriendshipRequest[] request = new MHFriendshipRequest[1];
        // Every poll scans all requests for one that was received from peer; the one-element array
        // holds the match because the lambda can only capture final variables.
        assertTrue("request arrives", TestBackend.waitFor(() -> {
            for (MHFriendshipRequest r : contacts.getFriendManager().getAllRequests()) {
                if (r.getContactId() == peer && r.isReceived()) {
                    request[0] = r;
                }
            }
            return request[0] != null;
        }));

        TestBackend.Result accepted = new TestBackend.Result();
        contacts.acceptFriendRequest(request[0], accepted.simple());
        assertTrue(accepted.await());
        assertEquals(0, accepted.code);

        // The friend list must contain the contact object that getContact returns for peer, and
        // the server must list each user among the other's contacts.
        assertTrue(TestBackend.waitFor(() -> contacts.getFriendManager().getFriends().contains(contacts.getContact(peer))));
        assertTrue(server.contactsOf(me).contains(peer));
        assertTrue(server.contactsOf(peer).contains(me));
    }

    @Test
    public void refusedRemarkReachesFailure() throws Exception {
        final StubServer server = TestBackend.start();
        assertEquals(0, TestBackend.login(TestBackend.newPhoneNumber()));
        // stranger is never made a contact, so the remark request fails and the server's 404
        // arrives as the result code.
        long stranger = server.addUser(TestBackend.newPhoneNumber(), "Stranger");
        MHIContact contact = MHCore.getInstance().getContactService().findContact(stranger);

        TestBackend.Result result = new TestBackend.Result();
        MHCore.getInstance().getContactService().setRemark(contact, "friend?", result.simple());
        assertTrue(result.await());
        // The failure code reaches the callback unchanged.
        assertEquals(404, result.code);
    }
}
