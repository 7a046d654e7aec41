/*
 * Request for the exam subject list. It has no fields of its own, and validate always passes. The
 * reply data holds a list of subjects, each with an id, a name and a duration.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//获取科目列表
public class RequestLabSubjectList extends RequestLab {


    @Override
    public String getUrlPath() {
        return "/mhlab/exam/subject/list";
    }

    @Override
    public String getName() {
        return "mhlab.exam.subject.list";
    }

    @Override
    protected boolean validate() {
        return true;
    }

    public static class SuccessRsp {

        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;

        public static class Data {
            @SerializedName("subjects")
            public List<Subject> subjects;
        }
        /**
         * duration stays a String, as in RequestLabAddExam, not an int as in LabExamBean.
         */
        public static class Subject {
            @SerializedName("subject_id")
            public String subject_id;
            @SerializedName("subject")
            public String subject;
            @SerializedName("duration")
            public String duration;
        }
    }
}
