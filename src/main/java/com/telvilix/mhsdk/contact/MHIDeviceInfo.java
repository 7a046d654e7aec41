package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;

import java.util.List;

public interface MHIDeviceInfo extends IMHWatchable {
    /**
     * Never null, though the list may be empty.
     */
    @NonNull
    List<Long> getContactIds();

    String getDeviceId();

    String getName();

    String getModel();

    String getOsVersion();

    boolean isCurrent();

    /**
     * Returned as a long, without unit conversion.
     */
    long getLastActive();

    List<MHIContact> getContacts();

}
