/*
 * Checks that a single profile update of my sign fans out to three watchers: one on the contact in
 * its default main-thread mode, one on the contact in ASYNC mode, and one on the contact service.
 * A second update with the same sign must send nothing. All watchers are removed before logout.
 */
package com.telvilix.mhsdk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A change of my contact's sign, made through the contact service's updateProfile as the app makes
 * it, reaches a watcher of the contact on the main thread (its default mode) and one on an async
 * thread, and the watcher of the contact service that the contact is a dependent of (through the
 * contact factory); setting the same sign again sends no event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactWatchTest {

    /**
     * Records each event, model and calling thread in copy-on-write lists, because deliveries come
     * from the main and async threads while the test thread reads them.
     */
    static class SignWatcher extends MHWatch4Contact.SimpleContactWatcher {
        final List<MHWatch4Contact.SIGN> events = new CopyOnWriteArrayList<>();
        final List<MHIContact> models = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();

        @Override
        public void onSignChanged(@NonNull MHIContact model, @NonNull MHWatch4Contact.SIGN event) {
            events.add(event);
            models.add(model);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void signChangeReachesWatchersOnTheirThreadAndTheService() throws Exception {
        TestBackend.start();
        assertEquals(0, TestBackend.login(TestBackend.newPhoneNumber()));
        MHIContactService service = MHCore.getInstance().getContactService();
        final MHIContact me = service.getCurrentContact();
        assertNotNull(me);

        final SignWatcher onMain = new SignWatcher();
        final SignWatcher onAsync = new SignWatcher();
        final SignWatcher onService = new SignWatcher();
        // addWatcher uses the contact's default mode, while the async watcher goes through
        // getWatchInfo().watch with ASYNC.
        me.addWatcher(onMain);
        ((MHWatchableObject) me).getWatchInfo().watch(onAsync, MHThreadModeEnum.ASYNC, 0);
        ((MHWatch4ContactService.MHIContactServiceWatchable) service).addWatcher(onService);

        TestBackend.Result update = new TestBackend.Result();
        // Only the sign argument is set; every other profile field is passed as null.
        service.updateProfile(null, null, null, null, null, null, "on air", null, update.simple());
        assertTrue(update.await());
        assertEquals(0, update.code);
        // Exactly one event must reach each of the three watchers before the values are checked.
        assertTrue(TestBackend.waitFor(() -> onMain.events.size() == 1 && onAsync.events.size() == 1
                && onService.events.size() == 1));
        assertEquals("", onMain.events.get(0).oldValue);
        assertEquals("on air", onMain.events.get(0).newValue);
        // The default watcher ran on the main looper's thread and the ASYNC one ran on a different
        // thread.
        assertSame(Looper.getMainLooper().getThread(), onMain.threads.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), onAsync.threads.get(0));
        // The service watcher receives the same contact instance that getCurrentContact returned.
        assertSame(me, onService.models.get(0));

        TestBackend.Result again = new TestBackend.Result();
        service.updateProfile(null, null, null, null, null, null, "on air", null, again.simple());
        assertTrue(again.await());
        assertEquals(0, again.code);
        // Lets any late delivery happen before the counts are checked, so a repeated event cannot
        // slip in after the assertions.
        TestBackend.settle();
        assertEquals(1, onMain.events.size());
        assertEquals(1, onAsync.events.size());
        assertEquals(1, onService.events.size());

        // The contact watchers are removed through the contact and the service watcher through the
        // MHWatchableObject cast before logout.
        me.removeWatcher(onMain);
        me.removeWatcher(onAsync);
        ((MHWatchableObject) service).removeWatcher(onService);
        TestBackend.Result logout = new TestBackend.Result();
        MHCore.getInstance().getLoginService().logout(logout.simple());
        assertTrue(logout.await());
    }
}
