/*
 * Handlers are keyed three ways: by an exact event name, by a P2PMessage kind, or by a name
 * prefix. Only exact-name registrations have a matching remove method here.
 */
package com.telvilix.mhsdk.newtork.push;

/**
 * Hands push notifications to the handlers registered for their name.
 */
public interface MHIPushDispatcher {
    void addHandler(String event, MHIPushMessageHandler handler);

    void addHandler(IMHPushService.P2PMessage event, MHIPushMessageHandler handler);

    void removeHandler(String event, MHIPushMessageHandler handler);

    /**
     * The handler gets every notification whose name starts with eventPrefix.
     */
    void addPrefixHandler(String eventPrefix, MHIPushMessageHandler handler);
}
