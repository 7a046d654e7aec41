/*
 * Gson maps a department-detail reply onto this class. The msg and ret fields come straight from
 * JSON, and the payload sits in Data. Data keeps the organizational units apart from the members,
 * and its getAllMembers merges the terminal and person lists into one new list. DepartmentBean is
 * the only static nested type here, so its instances can be made without an enclosing Data.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDetailResp{

    @SerializedName("msg")
    String msg;
    @SerializedName("ret")
    String ret;
    @SerializedName("data")
    Data departmentDetail;

    /**
     * Returns the parsed "data" object, or null when the reply had no "data" key.
     */
    public Data getData(){
        return departmentDetail;
    }


    public static class Data {

        @SerializedName("ORGANIZATIONALUNIT")
        private List<DepartmentBean> ORGANIZATIONALUNIT;
        @SerializedName("PERSON")
        private List<EnterpriseMemberBean> PERSON;
        @SerializedName("TERMINAL")
        private List<EnterpriseMemberBean> TERMINAL;


        /**
         * Builds a fresh list each call, with terminals first and then persons. For 2 terminals
         * and 3 persons, the result has 5 entries, and the terminals sit at indices 0 and 1. If
         * either key is missing from the JSON, its field stays null and ArrayList.addAll throws
         * NullPointerException.
         */
        public List<EnterpriseMemberBean> getAllMembers() {
            List<EnterpriseMemberBean> enterpriseMembers = new ArrayList<>();
            enterpriseMembers.addAll(TERMINAL);
            enterpriseMembers.addAll(PERSON);
            return enterpriseMembers;
        }


        /**
         * Hands back the parsed list itself, not a copy. It is null when the reply has no
         * ORGANIZATIONALUNIT key.
         */
        public List<DepartmentBean> getOrganizationalUnits() {
            return ORGANIZATIONALUNIT;
        }


        /**
         * A member entry that also carries a serialNumber. getCn and getUid read this class's own
         * cn and uid fields, which hide any fields of the same name in EnterpriseMemberBean.
         */
        public class TerminalBean extends EnterpriseMemberBean {

            @SerializedName("dn")
            private String dn;
            @SerializedName("cn")
            private String cn;
            @SerializedName("uid")
            private String uid;
            @SerializedName("type")
            private String type;
            @SerializedName("serialNumber")
            private String serialNumber;


            @Override
            public String getCn() {
                return cn;
            }

            @Override
            public String getUid() {
                return uid;
            }
        }

        /**
         * Same shape as TerminalBean but without serialNumber. Its accessors likewise return the
         * fields declared here.
         */
        public class PersonBean extends EnterpriseMemberBean {

            @SerializedName("dn")
            private String dn;
            @SerializedName("cn")
            private String cn;
            @SerializedName("uid")
            private String uid;
            @SerializedName("type")
            private String type;


            @Override
            public String getCn() {
                return cn;
            }

            @Override
            public String getUid() {
                return uid;
            }
        }

        /**
         * One organizational unit from the reply. Every field is kept as the raw string from JSON,
         * so size must be parsed by the caller if a number is needed.
         */
        public static class DepartmentBean {

            @SerializedName("dn")
            private String dn;
            @SerializedName("displayDn")
            private String displayDn;
            @SerializedName("ou")
            private String ou;
            @SerializedName("size")
            private String size;
            @SerializedName("type")
            private String type;

            public String getDn() {
                return dn;
            }
            public String getDisplayDn() {
                return displayDn;
            }

            /**
             * displayDn and the other setters let a caller overwrite parsed values after Gson has
             * filled them.
             */
            public void setDisplayDn(String displayDn) {
                this.displayDn = displayDn;
            }

            public void setDn(String dn) {
                this.dn = dn;
            }

            public String getOu() {
                return ou;
            }

            public void setOu(String ou) {
                this.ou = ou;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }
        }
    }
}
