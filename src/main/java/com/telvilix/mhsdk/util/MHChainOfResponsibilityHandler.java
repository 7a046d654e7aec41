/*
 * Chains are built back to front, each handler taking its successor in the constructor, and are
 * run by calling handle on the first handler. The same context object travels down the chain, and
 * each step keeps it in its context field for process and passToNext.
 */
package com.telvilix.mhsdk.util;

/**
 * One step of a chain of handlers sharing one context (e.g. the login steps digest, token,
 * account info, person info). handle() stores the context and runs process(); a step that
 * succeeds calls passToNext(), which runs the next step or, after the last one, reports success
 * to the context. A step that fails reports to the context itself (onChainAborted), and the
 * rest of the chain does not run.
 */
public abstract class MHChainOfResponsibilityHandler<T extends MHChainOfResponsibilityHandler.ResultCallback> {

    /**
     * Told how the whole chain ended.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();

        /**
         * A step stopped the chain; by default this is a failure.
         */
        default void onChainAborted() {
            onFailure();
        }
    }

    private final MHChainOfResponsibilityHandler<T> next;
    /**
     * Overwritten by each handle call, so a handler reused for another run works on the latest
     * context.
     */
    protected T context;

    /**
     * @param next the following step, or null for the last one
     */
    public MHChainOfResponsibilityHandler(MHChainOfResponsibilityHandler<T> next) {
        this.next = next;
    }

    public void handle(T context) {
        this.context = context;
        process();
    }

    /**
     * Runs the next step with the same context, or reports success when this is the last step.
     */
    protected void passToNext() {
        if (next != null) {
            next.handle(context);
        } else if (context != null) {
            context.onSuccess();
        }
    }

    /**
     * The work of this step; it ends by calling passToNext() or by aborting the chain.
     */
    protected abstract void process();
}
