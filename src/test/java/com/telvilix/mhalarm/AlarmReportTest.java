package com.telvilix.mhalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.com.dormetra.MxService;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonObject;
import com.telvilix.mhalarm.service.CollectionAlarmService;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.config.MHConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Device health alarms as the program runs them: the keep-alive service (MxService) starts the
 * sampling service and the conference alarm watcher on a TV (box) only, since every alarm is keyed
 * by the TV name. As a TV (the SDK's other device type, set here for the test's duration), the
 * memory sample taken 10 s after the sampler's creation reaches the DM server's /dm/alarm after
 * login, through AlarmExcutor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmReportTest {

    @Test
    public void keepAliveServiceStartsTheAlarmsOnATvAndAMemoryAlarmReachesTheDmServer() throws Exception {
        StubServer server = TestBackend.start();
        // The SDK's login survives from earlier tests in the process, so the test logs out first;
        // the login below must then be a new one that triggers the report.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            TestBackend.Result out = new TestBackend.Result();
            MHCore.getInstance().getLoginService().logout(out.simple());
            out.await();
        }
        MHAppPreference.getInstance().alarmUpload.setValue(true);

        Robolectric.buildService(MxService.class).create().destroy();
        // The call also empties the queue of started services, so the TV check below sees only
        // what MxService starts next.
        assertNull("no alarms on a phone", startedCollectionService());

        ServiceController<CollectionAlarmService> collection = null;
        // Changed by reflection, because MHConstants.setDeviceType may run only once in the
        // process.
        setDeviceType(MHConstants.DeviceType.TV);
        try {
            Robolectric.buildService(MxService.class).create().destroy();
            Intent started = startedCollectionService();
            assertNotNull("MxService starts CollectionAlarmService", started);
            assertTrue(MHCore.getInstance().getEventBus().isRegistered(ConferenceAlarmService.getInstance()));
            collection = Robolectric.buildService(CollectionAlarmService.class, started).create().startCommand(0, 1);

            String phone = TestBackend.newPhoneNumber();
            assertEquals(0, TestBackend.login(phone));
            // waitFor moves the looper clock, so the 10 s delay passes without waiting for it in
            // real time.
            assertTrue(TestBackend.waitFor(() -> !server.dmReports("/dm/alarm").isEmpty()));

            JsonObject alarm = server.dmReports("/dm/alarm").get(0);
            // The alarm id has to be one of three values; the test does not require a particular
            // one.
            assertTrue(alarm.toString(), Arrays.asList("444", "445", "446").contains(alarm.get("alarmID").getAsString()));
            assertEquals("STB", alarm.get("deviceType").getAsString());
            assertEquals((long) server.userId(phone), alarm.get("userid").getAsLong());
        } finally {
            // The alarm watchers live on in the process; later tests run as a phone again.
            if (collection != null) {
                collection.destroy();
            }
            ConferenceAlarmService conference = ConferenceAlarmService.getInstance();
            MHCore.getInstance().getEventBus().unregister(conference);
            // The watcher is a private field, so it is read by reflection to unregister it from
            // the conference service.
            Field watcher = ConferenceAlarmService.class.getDeclaredField("conferenceWatcher");
            watcher.setAccessible(true);
            MHCore.getInstance().getConferenceService().unregisterWatcher((IMHConferenceService.Watcher) watcher.get(conference));
            setDeviceType(MHConstants.DeviceType.APP);
        }
    }

    /** The last start of CollectionAlarmService among the services started since the last call. */
    private static Intent startedCollectionService() {
        Intent found = null;
        // Drains every started service and keeps the last one that matches, so nothing is left for
        // a later call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (CollectionAlarmService.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private static void setDeviceType(MHConstants.DeviceType type) throws Exception {
        Field f = MHConstants.class.getDeclaredField("deviceType");
        f.setAccessible(true);
        f.set(null, type);
    }
}
