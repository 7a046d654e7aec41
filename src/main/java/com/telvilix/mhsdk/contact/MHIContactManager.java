package com.telvilix.mhsdk.contact;

/**
 * The contact manager as watchers see it: the subject of the favorites, boxes and mobiles set
 * events (MHWatch4ContactManager).
 */
public interface MHIContactManager extends MHWatch4ContactManager.MHIContactManagerWatchable {
}
