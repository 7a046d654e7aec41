/*
 * Gson model of an address response: the top-level "data", "msg" and "ret" keys map to private
 * fields, and each "data" entry becomes an AddressData. Only the list, and each entry's type, dn
 * and uuid, have getters.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CorrectAddress {
    @SerializedName("data")
    private List<AddressData> addressDataList;
    @SerializedName("msg")
    private String msg;
    @SerializedName("ret")
    private String ret;

    /**
     * Gson leaves this null when the response has no "data" key.
     */
    public List<AddressData> getAddressDataList() {
        return addressDataList;
    }

    public static class AddressData {
        @SerializedName("admin")
        private boolean admin;
        @SerializedName("cn")
        private String cn;
        @SerializedName("dn")
        private String dn;
        @SerializedName("mail")
        private String mail;
        @SerializedName("mobile")
        //电话号码
        private String mobile;
        @SerializedName("telephoneNumber")
        private String telephoneNumber;
        @SerializedName("type")
        private String type;
        @SerializedName("uid")
        private String uid;
        @SerializedName("uuid")
        private String uuid;

        public String getType() {
            return type;
        }

        public String getDn() {
            return dn;
        }

        public String getUuid() {
            return uuid;
        }
    }
}
