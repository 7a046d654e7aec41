/*
 * Keeps at most one friendship request per contact and also keeps the same requests sorted. put
 * replaces a contact's earlier request in both the map and the sorted set so the two stay in step,
 * and toList returns a copy of the sorted order.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * 每个联系人的FriendshipRequest分类，及排序
 */
class FriendshipRequestSet {

    private final HashMap<MHIContact, MHFriendshipRequest> latestByContact;
    private final TreeSet<MHFriendshipRequest> sortedRequests;

    /**
     * Uses the ObjectUtil.compareObjects result when it is non-null and otherwise orders by
     * compareByTime. A TreeSet treats a result of 0 as the same element, so two requests comparing
     * 0 are kept only once.
     */
    private Comparator<MHFriendshipRequest> comparator = new Comparator<MHFriendshipRequest>() {
        @Override
        public int compare(MHFriendshipRequest lhs, MHFriendshipRequest rhs) {
            Integer comparison = ObjectUtil.compareObjects(lhs, rhs);
            if (comparison != null) {
                return comparison;
            }
            return lhs.compareByTime(rhs);

        }
    };

    public FriendshipRequestSet() {
        latestByContact = new HashMap<MHIContact, MHFriendshipRequest>();
        sortedRequests = new TreeSet<MHFriendshipRequest>(this.comparator);
    }

    /**
     * Copies the set so that callers can iterate without being affected by later put calls.
     */
    synchronized List<MHFriendshipRequest> toList() {
        return new LinkedList<MHFriendshipRequest>(sortedRequests);
    }

    synchronized void put(MHIContact contact, MHFriendshipRequest request) {
        if (contact == null || request == null) {
            return;
        }
        // The old request must be removed from the set before the new one is added, otherwise the
        // set would keep a stale entry for the contact.
        MHFriendshipRequest oldVal = latestByContact.put(contact, request);
        if (oldVal != null) {
            sortedRequests.remove(oldVal);
        }
        sortedRequests.add(request);
    }

    void clear() {
        latestByContact.clear();
        sortedRequests.clear();
    }
}
