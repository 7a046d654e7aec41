/*
 * Exercises chat between the program's SDK sessions and the IM layer. After login, MainActivity
 * signs in to IM, and the other users get IM cores from client under "im" plus their backend id,
 * with everything pushed to them collected in a list. The single test sends texts both ways and an
 * image to the user, checks that a text read in an open chat leaves no unread count, then creates
 * a group whose chat id is the IM tribe id and sends group texts both ways. The helper sent turns
 * a send callback into an int flag that waitFor can poll.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat through the app's IM layer (IMInterface / OpenIMAdapter) on the IM stand-in, as the program
 * joins it: a user logs in through the login screen, and MainActivity logs in to IM with the account
 * the backend hands out (tp_info, password encrypted). The other accounts are IM clients in the same
 * process, made directly through the IM SDK's API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class OpenIMAdapterTest {

    /** An IM client logged in as the user's account, keeping what it is pushed. */
    static YWIMCore client(long user, List<YWMessage> received) {
        // The IM account name is "im" followed by the backend id, which is why authors are
        // compared with "im" plus the user's id.
        YWIMCore core = YWAPI.createIMCore("im" + user, OpenIMAdapter.appKey);
        // Both push listeners append to the same list, so direct and group messages alike are
        // collected. Callers pass CopyOnWriteArrayList because the test reads the list while
        // pushes add to it.
        core.getConversationService().addP2PPushListener((contact, messages) -> received.addAll(messages));
        core.getConversationService().addTribePushListener((tribe, messages) -> received.addAll(messages));
        // Login passes no callback and is not awaited; later waitFor checks on received messages
        // depend on it having finished.
        core.getLoginService().login(YWLoginParam.createLoginParam("im" + user, "secret"), null);
        return core;
    }

    /**
     * The flag stays 0 until a callback runs, then becomes 1 on success and -1 on failure;
     * progress is ignored.
     */
    private static MHOperationCallback.MHProgressCallback<Object, Object> sent(final int[] result) {
        return new MHOperationCallback.MHProgressCallback<Object, Object>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Object data) {
                result[0] = 1;
            }

            @Override
            public void onFailure(int errorCode, Object data) {
                result[0] = -1;
            }
        };
    }

    /**
     * A user logs in through the program, which logs in to IM (the Application starts once per JVM,
     * so one test); a contact and the user write to each other, the contact's picture is fetched over
     * http, a text read in the open chat leaves no unread count, and a text to a new group (its IM
     * tribe id handed over as tp_chatid) reaches both members, whose group texts reach the user's chat.
     */
    @Test
    public void textsPicturesAndGroupTexts() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000011");
        program.follow();
        long me = Program.server.userId("008613800000011");
        // IM login happens only after MainActivity starts, so the test waits for the flag before
        // anyone sends.
        assertTrue("IM login", TestBackend.waitFor(() -> IMInterface.loggedIn));
        // A fresh phone number makes the peer a new user each run.
        long peer = Program.server.addUser(TestBackend.newPhoneNumber(), "Peer");
        List<YWMessage> peerReceived = new CopyOnWriteArrayList<>();
        YWIMCore peerCore = client(peer, peerReceived);
        MHIContactService contacts = MHCore.getInstance().getContactService();

        // The session is looked up by the contact, so the same session later receives the peer's
        // replies.
        MHISession session = MHCore.getInstance().getSessionService().getSession(contacts.findContact(peer));
        final int[] sent = {0};
        IMInterface.sendText("hello peer", session, sent(sent));
        assertTrue("peer receives", TestBackend.waitFor(() -> !peerReceived.isEmpty()));
        assertEquals("hello peer", peerReceived.get(0).getContent());
        assertEquals("im" + me, peerReceived.get(0).getAuthorUserId());
        // The success callback can come after delivery, so it is waited for separately.
        assertTrue(TestBackend.waitFor(() -> sent[0] != 0));
        assertEquals(1, sent[0]);

        // The peer addresses the user by the IM name and the adapter's app key, which is the way
        // the user's own client is known.
        YWConversation toMe = peerCore.getConversationService().getConversationCreater()
                .createConversationIfNotExist(YWContactFactory.createAPPContactImpl("im" + me, OpenIMAdapter.appKey));
        toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("hello me"), 120, null);
        assertTrue("a chat log arrives", TestBackend.waitFor(() -> session.getRecentLog() != null
                && "hello me".equals(session.getRecentLog().getDisplayText(false))));
        // The SDK maps the IM author back to the backend user's id.
        assertEquals(peer, session.getRecentLog().getSender().getId());

        // The image content is given its failure drawable before any image log is built.
        ChatContentImImage.initResources(R.drawable.session_im_image_download_fail);
        File picture = File.createTempFile("picture", ".jpg");
        // The bytes are not a real picture; the message only declares an 8 by 8 size and their
        // length.
        byte[] bytes = "picture bytes".getBytes("UTF-8");
        Files.write(picture.toPath(), bytes);
        toMe.getMessageSender().sendMessage(YWMessageChannel.createImageMessage(picture.getPath(), null, 8, 8,
                bytes.length, "jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE), 120, null);
        assertTrue("an image log arrives", TestBackend.waitFor(
                () -> session.getRecentLog().getContent() instanceof ChatContentImImage));
        // getFilePath(true) gives the thumbnail's path, which stays empty until the download ends.
        File thumbnail = new File(((ChatContentImImage) session.getRecentLog().getContent()).getFilePath(true));
        // Fetched over http into the thumbnail file (the program's screens may store it re-encoded).
        assertTrue("downloaded", TestBackend.waitFor(() -> thumbnail.length() > 0));

        // A text read in the open chat leaves no unread count (the row's badge) once the chat is left.
        ActivityController<SessionActivity> chat = Robolectric.buildActivity(SessionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("id", session.getId())).setup();
        toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("read here"), 120, null);
        assertTrue(TestBackend.waitFor(() -> "read here".equals(session.getRecentLog().getDisplayText(false))));
        // Leaving the chat through pause, stop and destroy is when the unread count is checked.
        chat.pause().stop().destroy();
        assertEquals(0, session.getUnreadCount());

        long other = Program.server.addUser(TestBackend.newPhoneNumber(), "Other");
        List<YWMessage> otherReceived = new CopyOnWriteArrayList<>();
        YWIMCore otherCore = client(other, otherReceived);
        // Clearing the peer's list lets the group check below count only the group text, one
        // message per member.
        peerReceived.clear();
        final MHIGroup[] group = new MHIGroup[1];
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", false, false,
                new ArrayList<>(Arrays.asList(contacts.findContact(peer), contacts.findContact(other))),
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup created) {
                        group[0] = created;
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                    }
                });
        // The group may be set before its chat id arrives, and the group send needs the id, so
        // both are waited for.
        assertTrue("the tribe id arrives", TestBackend.waitFor(() -> group[0] != null && !TextUtils.isEmpty(group[0].getChatid())));
        // The sent array is reused and already holds 1, so delivery is checked only through the
        // received lists.
        IMInterface.sendText("hello team", MHCore.getInstance().getSessionService().getSession(group[0]), sent(sent));
        // Exactly one message each; a duplicate delivery fails the wait.
        assertTrue(TestBackend.waitFor(() -> peerReceived.size() == 1 && otherReceived.size() == 1));
        assertEquals("hello team", peerReceived.get(0).getContent());
        assertEquals("hello team", otherReceived.get(0).getContent());

        // A group text from another member makes a chat line in the app's group session.
        MHISession groupSession = MHCore.getInstance().getSessionService().getSession(group[0]);
        // The chat id is the numeric tribe id, so the other member opens the tribe conversation by
        // parsing it as a long.
        otherCore.getConversationService().getConversationCreater().createTribeConversation(
                Long.parseLong(group[0].getChatid())).getMessageSender()
                .sendMessage(YWMessageChannel.createTextMessage("hello from other"), 120, null);
        assertTrue("a group chat log arrives", TestBackend.waitFor(() -> groupSession.getRecentLog() != null
                && "hello from other".equals(groupSession.getRecentLog().getDisplayText(false))));
        // As with direct texts, the sender maps back to the other user's backend id.
        assertEquals(other, groupSession.getRecentLog().getSender().getId());
    }
}
