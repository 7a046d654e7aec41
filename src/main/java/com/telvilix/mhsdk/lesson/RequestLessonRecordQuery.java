/*
 * Describes the record query request and the shape of its reply. The request carries dn, start and
 * end, and makeParams checks the two bounds before passing the fields to makeThisAsJson.
 * SuccessRsp and its nested classes mirror the reply JSON through Gson @SerializedName keys. The
 * reply has a ret/msg envelope and a Data page that holds a total and a list of LiveRecord
 * entries. Each LiveRecord has its own ClassInfo and a list of RecordFragment items.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestLessonRecordQuery extends RequestByJson {
    @SerializedName("dn")
    private String dn;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;

    @Override
    public String getName() {
        return "mhcourse.query.record";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/query/record";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // start and end are both required, while dn is not checked, so an empty dn still yields
        // true. If either bound is missing, the method returns false without touching rootObj.
        if (StringUtil.isEmpty(start) || StringUtil.isEmpty(end)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }

    /**
     * Passes a null callback to RequestByJson. The constructor is protected, so instances can only
     * be created from this package or from a subclass.
     */
    protected RequestLessonRecordQuery() {
        super(null);
    }

    /**
     * This is the reply envelope: ret and msg come as sent by the server, and the payload sits
     * under data.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;

        /**
         * total and records are filled separately from the JSON, so total is the server's number
         * and is not derived from the size of the list.
         */
        public static class Data {
            @SerializedName("total")
            public int total;
            @SerializedName("records")
            public List<LiveRecord> records;

        }

        /**
         * Holds one recorded lesson. The JSON key fragments maps to recordFragmentList, so the
         * Java name and the wire name differ.
         */
        public static class LiveRecord implements Cloneable {
            @SerializedName("class_info")
            public ClassInfo class_info;
            @SerializedName("classUUID")
            public String classUUID;
            @SerializedName("endTime")
            public String endTime;
            @SerializedName("startTime")
            public String startTime;
            @SerializedName("fragments")
            public List<RecordFragment> recordFragmentList;
            @SerializedName("opNumber")
            public String opNumber;
            @SerializedName("teacherUid")
            public long teacherUid;
            @SerializedName("subjectId")
            public int subjectId;
            @SerializedName("subjectName")
            public String subjectName;
            @SerializedName("weekday")
            public int weekday;
            @SerializedName("timetableId")
            public int timetableId;
            @SerializedName("courseId")
            public int courseId;
            @SerializedName("courseDate")
            public int courseDate;

            /**
             * Object.clone makes a shallow copy, so class_info and recordFragmentList are shared
             * with the original. Changing a fragment through the copy therefore also changes it in
             * the original. The override is public, so code outside the class can copy a record.
             */
            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }
        }

        /**
         * Gives the class placement of a record: names and UUIDs for school, grade and class, plus
         * two dn strings, all read as plain strings.
         */
        public static class ClassInfo {
            @SerializedName("school")
            public String school;
            @SerializedName("schoolUuid")
            public String schoolUuid;
            @SerializedName("grade")
            public String grade;
            @SerializedName("gradeUuid")
            public String gradeUuid;
            @SerializedName("clazz")
            public String clazz;
            @SerializedName("clazzUuid")
            public String clazzUuid;
            @SerializedName("classDisplayDn")
            public String classDisplayDn;
            @SerializedName("classDn")
            public String classDn;
        }

        /**
         * Holds one piece of a recording. Its snake_case keys match the Java field names one to
         * one.
         */
        public static class RecordFragment implements Cloneable {
            @SerializedName("record_start_time")
            public long record_start_time;
            @SerializedName("record_stop_time")
            public long record_stop_time;
            @SerializedName("record_duration")
            public float record_duration;
            @SerializedName("conf_record_id")
            public int conf_record_id;
            @SerializedName("record_uri")
            public String record_uri;

            /**
             * A shallow copy is complete here because every field is a primitive or an immutable
             * String. The override stays protected, so only this package and subclasses can call
             * it.
             */
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }
        }
    }
}
