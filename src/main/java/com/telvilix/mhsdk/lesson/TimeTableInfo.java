/*
 * Maps a timetable reply through Gson keys into a ret/msg envelope. Under data it holds a list of
 * TimeTable periods, each with a section number, school UUID, start and end times, and a timetable
 * id.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeTableInfo {

    @SerializedName("ret")
    private int ret;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private List<TimeTable> TimeTableList;

    /**
     * TimeTable is a non-static inner class, so each instance belongs to an enclosing
     * TimeTableInfo.
     */
    public class TimeTable {
        @SerializedName("section")
        private int section;
        @SerializedName("schoolUUID")
        private String schoolUUID;
        @SerializedName("endTime")
        private String endTime;
        @SerializedName("startTime")
        private String startTime;
        @SerializedName("timetableId")
        private int timetableId;
    }
}
