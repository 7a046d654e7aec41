/*
 * Starts from the logged-in main screen and drives Linphone's registration through network
 * reachability to check the session list's unavailable bar and its long-press handling.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session list's bar follows the SIP registration (shown while it fails), and a long press on
 * its header rows offers nothing (J6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class SessionListBarTest extends LoggedInScreens {

    @Test
    public void barFollowsSipRegistration() throws Exception {
        ListView list = (ListView) program.current.findViewById(R.id.lv_list);
        // Position 0 with a null view; false means the long press was not taken.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        View bar = program.current.findViewById(R.id.network_unavailable_bar);
        // The account as SelectFsUtil sets it.
        LinphoneUtils.updateSipAccount("100", "127.0.0.1:5060", "");
        LinphoneCore core = LinphoneManager.getLc();
        core.setNetworkReachable(false);
        // With the network unreachable, refreshing the registers makes the registration fail,
        // which the bar should show.
        core.refreshRegisters();
        StartLogin.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        core.setNetworkReachable(true);
        // The bar's state is read only after the main looper has run, since the registration state
        // reaches the screen through it.
        StartLogin.idle();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
