package cn.com.dormetra.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A program started and logged in to its main screen, with a second account as a friend; the
 * tests open a screen with the extras its callers give it and follow what its entries start.
 */
abstract class LoggedInScreens {
    Program program;
    MHIContact peer;

    @Before
    public void logIn() throws Exception {
        program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000005");
        program.follow();
        peer = MHCore.getInstance().getContactService().findContact(Program.server.addUser("008613800000015", "Bea"));
        // Friends: the peer asks and the user asks back.
        Program.server.requestFriend(peer.getId(), Program.server.userId("008613800000005"), "");
        Program.server.requestFriend(Program.server.userId("008613800000005"), peer.getId(), "");
        assertTrue(TestBackend.waitFor(() -> peer.isFriendOf(false)));
    }

    /** A group "Team" of this user and the peer, created as GroupCreatingActivity creates it. */
    MHIGroup createGroup(boolean isAutoAdd, boolean allowInvite) throws Exception {
        final MHIGroup[] group = new MHIGroup[1];
        MHCore.getInstance().getGroupService().createGroupWithMembers("Team", isAutoAdd, allowInvite,
                new ArrayList<>(Collections.singletonList(peer)), new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup g) {
                        group[0] = g;
                    }

                    @Override
                    public void onFailure(int code, Types.Ignored ignored) {
                    }
                });
        assertTrue(TestBackend.waitFor(() -> group[0] != null));
        return group[0];
    }

    Activity open(Class<? extends Activity> cls, Intent intent) throws Exception {
        program.show(Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get());
        return program.current;
    }

    /** Clicks a view of the screen and returns the name of the screen that is current afterwards. */
    String clickAndFollow(Activity screen, int id) throws Exception {
        program.current = screen;
        TestBackend.tap(screen.findViewById(id));
        program.follow();
        return program.current.getClass().getSimpleName();
    }
}
