package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.session.MHISession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An emoji picked from a chat's emoji panel (EmojiPageAdapter's pages) is sent (J15). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class ChatEmojiTest extends LoggedInScreens {

    @Test
    public void emojiPickedFromThePanelIsSent() throws Exception {
        MHISession session = MHCore.getInstance().getSessionService().getSession(peer);
        Activity chat = open(SessionActivity.class, new Intent().putExtra("id", session.getId()));
        chat.findViewById(R.id.et_im_text).performClick();
        chat.findViewById(R.id.cb_im_emoji).performClick();
        // The pager makes its pages when it is laid out.
        View window = chat.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        StartLogin.idle();
        GridView page = (GridView) chat.findViewById(R.id.emoji_grid);
        page.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(TestBackend.waitFor(() -> session.getRecentLog() != null));
        assertEquals(page.getItemAtPosition(0), session.getRecentLog().getDisplayText(false));
    }
}
