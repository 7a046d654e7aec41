/*
 * Checks what happens when the same account logs in on a second device: the program logs in and
 * reaches the main screen, then the test server logs that account in again. The test then expects
 * the main screen followed by the login screen among the screens reached, the login screen last,
 * and an alert dialog with the logout notice title among the shown dialogs.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The same account logs in on another device: this one's session ends (412), and the program goes
 * to the login screen, which tells why. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class LoggedInElsewhereTest {

    @Test
    public void loginElsewhereLeadsToLoginScreenWithReason() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000005");
        program.follow();
        // The server knows the account by its number with the 0086 prefix, so this is the same
        // account that logIn used without the prefix.
        Program.server.loginElsewhere("008613800000005");
        program.follow();
        // Its end is told twice (412, then the logout), each bringing the login screen forward.
        assertEquals(Arrays.asList("MainActivity", "LoginActivity"), program.reached.subList(2, 4));
        // The logout notice brings the login screen forward a second time, so it must also be the
        // last screen reached.
        assertEquals("LoginActivity", program.reached.get(program.reached.size() - 1));
        boolean told = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Using |= keeps told true once any shown dialog matches. String.valueOf turns a null
            // title into "null", which fails the comparison instead of throwing.
            told |= d instanceof AlertDialog && "下线通知".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        }
        assertTrue(told);
    }
}
