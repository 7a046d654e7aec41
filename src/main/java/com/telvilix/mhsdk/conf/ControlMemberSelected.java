package com.telvilix.mhsdk.conf;

/**
 * A member selected in the layout control of the conference (kept by MHConf in a list and a map
 * keyed by contact id).
 */
public class ControlMemberSelected {
}
