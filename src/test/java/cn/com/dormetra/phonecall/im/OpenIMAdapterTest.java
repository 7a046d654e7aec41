package cn.com.dormetra.phonecall.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat through the app's IM layer (IMInterface / OpenIMAdapter) on the IM stand-in: the app's user
 * gets its IM account from the backend (tp_info, password encrypted) and logs in with it, as
 * MainActivity starts it. The other account is a second IM client in the same process, made
 * directly through the IM SDK's API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OpenIMAdapterTest.ImApplication.class)
public class OpenIMAdapterTest {

    /**
     * The app's Application type, for the IM layer's PhoneCallApplication.getInstance(); the SDK and
     * its settings are set up by TestBackend instead of its onCreate.
     */
    public static class ImApplication extends PhoneCallApplication {
        @Override
        public void onCreate() {
            try {
                Field instance = PhoneCallApplication.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private StubServer server;
    private long me;
    private long peer;
    private YWIMCore peerCore;
    private final List<YWMessage> peerReceived = new CopyOnWriteArrayList<>();

    /** A fresh user logged in to the SDK and to IM, and a peer user with its own IM client. */
    @Before
    public void logIn() throws Exception {
        server = TestBackend.start();
        if (IMInterface.loggedIn) {
            IMInterface.logout();
        }
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        me = server.userId(phone);
        IMInterface.login();
        assertTrue("IM login", TestBackend.waitFor(() -> IMInterface.loggedIn));

        peer = server.addUser(TestBackend.newPhoneNumber(), "Peer");
        peerCore = client(peer, peerReceived);
    }

    /** An IM client logged in as the user's account, keeping what it is pushed. */
    private static YWIMCore client(long user, List<YWMessage> received) {
        YWIMCore core = YWAPI.createIMCore("im" + user, OpenIMAdapter.appKey);
        core.getConversationService().addP2PPushListener((contact, messages) -> received.addAll(messages));
        core.getConversationService().addTribePushListener((tribe, messages) -> received.addAll(messages));
        core.getLoginService().login(YWLoginParam.createLoginParam("im" + user, "secret"), null);
        return core;
    }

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

    @Test
    public void textSentToAContactReachesTheirListener() throws Exception {
        MHIContact contact = MHCore.getInstance().getContactService().findContact(peer);
        MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
        final int[] sent = {0};
        IMInterface.sendText("hello peer", session, sent(sent));

        assertTrue("peer receives", TestBackend.waitFor(() -> !peerReceived.isEmpty()));
        assertEquals("hello peer", peerReceived.get(0).getContent());
        assertEquals("im" + me, peerReceived.get(0).getAuthorUserId());
        assertTrue(TestBackend.waitFor(() -> sent[0] != 0));
        assertEquals(1, sent[0]);
    }

    @Test
    public void textFromAContactBecomesAChatLogOfTheirSession() throws Exception {
        MHIContact contact = MHCore.getInstance().getContactService().findContact(peer);
        final MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
        YWMessage message = YWMessageChannel.createTextMessage("hello me");
        peerCore.getConversationService().getConversationCreater()
                .createConversationIfNotExist(YWContactFactory.createAPPContactImpl("im" + me, OpenIMAdapter.appKey))
                .getMessageSender().sendMessage(message, 120, null);

        assertTrue("a chat log arrives", TestBackend.waitFor(() -> session.getRecentLog() != null));
        MHIChatLog log = session.getRecentLog();
        assertEquals("hello me", log.getDisplayText(false));
        assertEquals(peer, log.getSender().getId());
    }

    /**
     * The backend makes a new group's IM tribe of its members and hands the app the tribe id
     * (tp_chatid); a text to the group session reaches the other members' IM clients.
     */
    @Test
    public void groupTextReachesTheOtherMembers() throws Exception {
        long other = server.addUser(TestBackend.newPhoneNumber(), "Other");
        List<YWMessage> otherReceived = new CopyOnWriteArrayList<>();
        client(other, otherReceived);
        MHIContactService contacts = MHCore.getInstance().getContactService();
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
        assertTrue("the tribe id arrives", TestBackend.waitFor(() -> group[0] != null && !TextUtils.isEmpty(group[0].getDescription())));

        final int[] sent = {0};
        IMInterface.sendText("hello team", MHCore.getInstance().getSessionService().getSession(group[0]), sent(sent));
        assertTrue(TestBackend.waitFor(() -> peerReceived.size() == 1 && otherReceived.size() == 1));
        assertEquals("hello team", peerReceived.get(0).getContent());
        assertEquals("hello team", otherReceived.get(0).getContent());
        assertEquals(1, sent[0]);
    }

    /** A picture a contact sends is fetched over http into the image log's thumbnail file. */
    @Test
    public void pictureFromAContactIsDownloaded() throws Exception {
        ChatContentImImage.initResources(R.drawable.session_im_image_download_fail);
        MHISession session = MHCore.getInstance().getSessionService().getSession(
                MHCore.getInstance().getContactService().findContact(peer));
        File picture = File.createTempFile("picture", ".jpg");
        byte[] bytes = "picture bytes".getBytes("UTF-8");
        Files.write(picture.toPath(), bytes);
        peerCore.getConversationService().getConversationCreater()
                .createConversationIfNotExist(YWContactFactory.createAPPContactImpl("im" + me, OpenIMAdapter.appKey))
                .getMessageSender().sendMessage(YWMessageChannel.createImageMessage(picture.getPath(), null, 8, 8,
                        bytes.length, "jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE), 120, null);

        assertTrue("an image log arrives", TestBackend.waitFor(() -> session.getRecentLog() != null));
        File thumbnail = new File(((ChatContentImImage) session.getRecentLog().getContent()).getFilePath(true));
        assertTrue("downloaded", TestBackend.waitFor(() -> thumbnail.length() == bytes.length));
        assertArrayEquals(bytes, Files.readAllBytes(thumbnail.toPath()));
    }
}
