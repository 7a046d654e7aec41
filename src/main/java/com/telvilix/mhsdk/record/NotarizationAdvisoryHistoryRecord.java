/*
 * Gson model for the notarization advisory history reply: a records list of
 * NotarizationAdvisoryHistoryBean entries. Each entry extends HistoryRecord with conference ids,
 * the lawyer's UID and LawInfo, ignored user ids and recording links. LawInfo and RecordUrl follow
 * the mediation model's shapes, but this LawInfo carries lawcounselingCnt instead of mediationCnt.
 * Values stay strings as sent.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公证咨询记录
 */

public class NotarizationAdvisoryHistoryRecord {

    /**
     * An inner class, so plain Java code can construct it only through an enclosing
     * NotarizationAdvisoryHistoryRecord. Only remark and lawinfo have getters.
     */
    public class NotarizationAdvisoryHistoryBean extends HistoryRecord {

        @SerializedName("confID")
        private String  confID;
        @SerializedName("groupID")
        private String  groupID;
        @SerializedName("speakerUID")
        private String  speakerUID;
        @SerializedName("shareUID")
        private String  shareUID;
        @SerializedName("liveBoxUID")
        private String  liveBoxUID;
        @SerializedName("localrecordUID")
        private String  localrecordUID;
        @SerializedName("remark")
        private String  remark;
        @SerializedName("duration")
        private String  duration;
        /**
         * Kept apart from lawinfo's own userID, and no getter exposes it.
         */
        @SerializedName("lawUID")
        private String lawUID;
        @SerializedName("ignoreUIDs")
        private List<String> ignoreUIDs;
        @SerializedName("lawinfo")
        private LawInfo      lawinfo;
        @SerializedName("recordUrl")
        private List<RecordUrl> recordUrl;

        public String getRemark() {
            return remark;
        }

        public LawInfo getLawinfo() {
            return lawinfo;
        }
    }

    public class LawInfo {
        @SerializedName("userID")
        String userID;
        @SerializedName("mobile")
        String mobile;
        @SerializedName("name")
        String name;
        @SerializedName("profession")
        String profession;
        @SerializedName("organization")
        String organization;
        /**
         * Counseling count as text, null when the key is absent.
         */
        @SerializedName("lawcounselingCnt")
        String lawcounselingCnt;

        public String getUserID() {
            return userID;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getProfession() {
            return profession;
        }

        public String getOrganization() {
            return organization;
        }

        public String getLawcounselingCnt() {
            return lawcounselingCnt;
        }
    }

    /**
     * Same shape as MediationHistoryRecord.RecordUrl but a separate type, so the two are not
     * interchangeable.
     */
    public class RecordUrl {
        @SerializedName("record_duration")
        private String  record_duration;
        @SerializedName("record_uri")
        private String  record_uri;
    }

    @SerializedName("records")
    List<NotarizationAdvisoryHistoryBean> records;

    /**
     * Returns null when the reply has no records key.
     */
    public List<NotarizationAdvisoryHistoryBean> getRecords() {
        return records;
    }
}
