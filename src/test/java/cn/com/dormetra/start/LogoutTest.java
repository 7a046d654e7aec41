package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SettingActivity;

import com.telvilix.mhsdk.MHCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** An account with a name logs in straight to the main screen; logging out from the settings screen
 * leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsGoesBackToLogin() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000003");
        program.follow();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity"), program.reached);

        program.current.findViewById(R.id.layout_setting).performClick();
        program.follow();
        assertTrue(program.current instanceof SettingActivity);
        program.current.findViewById(R.id.btn_logout).performClick();
        StartLogin.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.follow();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity", "SettingActivity", "LoginActivity"),
                program.reached);
        assertTrue(MHCore.getInstance().getLoginService().isLoggedOut());
    }
}
