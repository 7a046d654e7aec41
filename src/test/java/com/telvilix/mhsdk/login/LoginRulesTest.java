package com.telvilix.mhsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dormetra.stub.server.StubServer;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of the login that the app relies on: recovery from an expired token (with the push
 * channel), and a login with another number than the last one tried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRulesTest {

    public static class ExpiryListener {
        final AtomicInteger expired = new AtomicInteger();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MHILoginService.MessageEventOnTokenExpired event) {
            expired.incrementAndGet();
        }
    }

    /**
     * A request answered 498 marks the login expired (LoginStatusMonitor) and tells the app, whose
     * answer is a token refresh (PhoneCallApplication.handleTokenExpired); meanwhile the push
     * keeper closes the channel. After the refresh the login is back with a new token, requests
     * pass again, and the keeper reopens the channel, over which a notify sent while it was closed
     * arrives and is acknowledged.
     */
    @Test
    public void expiredTokenIsRefreshedAndThePushChannelReopens() throws Exception {
        final StubServer server = TestBackend.start();
        MHILoginService login = MHCore.getInstance().getLoginService();
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        final long uid = server.userId(phone);
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(uid) == 1));
        final ExpiryListener listener = new ExpiryListener();
        MHCore.getInstance().getEventBus().register(listener);
        final AtomicReference<String> received = new AtomicReference<>();
        MHIPushMessageHandler handler = (name, payload, from) -> received.set(payload.get("text").getAsString());
        MHPushDispatcher.getInstance().addHandler("mx.test.kept", handler);
        try {
            String oldToken = MHSDKPreference.getInstance().loginToken.getValue();
            assertTrue(server.expireToken(oldToken));
            TestBackend.Result refused = new TestBackend.Result();
            login.getPersonInfo(refused.json());
            assertTrue(refused.await());
            assertEquals(498, refused.code);
            assertTrue(TestBackend.waitFor(() -> listener.expired.get() == 1));
            assertEquals(MHILoginService.LoginStatus.LOGGED_EXPIRED, login.getLoginStatus());
            assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(uid) == 0));

            JsonObject fields = new JsonObject();
            fields.addProperty("text", "while away");
            final String eventId = server.sendNotify(uid, "mx.test.kept", fields);
            TestBackend.Result refresh = new TestBackend.Result();
            login.refreshToken(refresh.json());
            assertTrue(refresh.await());
            assertEquals(0, refresh.code);
            assertTrue(login.isLoggedIn());
            assertNotEquals(oldToken, MHSDKPreference.getInstance().loginToken.getValue());
            assertEquals(server.tokenOf(phone), MHSDKPreference.getInstance().loginToken.getValue());
            TestBackend.Result person = new TestBackend.Result();
            login.getPersonInfo(person.json());
            assertTrue(person.await());
            assertEquals(0, person.code);

            assertTrue(TestBackend.waitFor(() -> "while away".equals(received.get())));
            assertTrue(TestBackend.waitFor(() -> server.isNotifyAcknowledged(eventId)));
            assertEquals(1, server.pushConnectionCount(uid));
        } finally {
            MHPushDispatcher.getInstance().removeHandler("mx.test.kept", handler);
            MHCore.getInstance().getEventBus().unregister(listener);
            TestBackend.Result logout = new TestBackend.Result();
            login.logout(logout.simple());
            assertTrue(logout.await());
        }
    }

    /**
     * LoginStep1Fragment after a failed try: the number tried last is still the stored account, so
     * a login with another number logs the old account out; the new login must stay logged in.
     */
    @Test
    public void loginWithAnotherNumberAfterAFailedOneStaysLoggedIn() throws Exception {
        final StubServer server = TestBackend.start();
        MHILoginService login = MHCore.getInstance().getLoginService();
        String typo = TestBackend.newPhoneNumber();
        TestBackend.Result codeRequest = new TestBackend.Result();
        login.loginForJson(typo, "phone", codeRequest.json());
        assertTrue(codeRequest.await());
        TestBackend.Result wrong = new TestBackend.Result();
        login.login(typo, "wrong-code", "phone", wrong.simple());
        assertTrue(wrong.await());
        assertEquals(401, wrong.code);

        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        TestBackend.settle();
        assertTrue(login.isLoggedIn());
        assertEquals(phone, MHSDKPreference.getInstance().loginUser.getValue());
        assertEquals(server.tokenOf(phone), MHSDKPreference.getInstance().loginToken.getValue());

        TestBackend.Result logout = new TestBackend.Result();
        login.logout(logout.simple());
        assertTrue(logout.await());
    }
}
