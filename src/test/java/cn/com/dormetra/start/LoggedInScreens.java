package cn.com.dormetra.start;

import android.app.Activity;
import android.content.Intent;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A program started and logged in to its main screen, with a second account as a contact; the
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
    }

    Activity open(Class<? extends Activity> cls, Intent intent) throws Exception {
        program.show(Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get());
        return program.current;
    }

    /** Clicks a view of the screen and returns the name of the screen that is current afterwards. */
    String clickAndFollow(Activity screen, int id) throws Exception {
        program.current = screen;
        screen.findViewById(id).performClick();
        program.follow();
        return program.current.getClass().getSimpleName();
    }
}
