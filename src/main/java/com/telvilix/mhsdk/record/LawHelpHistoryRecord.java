/*
 * Gson model of the law-aid reply. Each LawAidInfos adds a date string and the assigned lawyer,
 * reusing AdvisoryHistoryRecord.Person, to HistoryRecord's fields. The outer list has no getter
 * and is package-private, so only code in this package reads it directly.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 法律援助记录: the reply of the law-aid record queries (/mhlawaid/...).
 */
public class LawHelpHistoryRecord {

    public static class LawAidInfos extends HistoryRecord {
        @SerializedName("date")
        private String date;
        /**
         * The lawyer assigned to the case.
         */
        @SerializedName("lawinfo")
        private AdvisoryHistoryRecord.Person lawyer;

        public String getDate() {
            return date;
        }

        public AdvisoryHistoryRecord.Person getLawyer() {
            return lawyer;
        }
    }

    /**
     * Null when the reply has no "lawaidInfos" key.
     */
    @SerializedName("lawaidInfos")
    List<LawAidInfos> lawaidInfos;
}
