package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.com.dormetra.PhoneCallApplication;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * A token the server expires (PhoneCallApplication.handleTokenExpired): the program first refreshes
 * it and goes on; when that refresh fails, the next request refused more than 15 s later asks for
 * a new login, which leads to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class TokenExpiryTest {

    @Test
    public void expiredTokenIsRefreshedElseReLoginDialog() throws Exception {
        Program program = new Program(false).start();
        String user = "008613800000004";
        StartLogin.logIn(program.current, Program.server, "13800000004");
        program.follow();
        assertEquals("MainActivity", last(program));

        String first = Program.server.tokenOf(user);
        assertTrue(Program.server.expireToken(first));
        // Any authenticated request will do: with the token expired, getPersonInfo is refused,
        // which starts the handling.
        MHCore.getInstance().getLoginService().getPersonInfo(null);
        assertTrue(TestBackend.waitFor(() -> Program.server.tokenOf(user) != null
                && Program.server.tokenOf(user).equals(MHSDKPreference.getInstance().loginToken.getValue())
                && MHCore.getInstance().getLoginService().isLoggedIn()));
        // A new token has to have been issued, not the old one kept.
        assertNotEquals(first, Program.server.tokenOf(user));
        assertEquals("MainActivity", last(program));

        // Expired again, and this time the refresh fails: the server is out of reach when the
        // program handles the refusal (which waits for the paused main looper).
        assertTrue(Program.server.expireToken(Program.server.tokenOf(user)));
        MHCore.getInstance().getLoginService().getPersonInfo(null);
        // Real time passes, but the main looper does not run, so the refusal is not handled before
        // the hosts change.
        Thread.sleep(2000);
        MHServerHosts.initHosts(Collections.singletonList(new MHServerHosts("127.0.0.1", "127.0.0.1", "127.0.0.1",
                "1", "1", "1")), Collections.singletonList(Program.server.upgradeHost()), 0, 0);
        assertTrue(TestBackend.waitFor(() -> !MHCore.getInstance().getLoginService().isRefreshingToken()
                && MHCore.getInstance().getLoginService().getLoginStatus() == MHILoginService.LoginStatus.LOGGED_EXPIRED));
        PhoneCallApplication.getInstance().loadHostsConfig();
        long uid = Program.server.userId(user);
        // Waits for the push connection to close, so that no live socket affects what follows.
        assertTrue(TestBackend.waitFor(() -> Program.server.pushConnectionCount(uid) == 0));
        // Moves the looper clock past the 15 s limit, so the next refusal is handled as a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        MHCore.getInstance().getLoginService().getPersonInfo(null);
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录已失效，请您重新登录", shadowOf(relogin).getMessage().toString());
        TestBackend.tap(relogin.getButton(DialogInterface.BUTTON_POSITIVE));
        program.follow();
        assertEquals("LoginActivity", last(program));
    }

    private static String last(Program program) {
        // Throws IndexOutOfBoundsException when no screen has been reached.
        return program.reached.get(program.reached.size() - 1);
    }
}
