/*
 * Sends a batch of id-and-flag pairs and receives a detailed record for each. The request is named
 * pgm.contact.detail and targets the v2 display detail path. The caller builds ContactInfo
 * entries, the constructor stores the collection, and the parent receives a CallbackX whose
 * success type is SuccessRsp. validate requires at least one entry. SuccessRsp mirrors the JSON
 * reply, with one UsersBean for each record returned.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

//可以根据用户id列表获取联系人详细信息，支持多个。
public class RequestContactsDetail extends RequestContact {
    /**
     * Serialized under the key users, with each element written as an object with flag and id
     * keys.
     */
    @SerializedName("users")
    private final Collection<ContactInfo> contacts;

    /**
     * The callback's first type parameter is SuccessRsp, which ties the parsed reply to the nested
     * class below.
     */
    RequestContactsDetail(Collection<ContactInfo> contacts, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.contacts = contacts;
    }

    @Override
    public String getName() {
        return "pgm.contact.detail";
    }

    @Override
    public String getUrlPath() {
        return "/contact/v2/display/detail";
    }

    @Override
    protected boolean validate() {
        // The collection must be non-null, and an empty collection gives false.
        return contacts.size() > 0;
    }

//    标示，标示这是联系人还是群组（联系人0/群组1）在第一次请求的时候传0
    static class ContactInfo {
        /**
         * flag is a String, so the 0 or 1 must be set as text, such as "0".
         */
        @SerializedName("flag")
        String flag;
        @SerializedName("id")
        String id;
    }

    /**
     * users is marked Nullable, so check it before iterating.
     */
    public static class SuccessRsp {
        @SerializedName("users")
        @Nullable
        public List<UsersBean> users;

        public static class UsersBean {
            /**
             * The JSON key is mail, but the Java field is named email.
             */
            @SerializedName("mail")
            public String email;

            //            type: 联系人(P)/群组(G)/机构(O)/虚拟组(V)
            @SerializedName("type")
            public String type;
            @SerializedName("nickname")
            public String nickname;
            @SerializedName("name")
            public String name;
            /**
             * tp_userid keeps its JSON spelling as the field name.
             */
            @SerializedName("tp_userid")
            public String tp_userid;
            @SerializedName("flag")
            public String flag;
            @SerializedName("profession")
            public String profession;
            @SerializedName("id")
            public String id;
            @SerializedName("phoneNumber")
            public String phoneNumber;
            @SerializedName("sign")
            public String sign;
            /**
             * sex is a primitive int, so a reply without this key leaves it at 0.
             */
            @SerializedName("sex")
            public int sex;
            @SerializedName("orgUnit")
            public String orgUnit;
            @SerializedName("organization")
            public String organization;
            @SerializedName("mobile")
            public String mobile;
            @SerializedName("stateOrProvince")
            public String stateOrProvince;

            /**
             * Prints all fifteen fields. sign is printed without quotes, and email appears under
             * its Java name rather than the key mail.
             */
            @Override
            public String toString() {
                return "UsersBean{" +
                       "nickname='" + nickname + '\'' +
                       ", type='" + type + '\'' +
                       ", name='" + name + '\'' +
                       ", tp_userid='" + tp_userid + '\'' +
                       ", flag='" + flag + '\'' +
                       ", email='" + email + '\'' +
                       ", profession='" + profession + '\'' +
                       ", id='" + id + '\'' +
                       ", phoneNumber='" + phoneNumber + '\'' +
                       ", sign=" + sign +
                       ", sex=" + sex +
                       ", orgUnit='" + orgUnit + '\'' +
                       ", organization='" + organization + '\'' +
                       ", mobile='" + mobile + '\'' +
                       ", stateOrProvince='" + stateOrProvince + '\'' +
                       '}';
            }
        }
    }
}
