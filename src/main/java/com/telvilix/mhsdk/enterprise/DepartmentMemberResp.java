/*
 * Gson maps a department-member reply onto this class. It has the same msg, ret and data layout as
 * the detail reply, but its Data holds only PERSON and TERMINAL lists. getAllMembers joins them
 * into one list. The nested bean classes mirror those of the detail reply.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DepartmentMemberResp {

    @SerializedName("msg")
    String msg;
    @SerializedName("ret")
    String ret;
    @SerializedName("data")
    Data departmentMemberData;

    /**
     * Returns null when the JSON had no "data" object.
     */
    public Data getData(){
        return departmentMemberData;
    }


    /**
     * A non-static inner class, so every instance is tied to an enclosing DepartmentMemberResp.
     */
    public class Data {

        @SerializedName("PERSON")
        private List<EnterpriseMemberBean> PERSON;
        @SerializedName("TERMINAL")
        private List<EnterpriseMemberBean> TERMINAL;




        /**
         * Terminals come first, then persons, in a newly built list. A null list, from a key
         * absent in the JSON, makes addAll throw NullPointerException.
         */
        public List<EnterpriseMemberBean> getAllMembers() {
            List<EnterpriseMemberBean> enterpriseMembers = new ArrayList<>();
            enterpriseMembers.addAll(TERMINAL);
            enterpriseMembers.addAll(PERSON);
            return enterpriseMembers;
        }


        /**
         * getCn and getUid return the dn-level fields declared here, including for entries that
         * also carry serialNumber.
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
         * Carries dn, ou, size and type as strings, and exposes no accessors.
         */
        public class DepartmentBean{

            @SerializedName("dn")
            private String dn;
            @SerializedName("ou")
            private String ou;
            @SerializedName("size")
            private String size;
            @SerializedName("type")
            private String type;

        }
    }
}
