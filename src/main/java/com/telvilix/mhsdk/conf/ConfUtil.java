/*
 * Static helpers for conference code: access to the conference service singleton, extraction of
 * contact ids or member ids from participant lists, and a check of whether a conference's group is
 * dismissed.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.group.MHIGroup;

import java.util.LinkedList;
import java.util.List;

public class ConfUtil {
    public static IMHConferenceService getService() {
        return ConfService.getInstance();
    }

    /**
     * A null list yields an empty list, never null, and the output keeps the input order.
     */
    @NonNull
    public static List<Long> getParticipantsUid(@Nullable List<IMHParticipant> participants) {
        List<Long> uids = new LinkedList<>();
        if (participants != null) {
            for (IMHParticipant p : participants) {
                uids.add(p.getContactId());
            }
        }
        return uids;
    }

    @NonNull
    public static List<Integer> getParticipantsMid(@Nullable List<IMHParticipant> participants) {
        List<Integer> mids = new LinkedList<>();
        if (participants != null) {
            for (IMHParticipant p : participants) {
                mids.add(p.getMemberId());
            }
        }
        return mids;
    }

    public static boolean imOtherThanMainClass(@NonNull IMHConference conf) {
        // if the conf is related by a group, and that group is dismissed, treat it as other than main class.
        MHIGroup group = conf.getGroup();
        // Returns false when the conference has no group.
        return group != null && group.isDismissed();
    }
}
