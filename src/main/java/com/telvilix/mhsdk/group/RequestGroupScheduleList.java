/*
 * Builds a request for the latest schedules that match one field name and a set of values for that
 * field, and describes the reply that is read back. The two public final fields form the request
 * body under their serialized keys. The callback passed to the constructor is typed on the nested
 * reply class, whose data list holds one GroupSchedule entry per schedule returned.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.List;
import java.util.Set;

public class RequestGroupScheduleList extends RequestGroup {
    @SerializedName("field_name")
    public final String field_name;
    @SerializedName("field_values")
    public final Set<String> field_values;

    /**
     * This constructor is package-private, so instances are created only inside this package. The
     * callback goes straight to the base class. validate is not overridden here, so neither
     * argument is checked in this class.
     */
    RequestGroupScheduleList(String field_name, Set<String> field_values, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.field_name = field_name;
        this.field_values = field_values;
    }

    @Override
    public String getName() {
        // This is the logical name of the call; the URL path is returned separately below.
        return "mhschedule.latest.schedule";
    }

    @Override
    public String getUrlPath() {
        return "/mhschedule/latest/schedule";
    }

    static class SuccessRsp {
        @SerializedName("ret")
        public int ret;

        @SerializedName("msg")
        public String msg;

        /**
         * getData returns this same list object rather than a copy, so a caller that edits the
         * returned list also edits this reply.
         */
        @SerializedName("data")
        public List<GroupSchedule> data;

        public List<GroupSchedule> getData() {
            return data;
        }

        public class GroupSchedule {
            @SerializedName("uuid")
            public String uuid;

            @SerializedName("dn")
            public String dn;

            @SerializedName("cookie")
            public String cookie;

            @SerializedName("title")
            public String title;

            @SerializedName("meetingdesc")
            public String meetingdesc;

            @SerializedName("meetingtime")
            public long meetingtime;

            @SerializedName("status")
            public long status;

            @SerializedName("year")
            public long year;

            @SerializedName("month")
            public long month;

            @SerializedName("day")
            public long day;

            @SerializedName("hour")
            public long hour;

            /**
             * The other date and time parts are read as longs, but minute is kept as a string, as
             * are loopflag and weekday, exactly as the reply gives them.
             */
            @SerializedName("minute")
            public String minute;

            @SerializedName("meetinglength")
            public long meetinglength;

            @SerializedName("loopflag")
            public String loopflag;

            @SerializedName("weekday")
            public String weekday;

            @SerializedName("chairman")
            public long chairman;

            @SerializedName("groupid")
            public String groupid;

            @SerializedName("schid")
            public String schid;

            @SerializedName("schtime")
            public long schtime;


            @SerializedName("userid")
            public long userid;


            @SerializedName("ctime")
            public long ctime;

        }
    }
}
