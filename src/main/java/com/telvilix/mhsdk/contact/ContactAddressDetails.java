/*
 * Gson-mapped shape of an address lookup response: a ret code, a message and a "data" list of
 * entries. Each entry's fields are filled from the JSON key named in its @SerializedName. Only cn,
 * dn and terminalType have getters; ret, msg and the other entry fields have none.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactAddressDetails {
    @SerializedName("ret")
    private String ret;

    @SerializedName("msg")
    private String msg;

    /**
     * Gson leaves this field null when the response has no "data" key, so callers of the getter
     * must handle null as well as an empty list.
     */
    @SerializedName("data")
    private List<AddressDetailsData> addressDetailsDataList;

    public List<AddressDetailsData> getAddressDetailsDataList() {
        return addressDetailsDataList;
    }

    public static class AddressDetailsData {
        @SerializedName("nickName")
        private String nickName;

        @SerializedName("cn")
        private String cn;

        @SerializedName("dn")
        private String dn;

        /**
         * This field is a boolean, so Gson needs a JSON boolean under "parentDisplayName" for it.
         */
        @SerializedName("parentDisplayName")
        private boolean parentDisplayName;

        @SerializedName("uid")
        private String uid;

        @SerializedName("serialNumber")
        private String serialNumber;

        @SerializedName("uuid")
        private String uuid;

        @SerializedName("displayDn")
        private String displayDn;

        @SerializedName("type")
        private String type;

        @SerializedName("terminalType")
        private String terminalType;

        public String getCn() {
            return cn;
        }

        public String getDn() {
            return dn;
        }

        public String getTerminalType() {
            return terminalType;
        }
    }
}
