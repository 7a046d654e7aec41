/*
 * Launches from the splash screen with no prior login and records the activities reached. It then
 * drives the login screen through three steps: a locally refused empty number, a login that stops
 * at the profile fragment, and a profile save that reaches MainActivity. program.follow after each
 * tap moves program.current to any newly started activity, so comparing it with login shows that
 * no screen was started.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.fragment.LoginStep2Fragment;

import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A first start from SplashActivity reaches the login screen; the screen refuses an empty number
 * itself; the number and the code the server sent log in, through the profile step when the server
 * has no name for the account, to the main screen. One program start per JVM (the SDK's state is
 * process-wide), so the checks follow one another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class FirstStartLoginTest {

    @Test
    public void firstStartLoginWithProfileStep() throws Exception {
        Program program = new Program(false).start();
        // This build's variant (product_channel "mingxin") has no region screen on the way.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), program.reached);
        LoginActivity login = (LoginActivity) program.current;
        assertTrue(login.findViewById(R.id.button_log_in).isShown());

        // The first tap reveals the number and code fields that are filled next.
        TestBackend.tap(login.findViewById(R.id.button_log_in));
        StartLogin.idle();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("");
        ((EditText) login.findViewById(R.id.edt_captcha)).setText("123456");
        TestBackend.tap(login.findViewById(R.id.btn_login));
        program.follow();
        // The refusal happens on the device. The toast carries error_invalid_mobile, no activity
        // starts, and the server has issued no code for the 0086 prefix.
        assertEquals(login.getString(R.string.error_invalid_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals(login, program.current);
        assertNull(Program.server.lastVerificationCode("0086"));

        StartLogin.logIn(login, Program.server, "13800000002", "");
        program.follow();
        // The login stays in the same activity, whose fragment container now holds
        // LoginStep2Fragment asking for nickname and real name.
        assertTrue(login.getFragmentManager().findFragmentById(R.id.layout_fragment_container) instanceof LoginStep2Fragment);
        assertEquals(login, program.current);
        ((EditText) login.findViewById(R.id.edt_nickname)).setText("Nick");
        ((EditText) login.findViewById(R.id.edt_realname)).setText("Real Name");
        TestBackend.tap(login.findViewById(R.id.btn_save));
        program.follow();
        // Saving both names ends on MainActivity, the third activity reached.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity"), program.reached);
    }
}
