/*
 * Has the peer start a conference in a new group and connect. The test then waits until the server
 * holds a dial-in call for this user and plays that call's invite into the Linphone core, so the
 * incoming-call screen opens. After the answer, the server marks this user connected. The session
 * screen is checked for the online count, the chairman mark on the peer's tile, the two not
 * overlapping, and the conference status. tileOf and onScreen search and measure the laid-out view
 * tree.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhapp.conference.controller.MHMemberView;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.group.MHIGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * J16, J17: a conference another member starts rings as incoming; answered, the conference screen
 * marks the chairman's tile 主席, counts "2/N方" apart from it and the conference is started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class IncomingConferenceTest extends LoggedInScreens {

    @Test
    public void answeredConferenceShowsChairmanAndCount() throws Exception {
        // The test waits until the app has a session for the new group before the peer starts the
        // conference in it.
        MHIGroup group = createGroup(false, true);
        assertTrue(TestBackend.waitFor(() -> MHCore.getInstance().getSessionService().getSession(group) != null));
        String confId = Program.server.startGroupConference(peer.getId(), group.getId());
        Program.server.memberConnected(confId, peer.getId());
        // The invite makes the app ask to be called in; the backend's call rings.
        long me = Program.server.userId("008613800000005");
        AtomicReference<String> dial = new AtomicReference<>();
        // compareAndSet keeps the first non-null dial, so a later poll that returns null cannot
        // replace it.
        assertTrue(TestBackend.waitFor(() -> {
            dial.compareAndSet(null, Program.server.takeDial(me));
            return dial.get() != null;
        }));
        ((LinphoneCoreImpl) LinphoneManager.getLc()).receiveInvite(dial.get());
        // receiveInvite hands the dial string to the core as an incoming call, and follow then
        // makes CallIncommingActivity current.
        program.follow();
        assertEquals("CallIncommingActivity", program.current.getClass().getSimpleName());

        TestBackend.tap(program.current.findViewById(R.id.btn_incoming_answer));
        // This user is marked connected after the answer tap. That gives two connected members,
        // the 2 in the count below.
        Program.server.memberConnected(confId, me);
        program.follow();
        assertEquals("SessionActivity", program.current.getClass().getSimpleName());
        TextView count = program.current.findViewById(R.id.tvConfOnlineNum);
        // The expected text is 2/ plus the group's member count plus 方: two online out of every
        // member. The failure message is the text actually shown.
        assertTrue(count.getText().toString(), TestBackend.waitFor(() -> count.isShown()
                && ("2/" + group.getMemberCount() + "方").equals(count.getText().toString())));
        // The search starts at the content root, so it finds the peer's tile wherever the
        // conference layout places it.
        View chairman = tileOf(program.current.findViewById(android.R.id.content), peer.getId()).findViewById(R.id.tvChairman);
        assertTrue("the chairman's tile is marked", chairman.isShown());
        assertEquals("主席", ((TextView) chairman).getText().toString());
        // Non-zero widths make sure both views were laid out before their screen rectangles are
        // compared.
        assertTrue("the count and 主席 are drawn apart", count.getWidth() > 0 && chairman.getWidth() > 0
                && !Rect.intersects(onScreen(count), onScreen(chairman)));
        // The conference is read from the app's conference service, which must report it ONGOING.
        assertEquals(IMHConference.Status.ONGOING, MHCore.getInstance().getConferenceService().getConference(confId).getStatus());
    }

    /**
     * Builds a rectangle from getLocationOnScreen plus the view's size, so views under different
     * parents are compared in the same coordinates.
     */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The member view showing the contact, or null. */
    private static MHMemberView tileOf(View v, long contactId) {
        // Depth-first search. A matching member view is returned before its children are searched,
        // and a tile with no participant does not match.
        if (v instanceof MHMemberView && ((MHMemberView) v).getParticipant() != null
                && ((MHMemberView) v).getParticipant().getContactId() == contactId) {
            return (MHMemberView) v;
        }
        // The loop condition also serves as the ViewGroup check, so a leaf view runs no iterations
        // and returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MHMemberView found = tileOf(((ViewGroup) v).getChildAt(i), contactId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
