/*
 * Builds the JSON attendance report posted to /attendance/report on the PGM host. The body is a
 * set of attendance entries plus a class object holding a numeric id. Each entry pairs a ts string
 * with a person record of identity card number, name, gender, nationality and address. validate()
 * rejects the request unless the set is non-null and non-empty and the class is present.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.Set;

public class UploadIDCardInfo extends RequestByJson {

    public static class AttendStudens {
        @SerializedName("ts")
        public String ts;

        @SerializedName("stu")
        public PersonInfo stu;

    }

    public static class Clazz{
        @SerializedName("id")
        public long id;
    }

    public static class PersonInfo {
        @SerializedName("identityCardNo")
        public String identityCardNo;
        @SerializedName("name")
        public String name;
        @SerializedName("gender")
        public String gender;
        @SerializedName("nationality")
        public String nationality;
        @SerializedName("address")
        public String address;
    }

    @SerializedName("attend4Stus")
    private Set<AttendStudens> members;

    @SerializedName("clazz")
    private Clazz clazz;


    @Override
    public String getName() {
        return "attendance.report";
    }

    @Override
    public String getUrlPath() {
        return "/attendance/report";
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    protected boolean validate() {
        // An empty set fails the check just like a null one, so at least one entry is required.
        return (members != null) && (members.size() > 0) && (clazz != null);
    }

    // ======================== internal ======================== //

    protected UploadIDCardInfo() {
        super(null);
    }
}
