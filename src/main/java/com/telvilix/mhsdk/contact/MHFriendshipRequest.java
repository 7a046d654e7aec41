/*
 * Holds one friendship request: its direction, contact, message, remark and timestamp are fixed,
 * while read and pending can change and raise notifications. Fields marked DbColumn are the ones
 * the request persistence writes, and requests sort newest first.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.util.Calendar;

import junit.framework.Assert;

public class MHFriendshipRequest extends MHWatch4FriendshipRequest.WatchableFriendshipRequest implements Comparable {

    @Override
    public int compareTo(@NonNull Object obj) {
        // Any argument that is not a request throws ClassCastException.
        MHFriendshipRequest other = (MHFriendshipRequest) obj;

        return compareByTime(other);
    }

    public Calendar getTimestamp() {
        return timestamp;
    }
    public MHContact getContact() {
        return contact;
    }
    public long getContactId() {
        // -1 stands for a missing contact.
        return contact == null ? -1 : contact.getId();
    }
    public String getMessage() {
        return message;
    }
    public String getRemark() {
        return remark;
    }
    public boolean isRead2() {
        return isRead();
    }
    public Types.Direction getDirection() {
        return direction;
    }
    public boolean isReceived() {
        return direction == Types.Direction.RECV;
    }


    @DbColumn
    @NotifiableField
    private boolean read = true;
    @DbColumn
    @NotifiableField
    private boolean pending = true;

    @DbColumn
    private final Types.Direction direction;
    @DbColumn
    private final Calendar timestamp;
    @DbColumn
    private final MHContact contact;
    @DbColumn
    private final String message;
    @DbColumn
    private final String remark;

    MHFriendshipRequest(Types.Direction direction, Calendar timestamp, MHContact contact, String message, String remark, boolean read, boolean pending) {
        this.direction = direction;
        // A null contact fails this assertion; read and pending are then applied through the
        // setters rather than by direct assignment.
        Assert.assertNotNull(contact);
        this.timestamp = timestamp;
        this.contact = contact;
        this.message = message;
        this.remark = remark;

        this.setRead(read);
        this.setPending(pending);
    }

    public int compareByTime(@NonNull MHFriendshipRequest b) {
        int sign = 0;
        // Negates the Calendar comparison: a at 10:00 against b at 11:00 gives 0 - (-1) = 1, so
        // sorting places b first.
        sign = sign - getTimestamp().compareTo(b.getTimestamp());

        return sign;
    }

}
