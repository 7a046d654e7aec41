/*
 * Groups small shared types: a marker for an empty payload, the direction of a friendship request,
 * and the thread choice that ThreadUtil.runOnThreadDelayed switches on.
 */
package com.telvilix.mhsdk.util;

/**
 * Small shared types of the SDK.
 */
public final class Types {
    private Types() {
    }

    /**
     * Marks a callback payload that carries nothing. CallbackX compares its resolved type
     * argument with Ignored.class and then hands null to onSuccess / onFailure.
     */
    public static final class Ignored {
        /**
         * The private constructor makes this the only instance.
         */
        public static final Ignored INSTANCE = new Ignored();

        private Ignored() {
        }

        @Override
        public String toString() {
            return "Ignored";
        }
    }

    /**
     * Direction of a friendship request: sent by myself or received from the peer. The names are
     * stored as they are (valueOf / name()).
     */
    public enum Direction {
        SEND,
        RECV;

        public boolean isSend() {
            return this == SEND;
        }

        public Direction opposite() {
            // For example, SEND.opposite() is RECV, and applying it twice gives back the original
            // value.
            return this == SEND ? RECV : SEND;
        }
    }

    /**
     * Thread a task runs on (see ThreadUtil.runOnThreadDelayed): the main looper, the single
     * service thread, or the background worker pool.
     */
    public enum ThreadMode {
        MAIN_THREAD,
        SERVICE_THREAD,
        /**
         * The default branch of runOnThreadDelayed also falls through to this mode.
         */
        BACKGROUND_THREAD
    }
}
