/*
 * Declares an empty generator with no fields or methods.
 */
package com.telvilix.mhalarm.alarm.events;

public class InvalidStreamEventGenerator {
}
