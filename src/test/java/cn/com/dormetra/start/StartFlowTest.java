package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import cn.com.dormetra.ui.fragment.LoginStep2Fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.util.ObjectSerializableUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The program from SplashActivity, as the start command runs it. The SDK's preferences and
 * services are process-wide singletons that hold on to the first Application, so the program is
 * started once and the jobs are checked one after the other on it: first start, the screen's own
 * check of the number, login with the profile step, logout from the settings screen, login of an
 * account that has a name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class StartFlowTest {

    @Test
    public void startLoginLogout() throws Exception {
        Program program = new Program(false).start();
        // A first start; this build's variant (product_channel "mingxin") has no region screen.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), program.reached);
        LoginActivity login = (LoginActivity) program.current;
        assertTrue(login.findViewById(R.id.button_log_in).isShown());

        // An empty number is refused by the login screen itself.
        login.findViewById(R.id.button_log_in).performClick();
        StartLogin.idle();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("");
        ((EditText) login.findViewById(R.id.edt_captcha)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        program.follow();
        assertEquals(login.getString(R.string.error_invalid_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals(login, program.current);

        // An account the server has no name for goes through the profile step.
        StartLogin.logIn(login, Program.server, "13800000002", "");
        program.follow();
        assertTrue(login.getFragmentManager().findFragmentById(R.id.layout_fragment_container) instanceof LoginStep2Fragment);
        assertEquals(login, program.current);
        ((EditText) login.findViewById(R.id.edt_nickname)).setText("Nick");
        ((EditText) login.findViewById(R.id.edt_realname)).setText("Real Name");
        login.findViewById(R.id.btn_save).performClick();
        program.follow();
        assertEquals("MainActivity", last(program));

        // Logging out from the settings screen leads back to the login screen.
        program.current.findViewById(R.id.layout_setting).performClick();
        program.follow();
        assertTrue(program.current instanceof SettingActivity);
        program.current.findViewById(R.id.btn_logout).performClick();
        StartLogin.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.follow();
        assertEquals("LoginActivity", last(program));

        // An account with a name goes from the code straight to the main screen.
        StartLogin.logIn(program.current, Program.server, "13800000003");
        program.follow();
        assertEquals("MainActivity", last(program));
        System.out.println("Screens reached: " + program.reached);
        MainActivity main = (MainActivity) program.current;
        String user = "008613800000003";

        // The server expires the token: the next request is refused and the program refreshes it.
        String first = Program.server.tokenOf(user);
        assertTrue(Program.server.expireToken(first));
        MHCore.getInstance().getLoginService().getPersonInfo(null);
        assertTrue(TestBackend.waitFor(() -> Program.server.tokenOf(user) != null
                && Program.server.tokenOf(user).equals(MHSDKPreference.getInstance().loginToken.getValue())
                && MHCore.getInstance().getLoginService().isLoggedIn()));
        assertTrue(!first.equals(Program.server.tokenOf(user)));

        assertEquals(main, program.current);

        // Expired again, and this time the refresh fails: the server is out of reach when the
        // program handles the refusal (which waits for the main looper). 15 s later the program
        // asks for a new login.
        String second = Program.server.tokenOf(user);
        assertTrue(Program.server.expireToken(second));
        MHCore.getInstance().getLoginService().getPersonInfo(null);
        Thread.sleep(2000);
        MHServerHosts.initHosts(Collections.singletonList(new MHServerHosts("127.0.0.1", "127.0.0.1", "127.0.0.1",
                "1", "1", "1")), Collections.singletonList(Program.server.upgradeHost()), 0, 0);
        assertTrue(TestBackend.waitFor(() -> !MHCore.getInstance().getLoginService().isRefreshingToken()
                && MHCore.getInstance().getLoginService().getLoginStatus() == MHILoginService.LoginStatus.LOGGED_EXPIRED));
        PhoneCallApplication.getInstance().loadHostsConfig();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(relogin);
        assertTrue(relogin.isShowing());
        assertEquals("您的登录已失效，请您重新登录", shadowOf(relogin).getMessage().toString());
        relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.follow();
        assertEquals("LoginActivity", last(program));

        // The region choice belongs to the sifa and education variants; this build is neither,
        // so the variant is switched to education here, whose region screen lists the bundled
        // app infos (SelectProvinceFragment).
        MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), "common_education");
        try {
            Program next = new Program(false).start();
            assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), next.reached);
            LoginActivity landing = (LoginActivity) next.current;
            landing.findViewById(R.id.button_log_in).performClick();
            next.follow();
            assertEquals("SelectServerActivity", last(next));
            ListView provinces = (ListView) next.current.findViewById(R.id.vertital_listView);
            assertTrue(TestBackend.waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 1));
            provinces.performItemClick(null, 1, 1);
            StartLogin.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartLogin.idle();
            assertTrue(next.current.isFinishing());
            shadowOf(landing).receiveResult(new Intent(landing, SelectServerActivity.class),
                    shadowOf(next.current).getResultCode(), null);
            assertEquals("江西", ((Button) landing.findViewById(R.id.select_province_btn)).getText().toString());

            // The next start reads the saved choice.
            Program again = new Program(false).start();
            assertEquals("江西", ObjectSerializableUtil.loadObject("app_info", AppInfo.class).getProvince());
            assertEquals("江西", ((Button) again.current.findViewById(R.id.select_province_btn)).getText().toString());
        } finally {
            MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(),
                    PhoneCallApplication.getInstance().getString(R.string.product_channel));
        }
    }

    private static String last(Program program) {
        return program.reached.get(program.reached.size() - 1);
    }
}
