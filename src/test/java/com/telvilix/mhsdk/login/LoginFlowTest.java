/*
 * Logs in a fresh number and checks the login state, the stored token against the server's, and my
 * user id. It then waits for exactly one push connection and registers a dispatcher handler for a
 * test event. The server sends that event with sender 42, and the test checks the payload, the
 * sender as the string "42", and the server's acknowledgement. Logout must then clear the token on
 * both sides and close the push connection.
 */
package com.telvilix.mhsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dormetra.stub.server.StubServer;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs J3/J4 through MHCore's login service as the app calls it, against stubs/server: the issued
 * code logs in (token, logged-in state, my info), the push channel opens and a server notify
 * reaches its handler and is acknowledged, logout clears the state and ends the session and its
 * push socket. (A wrong code: LoginRulesTest; an expired token refreshed: TokenExpiryTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFlowTest {

    @Test
    public void phoneLoginPushAndLogout() throws Exception {
        final StubServer server = TestBackend.start();
        MHILoginService login = MHCore.getInstance().getLoginService();
        MHSDKPreference pref = MHSDKPreference.getInstance();
        String phone = TestBackend.newPhoneNumber();

        assertEquals(0, TestBackend.login(phone));
        assertTrue(login.isLoggedIn());
        // The token saved in the SDK preference must equal the one the server issued for this
        // number.
        assertEquals(server.tokenOf(phone), pref.loginToken.getValue());
        final long uid = server.userId(phone);
        assertEquals(uid, login.getMyInfo().getUserId());

        // The push keeper opens the channel once logged in, identified with the token.
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(uid) == 1));
        final AtomicReference<JsonObject> received = new AtomicReference<>();
        final AtomicReference<String> from = new AtomicReference<>();
        // The handler is registered only after the connection is counted, so the notify sent next
        // cannot arrive before it. The handler receives the event name, the JSON payload and the
        // sender as a string.
        MHPushDispatcher.getInstance().addHandler("mx.test.hello", (name, payload, sender) -> {
            from.set(sender);
            received.set(payload);
        });
        JsonObject fields = new JsonObject();
        fields.addProperty("text", "hi");
        // The sender is given as the long 42 and expected back at the handler as the string "42".
        final String eventId = server.sendNotify(uid, "mx.test.hello", fields, 42L);
        assertTrue(TestBackend.waitFor(() -> received.get() != null));
        assertEquals("hi", received.get().get("text").getAsString());
        assertEquals("42", from.get());
        // Acknowledgement is checked on the server side after the handler ran, by polling for this
        // event id.
        assertTrue(TestBackend.waitFor(() -> server.isNotifyAcknowledged(eventId)));

        TestBackend.Result logout = new TestBackend.Result();
        login.logout(logout.simple());
        assertTrue(logout.await());
        assertEquals(0, logout.code);
        assertTrue(login.isLoggedOut());
        assertTrue(StringUtil.isEmpty(pref.loginToken.getValue()));
        // After logout the server no longer holds a token for the number, which shows the session
        // ended there too.
        assertNull(server.tokenOf(phone));
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(uid) == 0));
    }
}
