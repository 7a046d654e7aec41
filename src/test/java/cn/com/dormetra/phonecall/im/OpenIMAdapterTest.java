package cn.com.dormetra.phonecall.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.stub.server.StubServer;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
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
        peerCore = YWAPI.createIMCore("im" + peer, OpenIMAdapter.appKey);
        peerCore.getConversationService().addP2PPushListener((contact, messages) -> peerReceived.addAll(messages));
        peerCore.getLoginService().login(YWLoginParam.createLoginParam("im" + peer, "secret"), null);
    }

    @Test
    public void textSentToAContactReachesTheirListener() throws Exception {
        MHIContact contact = MHCore.getInstance().getContactService().findContact(peer);
        MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
        final int[] sent = {0};
        IMInterface.sendText("hello peer", session, new MHOperationCallback.MHProgressCallback<Object, Object>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Object data) {
                sent[0] = 1;
            }

            @Override
            public void onFailure(int errorCode, Object data) {
                sent[0] = -1;
            }
        });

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
}
