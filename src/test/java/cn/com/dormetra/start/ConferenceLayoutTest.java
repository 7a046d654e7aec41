/*
 * Drives one group call through the session screen under Robolectric. The call is placed from a
 * confirmation dialog and answered on the Linphone core. The conference fragment is then found by
 * searching nested fragment managers. The helpers choose and invite share one round trip: tap a
 * control-bar button, take the queued activity-for-result request, open that activity with its
 * intent, act in it, hand its result back to the session, then settle. Screen checks compare
 * native-graphics bitmaps, and counts are polled because the server's pushes arrive
 * asynchronously.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import cn.com.dormetra.util.MxDialog;

import com.telvilix.mhapp.conference.controller.ConferenceMainFragment;
import com.telvilix.mhapp.conference.controller.ConferenceMainLayout_NxN;
import com.telvilix.mhapp.conference.controller.ConferenceMainLayout_surround6;
import com.telvilix.mhapp.conference.controller.MHMemberView;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * J16, J17: a started group call shows the calling page until it is answered, then the conference
 * screen, each hiding the chat behind it (drawn as the start command draws it); in the conference
 * the control panel's layout choice switches the main screen's layout, and the member views are
 * refreshed on it without a fault; its member count takes in friends invited and follows them
 * joining and hanging up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Program.LauncherApplication.class)
public class ConferenceLayoutTest extends LoggedInScreens {

    @Test
    public void controlPanelSwitchesTheMainLayout() throws Exception {
        MHIGroup group = createGroup(false, true);
        // The group's session appears asynchronously, so the test waits for it before reading its
        // id for the intent.
        assertTrue(TestBackend.waitFor(() -> MHCore.getInstance().getSessionService().getSession(group) != null));
        // The group's session screen, started to call at once (as the web bridge starts it).
        Activity session = open(SessionActivity.class, new Intent()
                .putExtra("id", MHCore.getInstance().getSessionService().getSession(group).getId())
                .putExtra("startImmediately", true));
        // Starting at once puts up an MxDialog first. The call goes out only after its positive
        // button is tapped, which the call count of 1 on the core then confirms.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MxDialog));
        TestBackend.tap(((MxDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        LinphoneCoreImpl core = (LinphoneCoreImpl) LinphoneManager.getLc();
        assertTrue(TestBackend.waitFor(() -> core.getCallsNb() == 1));
        // Before the answer, the calling container holds ConfCallingGifFragment and is on screen.
        assertTrue(session.getFragmentManager().findFragmentById(R.id.session_calling_container) instanceof ConfCallingGifFragment);
        assertTrue(session.findViewById(R.id.session_calling_container).isShown());
        assertTrue("the calling page hides the chat", hidesChat(session));
        // remoteAnswer answers the single call from the far side. The wait below needs both the
        // main fragment and its main layout to exist before anything is read from them.
        assertTrue(core.remoteAnswer(core.getCalls()[0]));
        String confId = Program.server.conferenceOfGroup(group.getId());
        // The conference id is looked up by group on the test server, and the logged-in number is
        // marked as connected to it.
        Program.server.memberConnected(confId, Program.server.userId("008613800000005"));
        assertTrue(TestBackend.waitFor(() -> main(session.getFragmentManager()) != null
                && main(session.getFragmentManager()).getMainLayout() != null));

        ConferenceMainFragment main = main(session.getFragmentManager());
        // Once the conference screen is up, the calling container is no longer shown.
        assertFalse(session.findViewById(R.id.session_calling_container).isShown());
        assertTrue("the conference hides the chat", hidesChat(session));
        // GRID_2X2 must give the NxN layout and SURROUND_6 the surround6 one, checked on the same
        // fragment after each switch.
        choose(session, "GRID_2X2");
        assertTrue(main.getMainLayout() instanceof ConferenceMainLayout_NxN);
        choose(session, "SURROUND_6");
        assertTrue(main.getMainLayout() instanceof ConferenceMainLayout_surround6);
        // The first member view gets its participant only after the layout switch has run, so it
        // is polled rather than read at once.
        assertTrue(TestBackend.waitFor(() -> ((MHMemberView) main.getView().findViewById(R.id.confMemberView0)).getParticipant() != null));
        // The member views are set on the main thread, which ConfService.loadStream asserts.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log line is scanned. A message containing both the main-thread
            // complaint and ConferenceMainFragment fails the test, with that message as the
            // failure text.
            assertFalse(item.msg, item.msg.contains("not on main thread") && item.msg.contains("ConferenceMainFragment"));
        }

        // Bea joins and two more friends invited from the control bar count among the members: the
        // count follows them joining and hanging up.
        Program.server.memberConnected(confId, peer.getId());
        MHIContact cai = friend("008613800000025", "Cai");
        MHIContact dee = friend("008613800000035", "Dee");
        invite(session, cai, dee);
        // With the account and Bea connected and Cai and Dee invited, the count reads 2/4.
        // Connecting both makes it 4/4, and their hang-ups bring it back to 2/4, so invitees who
        // left still count in the total.
        assertShows(main, "2/4方");
        Program.server.memberConnected(confId, cai.getId());
        Program.server.memberConnected(confId, dee.getId());
        assertShows(main, "4/4方");
        Program.server.memberHungUp(confId, cai.getId());
        Program.server.memberHungUp(confId, dee.getId());
        assertShows(main, "2/4方");
    }

    /** Taps the control bar's invite button, ticks the contacts in the picker's friend list and taps OK. */
    private void invite(Activity session, MHIContact... contacts) throws Exception {
        // The control bar has to be expanded before its invite button can be tapped.
        TestBackend.tap(session.findViewById(R.id.btnExpandCcBtns));
        TestBackend.tap(session.findViewById(R.id.btnCcInvite));
        // The request the tap queued is taken here, and the picker is opened with that same intent
        // so it sees the session's extras.
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        Activity picker = open(ContactSelectActivity.class, request.intent);
        pick(picker, contacts);
        // receiveResult delivers the picker's result code and intent to the session as the system
        // would. settle then runs whatever that result queued.
        shadowOf(session).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestBackend.settle();
    }

    /** The conference page's count reads the text within a few seconds. */
    private static void assertShows(ConferenceMainFragment main, String count) throws Exception {
        TextView shown = (TextView) main.getView().findViewById(R.id.tvConfOnlineNum);
        // Past the five-second deadline the polled condition turns true even on a wrong text, so
        // its result is ignored. assertEquals then reports the text actually shown.
        long until = System.currentTimeMillis() + 5000;
        TestBackend.waitFor(() -> count.equals(shown.getText().toString()) || System.currentTimeMillis() > until);
        assertEquals("the conference count", count, shown.getText().toString());
    }

    /** The screen drawn as it is and drawn with its chat made invisible are the same picture. */
    private static boolean hidesChat(Activity session) {
        View chat = session.findViewById(R.id.session_im_container);
        Bitmap shown = Program.draw(session);
        // The chat is hidden only for the second draw and is restored at once, so later checks see
        // the screen unchanged. Identical bitmaps mean none of the chat's pixels reached the
        // screen.
        chat.setVisibility(View.INVISIBLE);
        Bitmap hidden = Program.draw(session);
        chat.setVisibility(View.VISIBLE);
        return shown.sameAs(hidden);
    }

    private static ConferenceMainFragment main(android.app.FragmentManager fragments) {
        // Searches depth-first through each fragment's child manager and returns the first
        // ConferenceMainFragment found. It returns null before the conference starts, which the
        // wait above relies on.
        for (android.app.Fragment f : fragments.getFragments()) {
            ConferenceMainFragment found = f instanceof ConferenceMainFragment ? (ConferenceMainFragment) f
                    : main(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the control panel from the conference's more button and picks a layout by name. */
    private void choose(Activity session, String layout) throws Exception {
        // The control bar is hidden until its toggle is tapped.
        TestBackend.tap(session.findViewById(R.id.btnExpandCcBtns));
        TestBackend.tap(session.findViewById(R.id.btnCcMore));
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        // Checks that the more button started the control panel, not some other activity.
        assertEquals(MxControlTranslucentActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity panel = open(MxControlTranslucentActivity.class, request.intent);
        TestBackend.tap(panel.findViewById(R.id.btnSetLayout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int item = 0;
        // The layout name must be one of the dialog's list items, matched with equals against each
        // adapter item in turn.
        while (!layout.equals(dialog.getListView().getAdapter().getItem(item))) {
            item++;
        }
        shadowOf(dialog).clickOnItem(item);
        // Picking an item finishes the panel, so only then are its result code and intent ready to
        // hand back.
        assertTrue(panel.isFinishing());
        shadowOf(session).receiveResult(request.intent, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        TestBackend.settle();
    }
}
