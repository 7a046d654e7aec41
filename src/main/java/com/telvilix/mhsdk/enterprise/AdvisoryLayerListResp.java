/*
 * Gson model of a legal-advice search reply, holding two lists: lawyers and law firms. Their
 * entries are getter-only, filled from the JSON keys named in @SerializedName. Nothing is
 * computed, and a missing key leaves the field null.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Lawyers and law firms found for a legal-advice query (reply of /address2/ls/query).
 */
public class AdvisoryLayerListResp {

    /**
     * One lawyer entry. phone is filled from the JSON key "mobile", and sex and skill are kept as
     * the server's text.
     */
    public static class Lawer {
        @SerializedName("uid")
        private String uid;
        @SerializedName("name")
        private String name;
        @SerializedName("sex")
        private String sex;
        @SerializedName("mobile")
        private String phone;
        @SerializedName("skill")
        private String skill;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getPhone() {
            return phone;
        }

        public String getSkill() {
            return skill;
        }
    }

    /**
     * One law firm entry. dn is kept as given and only read through getDn, and phone is filled
     * from "mobile".
     */
    public static class LawFirm {
        @SerializedName("dn")
        private String dn;
        @SerializedName("name")
        private String name;
        @SerializedName("number")
        private String number;
        @SerializedName("mobile")
        private String phone;
        @SerializedName("address")
        private String address;

        public String getName() {
            return name;
        }

        public String getDn() {
            return dn;
        }

        public String getNumber() {
            return number;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * Null, not empty, when the reply has no "lawyers" key, because Gson leaves absent fields
     * unset. The same holds for lawFirms under "lawfirms".
     */
    @SerializedName("lawyers")
    List<Lawer> lawyers;
    @SerializedName("lawfirms")
    List<LawFirm> lawFirms;

    public List<Lawer> getLawyers() {
        return lawyers;
    }

    public List<LawFirm> getLawFirms() {
        return lawFirms;
    }
}
