package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.BottomPopupView;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.util.DevicesLastManager;

import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A box the user uses is listed by the remote-box list (Discover's 遥控器) and opens its remote
 * control, with the PTZ settings its serial calls for; the 菜单 key reaches the box, the keypad key
 * opens the number pad, the PTZ key the camera screen (J20).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class RemoteControlTest extends LoggedInScreens {

    @Test
    public void aUsedBoxOpensItsRemoteWhoseKeysAct() throws Exception {
        Program.server.addDevice("50000021", "Hall", "MX-500", peer.getId(), Program.server.userId("008613800000005"));
        TestBackend.tap(program.current.findViewById(R.id.layout_remote_box));
        program.follow();
        ListView boxes = (ListView) program.current.findViewById(R.id.lv_remote);
        // The list has to reach two rows before the one at position 1 is clicked.
        assertTrue(TestBackend.waitFor(() -> boxes.getCount() == 2));
        boxes.performItemClick(null, 1, 1);
        program.follow();
        Activity remote = program.current;
        assertEquals("MxRemoteActivity", remote.getClass().getSimpleName());
        // The box is remembered as recently used, and its last-use time reads back after a reload.
        RemoteBeen used = DevicesLastManager.getInstance().loadList().get(0);
        // The stored id is a string; it is parsed as a number and compared with the contact_id
        // extra that opened the remote, where -1 means the extra was missing.
        assertEquals(remote.getIntent().getLongExtra("contact_id", -1L), Long.parseLong(used.getId()));
        assertTrue("last-use time read back as " + used.getLastUseTime(), used.getLastUseTime() > 0);
        // A box whose serial starts with "50" has PTZ settings.
        assertEquals(View.VISIBLE, remote.findViewById(R.id.ll_set_ptz).getVisibility());
        // The 菜单 key reaches the box's push client as KEYCODE_MENU.
        List<String> box = pushClient("50000021");
        TestBackend.tap(remote.findViewById(R.id.iv_key_menu));
        // The messages are raw JSON strings, so a plain contains on the quoted keycode is enough.
        assertTrue(TestBackend.waitFor(() -> box.stream().anyMatch(m -> m.contains("\"keycode\":\"82\""))));
        TestBackend.tap(remote.findViewById(R.id.iv_key_keypad));
        // The popup is read from the Application's shadow, where Robolectric records the latest
        // PopupWindow shown.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof BottomPopupView);
        StartLogin.idle();
        assertEquals("MxRemotePTZActivity", clickAndFollow(remote, R.id.iv_key_ptz));
    }

    /** The account logged in on a push socket of its own; returns the messages it receives. */
    private static List<String> pushClient(String username) throws Exception {
        String basic = "Basic " + Base64.getEncoder().encodeToString((Program.server.loginElsewhere(username) + ":0:v1").getBytes());
        // A copy-on-write list, because OkHttp calls onMessage on its own thread while the test
        // thread reads the list inside waitFor.
        List<String> got = new CopyOnWriteArrayList<>();
        new OkHttpClient().newWebSocket(new Request.Builder()
                .url("ws://" + Program.server.host() + ":" + Program.server.port() + "/push/subscribe").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"type\":\"identify_req\",\"token\":\"" + basic + "\"}");
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                got.add(text);
            }
        });
        // Returns only once the socket has been answered with identify_res, so later waits see
        // only messages that come after it.
        assertTrue(TestBackend.waitFor(() -> got.stream().anyMatch(m -> m.contains("identify_res"))));
        return got;
    }
}
