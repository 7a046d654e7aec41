/*
 * Starts the app so that MxService schedules its keep-alive alarm, fires that alarm's
 * PendingIntent, and checks that the broadcast starts MxService again with the same action. The
 * main looper is idled between the two steps so the receiver runs before the started-service queue
 * is read.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.dormetra.MxService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The keep-alive alarm that MxService sets comes back to MxService through the manifest receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class KeepAliveTest {

    @Test
    public void keepAliveAlarmReachesMxServiceAgain() throws Exception {
        new Program(false).start();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm is taken to be the one MxService set, as the message of the
        // following assertion says.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("MxService set no alarm", alarm);

        // Robolectric queues the broadcast on the main looper, and the idle below delivers it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the alarm started no service", started);
        assertEquals(MxService.class.getName(), started.getComponent().getClassName());
        // The action of the alarm's saved intent must reach the service unchanged.
        assertEquals(shadowOf(alarm.operation).getSavedIntent().getAction(), started.getAction());
    }
}
