/*
 * Logs in, opens a session with a new contact, and saves three system-message logs straight away.
 * It checks that loadLogs returns them newest first. After logging out and in again, it reloads
 * the session by its id and checks that the recent log id and the same order come back from the
 * database. assertOrder compares logs pairwise by id and display text.
 */
package com.telvilix.mhsdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dormetra.stub.server.StubServer;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Chat logs saved for a contact's session come back newest first, also after logging out and in
 * again (session and logs reloaded from the database).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatLogOrderTest {
    /**
     * The backend and SDK, and the SIP service the app starts at launch (SplashActivity); logging
     * out hangs up its calls.
     */
    @Before
    public void startApp() throws Exception {
        TestBackend.start();
        // LinphoneService is set up only when it is not yet ready, so tests in the same process do
        // not set it up twice.
        if (!LinphoneService.isReady()) {
            Robolectric.setupService(LinphoneService.class);
        }
    }

    @Test
    public void savedLogsComeBackInOrder() throws Exception {
        StubServer server = TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));
        MHIContact peer = MHCore.getInstance().getContactService()
                .findContact(server.addUser(TestBackend.newPhoneNumber(), "Peer"));
        MHISession session = MHCore.getInstance().getSessionService().getSession(peer);
        assertNotNull(session);
        // Logs right away: getSession itself must queue the session row ahead of them (foreign key).
        MHIChatLog one = MHChatLogService.getInstance().createSysMsgLog(session, "one");
        MHIChatLog two = MHChatLogService.getInstance().createSysMsgLog(session, "two");
        MHIChatLog three = MHChatLogService.getInstance().createSysMsgLog(session, "three");
        // Asks for up to 10 logs from offset 0 with null as the second argument; the three logs
        // must come back as three, two, one.
        assertOrder(MHChatLogService.getInstance().loadLogs(session, null, 0, 10), three, two, one);
        // The numeric id is kept, because after relogin the session is looked up by id rather than
        // by contact.
        int sessionId = session.getId();

        TestBackend.Result out = new TestBackend.Result();
        MHCore.getInstance().getLoginService().logout(out.simple());
        assertTrue(out.await());
        assertEquals(0, TestBackend.login(phone));
        MHISession again = MHCore.getInstance().getSessionService().getSession(sessionId);
        assertNotNull(again);
        // The reloaded session's recent log must be the last one saved, matching the first entry
        // of the newest-first list.
        assertEquals(three.getId(), again.getRecentLogId());
        assertOrder(MHChatLogService.getInstance().loadLogs(again, null, 0, 10), three, two, one);
    }

    /**
     * Checks the size first, so that a missing or extra log fails before the pairwise loop indexes
     * past the end.
     */
    private static void assertOrder(List<MHIChatLog> logs, MHIChatLog... expected) {
        assertEquals(expected.length, logs.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].getId(), logs.get(i).getId());
            assertEquals(expected[i].getDisplayText(false), logs.get(i).getDisplayText(false));
        }
    }
}
