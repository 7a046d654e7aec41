/*
 * Declares a public class with no fields or methods.
 */
package com.telvilix.mhalarm.alarm.alarms;

public class AlarmPushDisconnectGenerator {
}
