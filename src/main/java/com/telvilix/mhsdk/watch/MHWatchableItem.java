/*
 * Packs boolean flags into one int and publishes an event whenever a flag changes. Each MHBit
 * registers itself with its MHBitsHost when it is constructed. packAll ORs the enabled bits
 * together, and unpackAll sets each flag from its bit. setEnabled builds the event class through
 * reflection and publishes it on the owner's MHWatchedInfo. The host's lock guards the list and
 * each bit's lock guards its value; publishing happens outside both locks.
 */
package com.telvilix.mhsdk.watch;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Value holders that publish their own change events on the watch info of the object that owns
 * them.
 */
public final class MHWatchableItem {

    private MHWatchableItem() {
    }

    /**
     * Packs a number of {@link MHBit} flags into one int (e.g. one database column).
     */
    public static class MHBitsHost {
        /**
         * Filled only through MHBit's constructor; bits are never removed.
         */
        private final List<MHBit> bits = new ArrayList<>();

        /**
         * Private, but reachable from MHBit because both are nested in the same top-level class.
         */
        private synchronized void add(MHBit bit) {
            bits.add(bit);
        }

        /**
         * @return an int with bit <code>bitPos</code> set for every enabled flag
         */
        public synchronized int packAll() {
            int packed = 0;
            for (MHBit bit : bits) {
                if (bit.isEnabled()) {
                    // For example, enabled bits at positions 0 and 3 give 1 | 8 = 9. Java masks an
                    // int shift count to 5 bits, so positions must be 0 to 31 to stay distinct.
                    packed |= 1 << bit.bitPos;
                }
            }
            return packed;
        }

        /**
         * Set every flag from its bit of <code>packed</code>; a flag whose bit is clear becomes
         * false whatever its default. Each flag that changes publishes its event.
         */
        public void unpackAll(int packed) {
            List<MHBit> copy;
            synchronized (this) {
                // The list is copied under the lock and the flags are set outside it, so change
                // events are published without holding the host lock.
                copy = new ArrayList<>(bits);
            }
            for (MHBit bit : copy) {
                // For example, packed 9 sets positions 0 and 3 to true and every other flag to
                // false.
                bit.setEnabled((packed & (1 << bit.bitPos)) != 0);
            }
        }
    }

    /**
     * One boolean flag stored at a bit position of an {@link MHBitsHost}. Changing it publishes
     * <code>eventClass(oldValue, newValue)</code>, built through its public
     * <code>(boolean, boolean)</code> constructor.
     */
    public static class MHBit {
        private final MHWatchedInfo watchInfo;
        private final Class<? extends WatchEventFieldBoolean> eventClass;
        private final int bitPos;
        private boolean enabled;

        public MHBit(boolean defaultValue, @NonNull MHWatchedInfo watchInfo,
                     @NonNull Class<? extends WatchEventFieldBoolean> eventClass,
                     @NonNull MHBitsHost host, int bitPos) {
            // The default value is stored without publishing any event.
            this.enabled = defaultValue;
            this.watchInfo = watchInfo;
            this.eventClass = eventClass;
            this.bitPos = bitPos;
            // Registers with the host, so packAll and unpackAll include this flag from now on.
            host.add(this);
        }

        public synchronized boolean isEnabled() {
            return enabled;
        }

        /**
         * Store the value, then publish the event if it changed.
         */
        public void setEnabled(boolean value) {
            boolean oldValue;
            synchronized (this) {
                oldValue = enabled;
                // Setting the same value publishes nothing.
                if (oldValue == value) {
                    return;
                }
                enabled = value;
            }
            WatchEvent event;
            try {
                // getConstructor finds only public constructors, so the event class needs a public
                // (boolean, boolean) constructor.
                event = eventClass.getConstructor(boolean.class, boolean.class).newInstance(oldValue, value);
            } catch (Exception e) {
                // If the event cannot be built, the new value stays stored but no event is
                // published.
                MxLog.error("cannot create", eventClass, e);
                return;
            }
            // Published after the bit's lock is released and the value is stored, so watchers that
            // read isEnabled see the new value.
            watchInfo.publish(event);
        }
    }
}
