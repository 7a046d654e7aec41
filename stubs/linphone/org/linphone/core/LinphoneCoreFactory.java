// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCoreFactory.
package org.linphone.core;

import org.greenrobot.eventbus.EventBus;

/** Creates cores. */
public class LinphoneCoreFactory {

    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return instance;
    }

    /**
     * @param listener told of every call and registration state change
     * @param eventBus where the core posts its own events
     *                 ({@link LinphoneCoreImpl.MessageEventLocalWinAreaUpdated}); may be null
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, EventBus eventBus) {
        return new LinphoneCoreImpl(listener, eventBus);
    }
}
