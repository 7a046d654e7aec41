/*
 * Builds a request for the subjects of one or more schools and models its reply. The request
 * carries a list of school UUIDs under the key schoolUUIDs. makeParams requires that list to be
 * non-null and non-empty before it calls makeThisAsJson. SuccessRsp holds a list of Subject
 * entries, each tied to one school.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.List;

public class RequestQuerySubject extends RequestByJson {

    @SerializedName("schoolUUIDs")
    private List<String> schoolUUidList;

    @Override
    public String getName() {
        return "mhcourse.subject.query";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/subject/query";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // A null or empty list returns false. The elements themselves are not checked, so a list
        // holding an empty string still passes.
        if (schoolUUidList == null || schoolUUidList.size() <= 0) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }

    /**
     * Passes a null callback to the superclass. The constructor is protected, so instances come
     * from this package or from a subclass.
     */
    protected RequestQuerySubject() {
        super(null);
    }

    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public List<Subject> data;

        public static class Subject {
            @SerializedName("schoolUUID")
            public String schoolUUID;
            @SerializedName("subjectName")
            public String subjectName;
            @SerializedName("subjectId")
            public int subjectId;
        }
    }
}
