/*
 * Logs in and feeds the server's PC login QR code into the scan handling as if it had been
 * scanned, which opens the PC login screen. Accepting there closes the screen, and once the
 * session list resumes, its PC bar shows with the logged-in text. A second request pushed by the
 * server opens the screen again, and refusing closes it. After the status check has had time to
 * run, the bar is still visible.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A PC's login QR code scanned: the PC asks to log in (PCLoginActivity), "登录" accepts it and the
 * session list's PC bar shows and says so; the PC's next request is refused with "取消" (J5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class PcLoginTest {

    @Test
    public void scannedPcLoginIsAcceptedAndASecondRefused() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000008");
        program.follow();
        Activity main = program.current;
        // The scan result is passed as an intent with a "text" extra, handled on the main screen
        // with a progress handler bound to it.
        DiscoverFragment.handleScanResult(main, new ProgressHandler(main, null),
                new Intent().putExtra("text", Program.server.pcLoginQrCode()));
        program.follow();
        // Every screen is appended to reached, so its last entry shows which screen opened.
        assertEquals("PCLoginActivity", program.reached.get(program.reached.size() - 1));
        assertEquals("电脑端请求登录", ((TextView) program.current.findViewById(R.id.tv_pc_login_status)).getText().toString());
        TestBackend.tap(program.current.findViewById(R.id.btn_pc_login_ok));
        program.follow();
        // The screen closes itself; program.current still points at it, which is why the main
        // screen was kept aside.
        assertTrue(program.current.isFinishing());
        // Back on the main screen, the session list (its first tab) asks the PC's status again.
        main.getFragmentManager().getFragments().get(0).onResume();
        program.follow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pc_logged_in_bar).getVisibility());
        // The bar says so, in every variant (this one is not sifa).
        assertEquals("电脑端已登录", ((TextView) main.findViewById(R.id.pc_logined_text_tv)).getText().toString());

        // The server pushes a new request for this user without any scan.
        Program.server.requestPcLogin(Program.server.userId("008613800000008"));
        program.follow();
        assertEquals("PCLoginActivity", program.reached.get(program.reached.size() - 1));
        TestBackend.tap(program.current.findViewById(R.id.btn_pc_login_cancel));
        program.follow();
        assertTrue(program.current.isFinishing());
        // The PC stays logged in when the status check after this refusal has run its 15 s.
        main.getFragmentManager().getFragments().get(0).onResume();
        // Idles for 16 seconds of real time, one second past the check's 15, by calling
        // StartLogin.idle repeatedly so delayed work gets to run.
        for (long resumed = System.currentTimeMillis(); System.currentTimeMillis() - resumed < 16000; ) {
            StartLogin.idle();
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.pc_logged_in_bar).getVisibility());
    }
}
