/*
 * Exercises the chat screen of a logged-in account in one long run. First, a group chat checks
 * that a draft survives closing and reopening. Next, a second IM client acting as the peer sends
 * three messages to this account, and the test opens the chat and checks the unread dots. It then
 * sends an emoji from the emoji panel and a picture through the picker, checking each as the
 * session's most recent log. The helpers find chat rows by content type among the laid-out rows
 * and read their unread dots.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ChatContentImText;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * An emoji picked from a chat's emoji panel (EmojiPageAdapter's pages), open under the chat with
 * all its rows, is sent, and so is a picture from the picker, decoded as the start command decodes
 * it (native graphics) (J15). A group chat opens with the draft left in it, not its group id, and
 * of the texts, pictures and voice messages received while the chat was closed only a voice
 * message carries the unread dot, until it is played (J5, J15).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Program.LauncherApplication.class)
public class ChatSendTest extends LoggedInScreens {

    @Test
    public void emojiAndPictureAreSent() throws Exception {
        // A group chat opened from the main screen's list shows an empty input and 更多; text left
        // typed in it is there when it is opened again.
        MHISession team = MHCore.getInstance().getSessionService().getSession(createGroup(false, false));
        ActivityController<SessionActivity> groupChat = openFromList(team);
        EditText input = (EditText) groupChat.get().findViewById(R.id.et_im_text);
        assertEquals("", input.getText().toString());
        assertTrue(groupChat.get().findViewById(R.id.iv_rich_im).isShown());
        TestBackend.tap(input);
        input.setText("see you at 9");
        // The chat is fully torn down, so the text seen on reopening must come from what was
        // saved, not from the live field.
        groupChat.pause().stop().destroy();
        groupChat = openFromList(team);
        assertEquals("see you at 9", ((EditText) groupChat.get().findViewById(R.id.et_im_text)).getText().toString());
        groupChat.pause().stop().destroy();

        // The peer writes while the chat is closed: a text, a picture and a voice message.
        assertTrue(TestBackend.waitFor(() -> IMInterface.loggedIn));
        YWIMCore peerCore = OpenIMAdapterTest.client(peer.getId(), new java.util.ArrayList<>());
        YWConversation toMe = peerCore.getConversationService().getConversationCreater().createConversationIfNotExist(
                YWContactFactory.createAPPContactImpl("im" + Program.server.userId("008613800000005"), OpenIMAdapter.appKey));
        // One small file of plain bytes serves as the payload of both the picture and the voice
        // message; only their content types matter below.
        File media = File.createTempFile("media", ".amr");
        Files.write(media.toPath(), "media bytes".getBytes("UTF-8"));
        toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("hello"), 120, null);
        toMe.getMessageSender().sendMessage(YWMessageChannel.createImageMessage(media.getPath(), null, 8, 8,
                (int) media.length(), "jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE), 120, null);
        toMe.getMessageSender().sendMessage(YWMessageChannel.createAudioMessage(media.getPath(), 2,
                (int) media.length(), "amr"), 120, null);
        MHISession session = MHCore.getInstance().getSessionService().getSession(peer);
        // The voice message is sent last, so the test waits until it is the most recent log.
        assertTrue(TestBackend.waitFor(() -> session.getRecentLog() != null
                && session.getRecentLog().getContent() instanceof ChatContentImAudio));
        Activity chat = open(SessionActivity.class, new Intent().putExtra("id", session.getId()));
        // Laid out first, since row() only looks at laid-out rows.
        Program.draw(chat);
        assertFalse("text dot", dotShown(row(chat, ChatContentImText.class)));
        assertFalse("picture dot", dotShown(row(chat, ChatContentImImage.class)));
        assertTrue("voice dot", dotShown(row(chat, ChatContentImAudio.class)));
        // Tapping the voice content plays it. The dot is re-read after each redraw until it is
        // gone.
        TestBackend.tap(row(chat, ChatContentImAudio.class).findViewById(R.id.layout_content));
        assertTrue("voice dot gone once played", TestBackend.waitFor(() -> {
            Program.draw(chat);
            return !dotShown(row(chat, ChatContentImAudio.class));
        }));

        TestBackend.tap(chat.findViewById(R.id.et_im_text));
        // The input is tapped first; then the emoji key opens the panel.
        TestBackend.tap(chat.findViewById(R.id.cb_im_emoji));
        // The pager makes its pages when it is laid out.
        Program.draw(chat);
        StartLogin.idle();
        GridView page = (GridView) chat.findViewById(R.id.emoji_grid);
        // The open panel leaves the chat its room and shows the page's last row whole.
        assertTrue(chat.findViewById(R.id.calllog_fragment_container).getHeight() > 0);
        assertEquals(page.getCount(), page.getChildCount());
        assertTrue(page.getChildAt(page.getChildCount() - 1).getBottom() <= page.getHeight());
        // A null view is enough for performItemClick; position 0 picks the page's first emoji.
        page.performItemClick(null, 0, 0);
        TestBackend.tap(chat.findViewById(R.id.btn_send));
        assertTrue(TestBackend.waitFor(() -> session.getRecentLog().isSentByMe()));
        // The sent message must display as the same item the page held at position 0.
        assertEquals(page.getItemAtPosition(0), session.getRecentLog().getDisplayText(false));

        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 100×100 bitmap, written as PNG.
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture entry is in the panel that the key beside 表情 opens.
        TestBackend.tap(chat.findViewById(R.id.iv_rich_im));
        TestBackend.tap(chat.findViewById(R.id.layout_send_image));
        // Answers the picker intent that the tap started, with the file passed as the "uri" extra.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.fromFile(picture)));
        assertTrue(TestBackend.waitFor(() -> "[图片]".equals(session.getRecentLog().getDisplayText(false))));
    }

    /** The chat of a session opened by a tap on its row in the main screen's list. */
    private ActivityController<SessionActivity> openFromList(MHISession session) throws Exception {
        // Rows are matched by identity, so this relies on the list holding the same session object
        // that getSession returned.
        program.tapSessionRow(item -> item == session);
        // Built from the intent the tap started. setup takes the chat through create, start and
        // resume.
        ActivityController<SessionActivity> chat = Robolectric.buildActivity(SessionActivity.class,
                shadowOf(program.current).getNextStartedActivity()).setup();
        StartLogin.idle();
        return chat;
    }

    /** The chat's row of the log with the content given, as laid out. */
    private static View row(Activity chat, Class<?> content) {
        ListView list = (ListView) chat.findViewById(R.id.calllog_fragment_container).findViewById(R.id.lv_list);
        // Only laid-out children are walked. Child i is adapter position getFirstVisiblePosition()
        // + i, so child 0 with three rows scrolled away is position 3. The first matching row
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object log = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (log instanceof MHIChatLog && content.isInstance(((MHIChatLog) log).getContent())) {
                return list.getChildAt(i);
            }
        }
        // Thrown when no row on screen holds that content.
        throw new AssertionError("no row of " + content.getSimpleName());
    }

    private static boolean dotShown(View row) {
        View dot = row.findViewById(R.id.iv_unread_indicator);
        // False when the row's layout has no indicator, or when the indicator or any of its
        // parents is hidden.
        return dot != null && dot.isShown();
    }
}
