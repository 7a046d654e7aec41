/*
 * Gson model of a legal-advice history reply. It holds a list of records, and each record adds an
 * id, call time, result, the asking person and the lawyer to the fields inherited from
 * HistoryRecord. Fields are bound by @SerializedName, so the JSON keys, not the Java names, must
 * match the server. Several Java names differ from their keys: "mobile" is read into phone,
 * "organization" into firm, and "lawinfo" into lawyer. Every member is exposed only through
 * getters, and Gson fills the private fields by reflection.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 法律咨询记录: the reply of the legal-advice record queries (/mhlawcounseling/...).
 */
public class AdvisoryHistoryRecord {

    public static class AdvisoryHistoryBean extends HistoryRecord {
        @SerializedName("advisoryId")
        private String advisoryId;
        /**
         * callTime and result keep the raw JSON strings; nothing here parses a date or a result
         * code.
         */
        @SerializedName("callTime")
        private String callTime;
        @SerializedName("result")
        private String result;
        /**
         * The person who asked for the advice.
         */
        @SerializedName("advisor")
        private Person advisor;
        /**
         * The lawyer who gave the advice.
         */
        @SerializedName("lawinfo")
        private Lawyer lawyer;

        public String getAdvisoryId() {
            return advisoryId;
        }

        public String getCallTime() {
            return callTime;
        }

        public String getResult() {
            return result;
        }

        public Person getAdvisor() {
            return advisor;
        }

        public Lawyer getLawyer() {
            return lawyer;
        }
    }

    /**
     * A person of a record, as shown in the history list.
     */
    public static class Person {
        /**
         * userID is read as a String here but as a long in Lawyer, so the same key is parsed
         * differently in the two types.
         */
        @SerializedName("userID")
        private String contactId;
        @SerializedName("name")
        private String name;
        @SerializedName("mobile")
        private String phone;
        @SerializedName("position")
        private String position;

        public String getContactId() {
            return contactId;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getPosition() {
            return position;
        }
    }

    public static class Lawyer {
        /**
         * Gson parses userID as a number here, so a userID value in the reply that is not numeric
         * makes parsing of the whole reply fail.
         */
        @SerializedName("userID")
        private long contactId;
        @SerializedName("name")
        private String name;
        @SerializedName("mobile")
        private String phone;
        @SerializedName("organization")
        private String firm;
        @SerializedName("address")
        private String address;
        /**
         * The count is kept as a String, exactly as sent, so callers must convert it before doing
         * arithmetic.
         */
        @SerializedName("lawcounselingCnt")
        private String servedCount;

        public long getContactId() {
            return contactId;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getFirm() {
            return firm;
        }

        public String getAddress() {
            return address;
        }

        public String getServedCount() {
            return servedCount;
        }
    }

    /**
     * Null when the reply has no "records" key.
     */
    @SerializedName("records")
    List<AdvisoryHistoryBean> records;

    public List<AdvisoryHistoryBean> getRecords() {
        return records;
    }
}
