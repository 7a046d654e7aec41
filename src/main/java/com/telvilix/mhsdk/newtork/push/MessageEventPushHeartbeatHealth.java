/*
 * Sticky event posted when a channel's heartbeats are lost or recover; it carries that connection.
 */
package com.telvilix.mhsdk.newtork.push;

public class MessageEventPushHeartbeatHealth {
    private MHPushConnection connection;
    MessageEventPushHeartbeatHealth(MHPushConnection connection) {
        this.connection = connection;
    }
}
