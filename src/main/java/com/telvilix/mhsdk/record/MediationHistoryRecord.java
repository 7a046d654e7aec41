/*
 * Gson model for the mediation history reply: a text count bemediationCnt and a list of
 * MediationHistoryBean entries. Each entry extends HistoryRecord with conference ids, participant
 * id lists, the lawyer's LawInfo, recording links and the persons taking part, and the nested
 * LawInfo, RecordUrl and MediationPersons classes describe those sub-objects. Every count and
 * duration is kept as a String as sent, so callers must parse it themselves. Only a few fields
 * have getters; the rest are filled by Gson alone.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediationHistoryRecord {

    /**
     * Declared static, so it can be created without an enclosing MediationHistoryRecord; the other
     * nested classes here are inner classes.
     */
    public static class MediationHistoryBean extends HistoryRecord {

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
        @SerializedName("profile")
        private String  profile;
        @SerializedName("title")
        private String  title;
        @SerializedName("remark")
        private String  remark;
        /**
         * Stored as text, and a missing key leaves it null rather than zero.
         */
        @SerializedName("mediationCnt")
        private String  mediationCnt;
        @SerializedName("duration")
        private String  duration;
        /**
         * Lists of strings as sent; when the key is absent the field stays null rather than
         * holding an empty list.
         */
        @SerializedName("mediationclients")
        private List<String> mediationclients;
        @SerializedName("ignoreUIDs")
        private List<String> ignoreUIDs;
        @SerializedName("lawinfo")
        private LawInfo      lawinfo;
        @SerializedName("recordUrl")
        private List<RecordUrl> recordUrl;
        @SerializedName("mediationPersons")
        private List<MediationPersons> mediationPersons;

        public LawInfo getLawinfo() {
            return lawinfo;
        }

        public List<MediationPersons> getMediationPersons() {
            return mediationPersons;
        }

        public String getRemark() {
            return remark;
        }
    }

    /**
     * Lawyer details attached to one mediation entry. Unlike the notarization LawInfo it carries
     * mediationCnt, and it exposes no getter for userID.
     */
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
        @SerializedName("mediationCnt")
        String mediationCnt;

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

        public String getMediationCnt() {
            return mediationCnt;
        }
    }

    /**
     * Pairs a recording's duration with its URI, both as strings; neither has a getter.
     */
    public class RecordUrl {
        @SerializedName("record_duration")
        private String  record_duration;
        @SerializedName("record_uri")
        private String  record_uri;
    }

    /**
     * One person in a mediation. Only name, sex, nation and age have getters, while birthday,
     * opNumber, mobile, addr and identitycard are filled but not exposed.
     */
    public class MediationPersons{
        @SerializedName("name")
        private String  name;
        @SerializedName("sex")
        private String  sex;
        @SerializedName("nation")
        private String  nation;
        @SerializedName("birthday")
        private String  birthday;
        @SerializedName("age")
        private String  age;
        @SerializedName("opNumber")
        private String  opNumber;
        @SerializedName("mobile")
        private String  mobile;
        @SerializedName("addr")
        private String  addr;
        @SerializedName("identitycard")
        private String  identitycard;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getNation() {
            return nation;
        }

        public String getAge() {
            return age;
        }
    }


    @SerializedName("bemediationCnt")
    String bemediationCnt;
    @SerializedName("mediationInfos")
    List<MediationHistoryBean> mediationInfos;

    /**
     * Returns null when the reply had no mediationInfos key.
     */
    public List<MediationHistoryBean> getMediationInfos() {
        return mediationInfos;
    }
}
