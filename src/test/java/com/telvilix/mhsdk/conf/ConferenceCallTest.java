/*
 * Drives group conferences through the conference service against the stub server and the Linphone
 * core, with the test acting as the SIP far end. loginWithGroup starts the backend, logs in a
 * fresh user, adds a second user, starts Linphone and creates a two-member group whose session is
 * saved; each test calls it first. startConnectedGroupConference and listMembers build on that
 * group, core and onlyCall reach the Linphone calls, and the @After logout hangs up every call and
 * logs out. The fields are set by loginWithGroup and read by the helpers, so it must run before
 * them.
 */
package com.telvilix.mhsdk.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.com.dormetra.stub.server.StubServer;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Conferences through ConferenceService as the app starts and joins them (CallUtil), against the
 * stand-in backend and the SIP stand-in; the test plays the SIP far end (answers, dials in, and
 * reports the SIP legs to the backend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceCallTest {
    /**
     * Set by loginWithGroup: the server handle, the ids of the logged-in user and the second user,
     * and their shared group.
     */
    private StubServer server;
    private long me;
    private long other;
    private MHIGroup group;

    /**
     * Logs in a new user, starts the SIP layer and creates a group of the user and one more, open
     * ("NC": every member may start a conference).
     */
    private void loginWithGroup() throws Exception {
        server = TestBackend.start();
        // Reuses the @After method in case an earlier session is still logged in, so the new user
        // logs in fresh.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            logout();
        }
        String phone = TestBackend.newPhoneNumber();
        // login reports 0 on success.
        assertEquals(0, TestBackend.login(phone));
        me = server.userId(phone);
        other = server.addUser(TestBackend.newPhoneNumber(), "Bea");
        // Waits until the stub server holds a push connection for the new user, so pushes the
        // server sends later can reach the app.
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(me) > 0));
        // Linphone is started only after login; core() and onlyCall depend on it being up.
        LinphoneManager.createAndStart(RuntimeEnvironment.getApplication());

        // The second user's contact is the group's one extra member, which gives the two members
        // that listMembers later expects.
        MHIContact contact = MHCore.getInstance().getContactService().findContact(other);
        final AtomicReference<MHIGroup> created = new AtomicReference<>();
        final TestBackend.Result create = new TestBackend.Result();
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", false, true,
                new ArrayList<>(Collections.singletonList(contact)), new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup g) {
                        created.set(g);
                        // The group is stored before the Result is signalled, so created holds it
                        // once await returns.
                        create.simple().onSuccess(null);
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                        create.simple().onFailure(code, null);
                    }
                });
        assertTrue(create.await());
        assertEquals(0, create.code);
        final String gid = created.get().getId();
        // Waits for both the group and its session to be saved locally, because
        // startConnectedGroupConference passes that session to createAdminConference.
        assertTrue("group saved", TestBackend.waitFor(
                () -> MHCore.getInstance().getGroupService().findGroupById(gid) != null
                        && MHCore.getInstance().getSessionService().getSession(
                        MHCore.getInstance().getGroupService().findGroupById(gid)) != null));
        group = MHCore.getInstance().getGroupService().findGroupById(gid);
    }

    private static LinphoneCoreImpl core() {
        // The cast gives access to remoteAnswer and receiveInvite, which the test uses to play the
        // far end.
        return (LinphoneCoreImpl) LinphoneManager.getLc();
    }

    private static LinphoneCall onlyCall() {
        LinphoneCall[] calls = core().getCalls();
        // Null unless exactly one call exists, so a missing call and a second call both fail the
        // assertNotNull that follows.
        return calls.length == 1 ? calls[0] : null;
    }

    /** Creates the group's conference as CallUtil.createAdminGroupConference does and answers its SIP call. */
    private IMHConference startConnectedGroupConference() throws Exception {
        IMHConferenceService service = MHCore.getInstance().getConferenceService();
        final TestBackend.Result created = new TestBackend.Result();
        // The conference object comes back at once, while its outcome arrives through onDone or
        // onFailure and is passed to the Result.
        final IMHConference conference = service.createAdminConference(
                MHCore.getInstance().getSessionService().getSession(group), "", "", false, false, null, null,
                null, null, null, new MHOperationCallback.ErrorMessageCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        created.simple().onFailure(errorCode, null);
                    }

                    @Override
                    public void onDone() {
                        created.simple().onSuccess(null);
                    }
                });
        assertNotNull(conference);
        assertTrue(created.await());
        assertEquals(0, created.code);
        // The id the server recorded for the group must match the one the app holds.
        final String confId = server.conferenceOfGroup(group.getId());
        assertEquals(confId, conference.getId());

        LinphoneCall call = onlyCall();
        assertNotNull("the conference's SIP call is placed", call);
        // The remote address carries the conference id, which ties this SIP leg to the conference.
        assertTrue(call.getRemoteAddress().toString().contains(confId));
        // remoteAnswer plays the far end picking up. memberConnected then reports the leg to the
        // backend, and only after that does the service make this the current conference.
        assertTrue(core().remoteAnswer(call));
        server.memberConnected(confId, me);
        assertTrue(TestBackend.waitFor(() -> service.getCurrentConference() == conference));
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        // Polled, because chairman status arrives after the call connects.
        assertTrue("the creator chairs it", TestBackend.waitFor(conference::imChairman));
        return conference;
    }

    /** The first page of the member list, as MHConferenceMainModel.queryParticipants2 asks for it. */
    private static List<IMHParticipant> listMembers(IMHConference conference) throws Exception {
        final AtomicReference<List<IMHParticipant>> listed = new AtomicReference<>();
        // Asks for the first page, as the app does. On failure an empty list is stored, so the
        // wait ends and the size check fails instead of timing out.
        MHCore.getInstance().getConferenceService().queryParticipants(conference, 0, 9, null, null, true,
                new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
                    @Override
                    public void onSuccess(IMHConferenceService.QueryParticipantsResult result) {
                        listed.set(result.participants);
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                        listed.set(Collections.emptyList());
                    }
                });
        assertTrue(TestBackend.waitFor(() -> listed.get() != null));
        return listed.get();
    }

    @After
    public void logout() throws Exception {
        // The core is null if a test stopped before Linphone started. Calls are ended before
        // logout so none carries over to the next test.
        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().terminateAllCalls();
        }
        TestBackend.Result out = new TestBackend.Result();
        MHCore.getInstance().getLoginService().logout(out.simple());
        out.await();
    }

    @Test
    public void groupConferenceConnectsListsWhoIsInAndEndsOnHangUp() throws Exception {
        loginWithGroup();
        final IMHConference conference = startConnectedGroupConference();
        final String confId = conference.getId();
        IMHConferenceService service = MHCore.getInstance().getConferenceService();

        List<IMHParticipant> listed = listMembers(conference);
        // Two members: the logged-in user and the second user.
        assertEquals(2, listed.size());
        for (IMHParticipant p : listed) {
            // Only the logged-in user has connected, so the expected value follows getContactId()
            // == me: true for me and false for other.
            assertEquals("in the conference: " + p.getContactId(), p.getContactId() == me, p.isInConf());
        }

        service.exitConf(conference);
        // exitConf hangs up the SIP call. Only after the call is gone is the hang-up reported to
        // the server, which then leads the service to drop the conference.
        assertTrue(TestBackend.waitFor(() -> core().getCallsNb() == 0));
        server.memberHungUp(confId, me);
        assertTrue(TestBackend.waitFor(() -> service.getConference(confId) == null));
        assertNull(service.getCurrentConference());
        assertFalse(conference.isStarted());
        // With its only connected member gone, the server no longer has a conference for the
        // group.
        assertNull("the backend ended it", server.conferenceOfGroup(group.getId()));
    }

    @Test
    public void endingTheConferenceAnswersTheCallerOnce() throws Exception {
        loginWithGroup();
        final IMHConference conference = startConnectedGroupConference();
        // Counts answers: each success adds 1 and a failure adds 100. One success gives 1, a
        // failure gives at least 100, and a duplicate success gives 2.
        final AtomicInteger answers = new AtomicInteger();
        // As the scheduled conference's reminder (PopMeetingTipDialogUtil) ends it.
        MHCore.getInstance().getConferenceService().endConf(conference, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                answers.incrementAndGet();
            }

            @Override
            public void onFailure(int code, JsonObject data) {
                answers.addAndGet(100);
            }
        });
        assertTrue(TestBackend.waitFor(() -> answers.get() > 0));
        // Lets any late second answer arrive before the count is checked, so the check catches a
        // double answer as well as a failure.
        TestBackend.settle();
        assertEquals(1, answers.get());
        assertNull("the backend ended it", server.conferenceOfGroup(group.getId()));
    }

    @Test
    public void runningGroupConferenceIsJoinedAndLeftWhileOthersStay() throws Exception {
        loginWithGroup();
        // The second user starts the conference on the server and is marked connected, so it is
        // already running when the app joins.
        final String confId = server.startGroupConference(other, group.getId());
        assertNotNull(confId);
        server.memberConnected(confId, other);
        IMHConferenceService service = MHCore.getInstance().getConferenceService();

        // As CallUtil.joinGroupConferenceWithMode.
        final TestBackend.Result joined = new TestBackend.Result();
        // Joining places the SIP call just as creating does, and the test answers it in the same
        // way.
        final IMHConference conference = service.joinConference(group, IMHConference.ConfMode.NORMAL,
                new MHOperationCallback.ErrorMessageCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        joined.simple().onFailure(errorCode, null);
                    }

                    @Override
                    public void onDone() {
                        joined.simple().onSuccess(null);
                    }
                });
        assertNotNull(conference);
        assertTrue(joined.await());
        assertEquals(0, joined.code);
        assertEquals(confId, conference.getId());
        LinphoneCall call = onlyCall();
        assertNotNull(call);
        assertTrue(core().remoteAnswer(call));
        server.memberConnected(confId, me);
        assertTrue(TestBackend.waitFor(() -> service.getCurrentConference() == conference));

        List<IMHParticipant> listed = listMembers(conference);
        assertEquals(2, listed.size());
        for (IMHParticipant p : listed) {
            // Both members have reported connected legs, so each must show as in the conference.
            assertTrue("in the conference: " + p.getContactId(), p.isInConf());
        }

        service.exitConf(conference);
        // Both conditions are checked in one poll: the call is gone and the service has dropped
        // the conference.
        assertTrue(TestBackend.waitFor(() -> core().getCallsNb() == 0 && service.getConference(confId) == null));
        server.memberHungUp(confId, me);
        // Leaving removed only this user's leg; the second user stays, so the conference keeps
        // running on the server.
        assertEquals(Collections.singletonList(other), server.membersInConference(confId));
    }

    @Test
    public void conferenceStartedByAnotherMemberArrivesAsIncoming() throws Exception {
        loginWithGroup();
        IMHConferenceService service = MHCore.getInstance().getConferenceService();
        final AtomicReference<IMHConference> incoming = new AtomicReference<>();
        // Catches the conference the service raises as incoming. It is unregistered in the finally
        // block, so a failed assertion does not leave it on the service.
        IMHConferenceService.Watcher watcher = new IMHConferenceService.SimpleWatcher() {
            @Override
            public void onNewIncomingConference(IMHConference conference) {
                incoming.set(conference);
            }
        };
        service.registerWatcher(watcher);
        try {
            final String confId = server.startGroupConference(other, group.getId());
            assertNotNull(confId);
            // The invite makes the app ask the backend to call it in; the backend's call arrives.
            final AtomicReference<String> dial = new AtomicReference<>();
            // Polls takeDial until the server has a call-in request for this user. Once a dial is
            // stored, later polls stop taking, so the one request is kept.
            assertTrue("call-me", TestBackend.waitFor(() -> {
                if (dial.get() == null) {
                    dial.set(server.takeDial(me));
                }
                return dial.get() != null;
            }));
            // Delivers the backend's call to the dialled address as an incoming SIP invite.
            LinphoneCall call = core().receiveInvite(dial.get());
            assertTrue(TestBackend.waitFor(() -> incoming.get() != null));
            assertEquals(confId, incoming.get().getId());
            // Looking the conference up by its SIP call must give the same object the watcher
            // received.
            assertSame(incoming.get(), service.getConference(call));

            // Answered and in: the conference info is refreshed on the ring and on the answer
            // without a main-thread fault (the call state and the pushes come on the service thread).
            service.answer();
            // After the app answers, the test reports this user's leg to the server.
            server.memberConnected(confId, me);
            // getMyself stays null until the conference info is refreshed, so both parts are
            // checked in one poll.
            assertTrue(TestBackend.waitFor(() -> incoming.get().getMyself() != null && incoming.get().getMyself().isInConf()));
            TestBackend.settle();
            // Settle runs first so refreshes from late pushes are logged before the log is scanned
            // for an IllegalStateException.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("IllegalStateException"));
            }
        } finally {
            service.unregisterWatcher(watcher);
        }
    }

    @Test
    public void phoneRingingPausesTheConferenceCallAndIdleResumesIt() throws Exception {
        loginWithGroup();
        startConnectedGroupConference();
        LinphoneCall call = onlyCall();
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The broadcast reaches the receiver that the manifest registers.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // The shadow sets the call state that the receiver reads when the phone-state broadcast
        // arrives.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        context.sendBroadcast(intent);
        // Running the main looper delivers the broadcast before the call state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A ringing phone must put the conference call on hold.
        assertEquals(LinphoneCall.State.Paused, call.getState());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the phone is idle again, the conference call's streams run again.
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
    }
}
