/*
 * Logs in a user who owns one group and adds a schedule that falls due one second later. The test
 * checks that the program opens that group's SessionActivity marked as a scheduled meeting.
 * Opening the same group from the main screen's session list must then start another
 * SessionActivity with the same session id.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.telvilix.mhsdk.session.MHISession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** A group's reserved meeting that comes due (mx.schedule.conf) opens the group's session to start it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class ScheduledConferenceTest {

    @Test
    public void dueReservationOpensTheGroupSession() throws Exception {
        Program program = new Program(false).start();
        StubServer server = Program.server;
        long me = server.addUser("008613800000004", "Me");
        // The group has no members besides its owner.
        String group = server.addGroup(me, "Team", Collections.<Long>emptyList());
        StartLogin.logIn(program.current, server, "13800000004");
        program.follow();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity"), program.reached);
        Activity main = program.current;

        String schid = server.addSchedule(group, System.currentTimeMillis() + 1000);
        // The due time is real wall-clock time, so the test sleeps for real instead of moving the
        // looper clock.
        Thread.sleep(1500);
        program.follow();
        assertTrue(program.reached.contains("SessionActivity"));
        SessionActivity session = (SessionActivity) program.current;
        assertTrue(session.getIntent().getBooleanExtra("isSchedule", false));
        assertEquals(schid, session.getIntent().getStringExtra("opNumber"));
        assertEquals("Team", session.getTitle().toString());

        // Set back to the main screen by hand, because tapSessionRow searches current, which is
        // now the session screen.
        program.current = main;
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // The last header row, whose click shows the session list that tapSessionRow then
        // searches.
        int header = list.getHeaderViewsCount() - 1;
        list.performItemClick(null, header, header);
        program.tapSessionRow(item -> item instanceof MHISession && "Team".equals(((MHISession) item).getName()));
        program.follow();
        assertTrue(program.current instanceof SessionActivity && program.current != session);
        // The int extra "id" identifies the session; 0 is the default when it is missing.
        assertEquals(session.getIntent().getIntExtra("id", 0), program.current.getIntent().getIntExtra("id", 0));
        assertEquals("Team", program.current.getTitle().toString());
    }
}
