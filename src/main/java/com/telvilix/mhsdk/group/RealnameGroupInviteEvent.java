/*
 * Mutable state for one invitee. The contact is fixed at construction, while attacher, rejected
 * and handled start false and change only through their setters.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.contact.MHIContact;

/**
 * One invitee of a realname group application: the invited contact, whether it joins as an
 * attacher, and how far the owner has dealt with it. RealnameGroupApplication stores the contact
 * and the attacher flag (encodeInvitees / parseInvitees).
 */
public class RealnameGroupInviteEvent {
    private final MHIContact contact;
    /**
     * Starts false, so a new invitee is not an attacher until setAttacher(true) is called.
     */
    private boolean attacher;
    private boolean rejected;
    private boolean handled;

    public RealnameGroupInviteEvent(MHIContact contact) {
        this.contact = contact;
    }

    /**
     * The invited contact.
     */
    public MHIContact getContact() {
        return contact;
    }

    public boolean isAttacher() {
        return attacher;
    }

    public void setAttacher(boolean attacher) {
        this.attacher = attacher;
    }

    /**
     * False until setRejected(true) is called; nothing in this class ties it to handled or
     * attacher.
     */
    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    /**
     * Whether the owner has already approved this invitee.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
