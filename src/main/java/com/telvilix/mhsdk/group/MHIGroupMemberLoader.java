package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.LinkedHashSet;

/**
 * Loads a group's members page by page (owner first, then cached members, then the database).
 * Created by MHGroup.createMemberLoader / createFilteredMemberLoader.
 */
public interface MHIGroupMemberLoader {
    /**
     * Loads up to pageSize members not returned before by this loader, in order.
     */
    @NonNull
    LinkedHashSet<MHIContact> loadContacts(int pageSize);
}
