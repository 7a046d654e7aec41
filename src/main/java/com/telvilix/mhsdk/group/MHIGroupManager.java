package com.telvilix.mhsdk.group;

/**
 * The group manager as seen from outside the package: keeps the favourite, realname and saved group
 * sets, watchable for groups entering or leaving them (MHWatch4GroupManager).
 */
public interface MHIGroupManager extends MHWatch4GroupManager.MHIGroupManagerWatchable {
}
