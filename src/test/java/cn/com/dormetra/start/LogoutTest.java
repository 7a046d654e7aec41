/*
 * Logs in with a number whose account has a name, which goes straight to the main screen, then
 * opens settings and taps logout. It confirms the dialog and checks the full list of screens
 * reached, that the SDK reports a logged-out state, and that exactly one logout request reached
 * the server. Requests are counted by a handler added to MockWebServer's logger, which matches the
 * logout path in each message.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SettingActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

/** An account with a name logs in straight to the main screen; logging out from the settings screen
 * sends one logout request and leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsGoesBackToLogin() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000003");
        program.follow();
        // The order is exact: splash, login, then main, with no name screen in between.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity"), program.reached);

        TestBackend.tap(program.current.findViewById(R.id.layout_setting));
        program.follow();
        assertTrue(program.current instanceof SettingActivity);
        // MockWebServer logs each request it answers.
        final AtomicInteger logouts = new AtomicInteger();
        // The handler is added only after login and before the logout tap, so it counts only
        // requests made from this point on.
        Logger.getLogger(MockWebServer.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                // String.valueOf keeps a record with a null message from throwing.
                if (String.valueOf(r.getMessage()).contains("POST /mhauth/logout")) {
                    logouts.incrementAndGet();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        TestBackend.tap(program.current.findViewById(R.id.btn_logout));
        // Idling lets the confirmation dialog appear, so the next line fetches it as the latest
        // dialog.
        StartLogin.idle();
        // The positive button confirms the logout; only after this is the request sent and the
        // login screen opened.
        TestBackend.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        program.follow();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity", "SettingActivity", "LoginActivity"),
                program.reached);
        assertTrue(MHCore.getInstance().getLoginService().isLoggedOut());
        // Exactly one: a repeated logout request fails the test, just as a missing one does.
        assertEquals(1, logouts.get());
    }
}
