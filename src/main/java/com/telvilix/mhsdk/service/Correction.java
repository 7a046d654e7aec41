/*
 * Tracks per-contact location data from a group location response in three static maps keyed by
 * contact object: the location description, a formatted report time and a fence state.
 * queryGroupLocation only hands the fetch to the group service with the caller's callback.
 * updateContactLocations applies each entry in the response to the matching contact. It copies
 * coordinates and texts onto the contact through ContactUtil and maps the cooperaction string onto
 * a FenceState.
 */
package com.telvilix.mhsdk.service;

import android.text.TextUtils;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.RequestGroupLocation;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Correction {
    /**
     * Written only when an entry carries locationInfo with locationData; the stored description
     * may be null.
     */
    private static final Map<MHIContact, String> locationDescriptions = new HashMap<>();
    private static final Map<MHIContact, String> reportedTimes = new HashMap<>();
    /**
     * Every contact that updateContactLocations resolves gets an entry here, because the final
     * else sets UNKNOWN.
     */
    private static final Map<MHIContact, FenceState> fenceStates = new HashMap<>();


    public enum FenceState {
        UNKNOWN("未知状态"),
        NORMAL("正常"),
        BREAK("越界"),
        LOST("失联");

        private String text;

        FenceState(String text) {
            this.text = text;
        }
    }

    public static void setFenceState(MHIContact contact, FenceState fenceState) {
        fenceStates.put(contact, fenceState);
    }


    public static void queryGroupLocation(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        MHCore.getInstance().getGroupService().fetchMemberLocations(group, callback);
    }

    public static void updateContactLocations(List<RequestGroupLocation.Response.ContactInfo> contacts) {
        for (RequestGroupLocation.Response.ContactInfo contactInfoItem : contacts) {
            // An id that does not parse falls back to -1L; entries whose id finds no contact are
            // skipped.
            long contactId = SundryUtil.parseLong(contactInfoItem.id, -1L);

            MHIContact contact = MHCore.getInstance().getContactService().findContact(contactId);
            if (contact == null) {
                continue;
            }

            if (contactInfoItem.locationInfo != null && contactInfoItem.locationInfo.locationData != null) {
                List<Double> coordinates = contactInfoItem.locationInfo.locationData.coordinates;
                // Fewer than two coordinates leave the contact's location untouched, but the
                // description below is still stored.
                if (coordinates != null && coordinates.size() >= 2) {
                    ContactUtil.setContactLocationFromList(contact, coordinates);
                }

                locationDescriptions.put(contact, contactInfoItem.locationInfo.desc);
                ContactUtil.setRealName(contact, contactInfoItem.locationInfo.desc);
            }

            // The formatted value goes into reportedTimes, while the raw string is what
            // ContactUtil.setRemarkName receives.
            if (!TextUtils.isEmpty(contactInfoItem.lastReportedTime)) {
                reportedTimes.put(contact, TimeUtil.formatUnixSeconds(contactInfoItem.lastReportedTime));
                ContactUtil.setRemarkName(contact, contactInfoItem.lastReportedTime);
            }

            // The literal is compared first, so a null cooperaction falls through to UNKNOWN
            // instead of throwing; for example "off" gives LOST.
            if ("break".equals(contactInfoItem.cooperaction)) {
                setFenceState(contact, FenceState.BREAK);
            } else if ("off".equals(contactInfoItem.cooperaction)) {
                setFenceState(contact, FenceState.LOST);
            } else if ("back".equals(contactInfoItem.cooperaction)) {
                setFenceState(contact, FenceState.NORMAL);
            } else {
                setFenceState(contact, FenceState.UNKNOWN);
            }
        }

    }

}
