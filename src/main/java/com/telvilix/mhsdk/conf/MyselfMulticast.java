/*
 * A mutable value holder with public fields; equals and hashCode cover all three ints, so two
 * instances with the same mid, label and level compare equal.
 */
package com.telvilix.mhsdk.conf;

/**
 * The label and level under which the server multicasts the local member's stream (eGov
 * conferences); handed to the call with LinphoneCall.setSelfMulticast(mid, label, level).
 */
public class MyselfMulticast {
    public int mid;
    public int label;
    public int level;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MyselfMulticast)) {
            return false;
        }
        MyselfMulticast other = (MyselfMulticast) o;
        return mid == other.mid && label == other.label && level == other.level;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, e.g. mid 1, label 2, level 3 gives (31 + 2) * 31 + 3
        // = 1026.
        return (mid * 31 + label) * 31 + level;
    }

    @Override
    public String toString() {
        return "[multicast mid/label/level=" + mid + "/" + label + "/" + level + "]";
    }
}
