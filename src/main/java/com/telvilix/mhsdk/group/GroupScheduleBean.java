/*
 * Immutable value for one group's next meeting. Only package code can create it, and every field
 * is public and final.
 */
package com.telvilix.mhsdk.group;

/**
 * The next scheduled meeting of one group, as handed out by MHIGroupService.loadGroupSchedules.
 */
public class GroupScheduleBean {
    public final MHIGroup group;
    /** Meeting time formatted for display ("yyyy年MM月dd日 HH:mm:ss"), or "" when unknown. */
    public final String timeText;
    /** Meeting time in seconds since the epoch. */
    public final long meetingTime;
    /** The schedule id on the server. */
    public final String schid;

    /**
     * Stores the values without checks, so timeText may be "" and schid is kept as given.
     */
    GroupScheduleBean(MHIGroup group, String timeText, long meetingTime, String schid) {
        this.group = group;
        this.timeText = timeText;
        this.meetingTime = meetingTime;
        this.schid = schid;
    }
}
