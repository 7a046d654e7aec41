/*
 * Watchable view of a device: its serial number, admin, users and their contact ids, and whether
 * it is under control.
 */
package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;

import java.util.List;

public interface MHIDeviceInfo extends IMHWatchable {
    @NonNull
    List<Long> getContactIds();

    String getAdminName();

    String getLastRegisterTime();

    String getUserNames();

    String getSn();

    boolean isUnderControl();

    /**
     * The device admin's contact id; -1 when none is set.
     */
    long getAdminId();

    List<MHIContact> getContacts();

}
