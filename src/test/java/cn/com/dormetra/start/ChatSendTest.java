package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An emoji picked from a chat's emoji panel (EmojiPageAdapter's pages), open under the chat with
 * all its rows, is sent, and so is a picture from the picker, decoded as the start command decodes
 * it (native graphics) (J15).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Program.LauncherApplication.class)
public class ChatSendTest extends LoggedInScreens {

    @Test
    public void emojiAndPictureAreSent() throws Exception {
        MHISession session = MHCore.getInstance().getSessionService().getSession(peer);
        Activity chat = open(SessionActivity.class, new Intent().putExtra("id", session.getId()));
        TestBackend.tap(chat.findViewById(R.id.et_im_text));
        TestBackend.tap(chat.findViewById(R.id.cb_im_emoji));
        // The pager makes its pages when it is laid out.
        Program.draw(chat);
        StartLogin.idle();
        GridView page = (GridView) chat.findViewById(R.id.emoji_grid);
        // The open panel leaves the chat its room and shows the page's last row whole.
        assertTrue(chat.findViewById(R.id.calllog_fragment_container).getHeight() > 0);
        assertEquals(page.getCount(), page.getChildCount());
        assertTrue(page.getChildAt(page.getChildCount() - 1).getBottom() <= page.getHeight());
        page.performItemClick(null, 0, 0);
        TestBackend.tap(chat.findViewById(R.id.btn_send));
        assertTrue(TestBackend.waitFor(() -> session.getRecentLog() != null));
        assertEquals(page.getItemAtPosition(0), session.getRecentLog().getDisplayText(false));

        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture entry is in the panel that the key beside 表情 opens.
        TestBackend.tap(chat.findViewById(R.id.iv_rich_im));
        TestBackend.tap(chat.findViewById(R.id.layout_send_image));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.fromFile(picture)));
        assertTrue(TestBackend.waitFor(() -> "[图片]".equals(session.getRecentLog().getDisplayText(false))));
    }
}
