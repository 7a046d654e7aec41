/*
 * Declares a public class with no fields or methods.
 */
package com.telvilix.mhapp.conference.others;

public class ParticipantSortUtil {
}
