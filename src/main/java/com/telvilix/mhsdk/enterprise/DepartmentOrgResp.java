/*
 * Gson model of the org query reply. ret and msg are the status fields, and data is the
 * organisation that getData returns.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

/**
 * The organisation the user belongs to (reply of /address2/query/org): data {dn, displayDn, uuid,
 * orgType}.
 */
public class DepartmentOrgResp {
    /**
     * Filled by Gson only. msg has no getter, and toString leaves it out.
     */
    @SerializedName("msg")
    String msg;
    @SerializedName("ret")
    String ret;
    @SerializedName("data")
    Org data;

    /**
     * Null when the reply has no "data".
     */
    public Org getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DepartmentOrgResp{ret='" + ret + "', data=" + data + '}';
    }

    /**
     * uuid and orgType are filled from the JSON but have no getter and are left out of toString.
     */
    public static class Org {
        @SerializedName("dn")
        private String dn;
        @SerializedName("displayDn")
        private String displayDn;
        @SerializedName("uuid")
        private String uuid;
        @SerializedName("orgType")
        private String orgType;

        public String getDn() {
            return dn;
        }

        public String getDisplayDn() {
            return displayDn;
        }

        @Override
        public String toString() {
            return "Org{dn='" + dn + "', displayDn='" + displayDn + "'}";
        }
    }
}
