package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.BottomPopupView;
import cn.com.dormetra.ui.activity.MxRemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The remote control's keys act: the keypad key opens the number pad, the PTZ key the camera screen (J20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class RemoteControlTest extends LoggedInScreens {

    @Test
    public void keysAct() throws Exception {
        Activity remote = open(MxRemoteActivity.class, new Intent().putExtra("contact_id", peer.getId()));
        remote.findViewById(R.id.iv_key_keypad).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof BottomPopupView);
        StartLogin.idle();
        assertEquals("MxRemotePTZActivity", clickAndFollow(remote, R.id.iv_key_ptz));
    }
}
