/*
 * Requests a code for one number and fails with a wrong code, answered with 401. It then logs in a
 * different number and checks that this second login stays in force: logged in, with the new
 * number and its token stored.
 */
package com.telvilix.mhsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dormetra.stub.server.StubServer;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A rule of the login that the app relies on: after a wrong code, a login with another number than
 * the last one tried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRulesTest {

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
        // Asking for a code first makes this number the last one tried, which is the condition the
        // test is about.
        login.loginForJson(typo, "phone", codeRequest.json());
        assertTrue(codeRequest.await());
        TestBackend.Result wrong = new TestBackend.Result();
        // The stub server answers a wrong code with 401, which the callback reports as its code.
        login.login(typo, "wrong-code", "phone", wrong.simple());
        assertTrue(wrong.await());
        assertEquals(401, wrong.code);

        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        // Lets any queued work, such as a logout of the old account, run before the checks, so a
        // late logout would show up as a failed assertion.
        TestBackend.settle();
        assertTrue(login.isLoggedIn());
        assertEquals(phone, MHSDKPreference.getInstance().loginUser.getValue());
        assertEquals(server.tokenOf(phone), MHSDKPreference.getInstance().loginToken.getValue());

        TestBackend.Result logout = new TestBackend.Result();
        login.logout(logout.simple());
        assertTrue(logout.await());
    }
}
