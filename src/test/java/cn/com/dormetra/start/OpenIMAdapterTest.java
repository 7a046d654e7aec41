package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat through the app's IM layer (IMInterface / OpenIMAdapter) on the IM stand-in, as the program
 * joins it: a user logs in through the login screen, and MainActivity logs in to IM with the account
 * the backend hands out (tp_info, password encrypted). The other account is a second IM client in
 * the same process, made directly through the IM SDK's API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class OpenIMAdapterTest {

    /**
     * A user logs in through the program, which logs in to IM (the Application starts once per JVM,
     * so one test); a peer with its own IM client and the user then write to each other.
     */
    @Test
    public void textsGoBothWaysBetweenTheUserAndAContact() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000011");
        program.follow();
        long me = Program.server.userId("008613800000011");
        assertTrue("IM login", TestBackend.waitFor(() -> IMInterface.loggedIn));
        long peer = Program.server.addUser(TestBackend.newPhoneNumber(), "Peer");
        List<YWMessage> peerReceived = new CopyOnWriteArrayList<>();
        YWIMCore peerCore = YWAPI.createIMCore("im" + peer, OpenIMAdapter.appKey);
        peerCore.getConversationService().addP2PPushListener((contact, messages) -> peerReceived.addAll(messages));
        peerCore.getLoginService().login(YWLoginParam.createLoginParam("im" + peer, "secret"), null);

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

        YWMessage message = YWMessageChannel.createTextMessage("hello me");
        peerCore.getConversationService().getConversationCreater()
                .createConversationIfNotExist(YWContactFactory.createAPPContactImpl("im" + me, OpenIMAdapter.appKey))
                .getMessageSender().sendMessage(message, 120, null);
        assertTrue("a chat log arrives", TestBackend.waitFor(() -> session.getRecentLog() != null
                && "hello me".equals(session.getRecentLog().getDisplayText(false))));
        MHIChatLog log = session.getRecentLog();
        assertEquals(peer, log.getSender().getId());
    }
}
