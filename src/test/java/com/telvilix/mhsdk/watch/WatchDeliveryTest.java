package com.telvilix.mhsdk.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A flag change on a watchable goes through MHWatchedInfo and MHWatcherManager to each watcher on
 * its own thread mode, and to the watchers of the object it is a dependent of; setting the same
 * value again sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchDeliveryTest {

    public static class MUTED extends WatchEventFieldBoolean {
        public MUTED(boolean oldValue, boolean newValue) {
            super("muted", oldValue, newValue);
        }
    }

    static class Member extends MHWatchableObject {
        final MHWatchableItem.MHBit muted =
                new MHWatchableItem.MHBit(false, getWatchInfo(), MUTED.class, new MHWatchableItem.MHBitsHost(), 0);
    }

    static class Recorder extends MHSimpleWatcher<IMHWatchable> {
        final List<WatchEvent> events = new ArrayList<>();
        final List<IMHWatchable> sources = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void onEvent(IMHWatchable watchable, WatchEvent event) {
            events.add(event);
            sources.add(watchable);
            threads.add(Thread.currentThread());
            latch.countDown();
        }
    }

    @Test
    public void changeReachesWatchersOnTheirThreadAndTheParent() throws Exception {
        Member member = new Member();
        Member group = new Member();
        member.getWatchInfo().addDependent(group.getWatchInfo());
        Recorder onMain = new Recorder();
        Recorder onAsync = new Recorder();
        Recorder onGroup = new Recorder();
        member.getWatchInfo().watchWithDefaults(onMain);
        member.getWatchInfo().watch(onAsync, MHThreadModeEnum.ASYNC, 0);
        group.getWatchInfo().watchWithDefaults(onGroup);

        member.muted.setEnabled(true);

        // The watcher manager's poll runs on the looper clock, which the main looper's idling moves.
        long deadline = System.currentTimeMillis() + 5000;
        while ((onMain.events.isEmpty() || onGroup.events.isEmpty() || onAsync.latch.getCount() > 0)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            onAsync.latch.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, onAsync.events.size());
        assertNotSame(Looper.getMainLooper().getThread(), onAsync.threads.get(0));
        assertEquals(1, onMain.events.size());
        MUTED event = (MUTED) onMain.events.get(0);
        assertFalse(event.oldValue);
        assertTrue(event.newValue);
        assertSame(Looper.getMainLooper().getThread(), onMain.threads.get(0));
        assertEquals(1, onGroup.events.size());
        assertSame(member, onGroup.sources.get(0));

        member.muted.setEnabled(true);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, onMain.events.size());
        assertEquals(1, onAsync.events.size());
        assertEquals(1, onGroup.events.size());
    }
}
