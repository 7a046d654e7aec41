/*
 * Alarm severities from CRITICAL to MINOR, each keeping its name as a string in value.
 */
package com.telvilix.mhalarm.utils;

public class AlarmConstants {
    public enum AlarmLevel {
        CRITICAL("CRITICAL"), MAJOR("MAJOR"), MINOR("MINOR");

        public final String value;

        AlarmLevel(String level) {
            this.value = level;
        }
    }
}
