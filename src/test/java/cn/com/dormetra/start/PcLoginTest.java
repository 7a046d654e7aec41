package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.util.ProgressHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A PC's login QR code scanned: the PC asks to log in (PCLoginActivity), and "取消" refuses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class PcLoginTest {

    @Test
    public void scannedPcLoginIsAskedAndRefused() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000008");
        program.follow();
        Activity main = program.current;
        DiscoverFragment.handleScanResult(main, new ProgressHandler(main, null),
                new Intent().putExtra("text", Program.server.pcLoginQrCode()));
        program.follow();
        assertEquals("PCLoginActivity", program.reached.get(program.reached.size() - 1));
        assertEquals("电脑端请求登录", ((TextView) program.current.findViewById(R.id.tv_pc_login_status)).getText().toString());
        program.current.findViewById(R.id.btn_pc_login_cancel).performClick();
        program.follow();
        assertTrue(program.current.isFinishing());
    }
}
