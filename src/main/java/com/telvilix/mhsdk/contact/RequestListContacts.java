/*
 * Requests a user's contacts under the name pgm.contact.list on the v2 list path. The request
 * sends the user's id and a flag. The reply returns contact entries with a remark and a star
 * marker, appendings that record add or del changes by user id, and a flag value. The callback's
 * second type parameter is fixed to Types.Ignored.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.List;

//分页批量获得联系人信息。
class RequestListContacts extends RequestContact{
    /**
     * Stored as myid but sent under the key id.
     */
    @SerializedName("id")
    private final String myid;
    /**
     * flag is not checked by validate, so it may be empty.
     */
    @SerializedName("flag")
    private final String flag;

    /**
     * Unlike the other CallbackX requests here, the second type is Types.Ignored rather than a
     * wildcard.
     */
    RequestListContacts(String myid, String flag, CallbackX<SuccessRsp, Types.Ignored> callback) {
        super(callback);
        this.myid = myid;
        this.flag = flag;
    }

    @Override
    public String getName() {
        return "pgm.contact.list";
    }

    @Override
    public String getUrlPath() {
        return "/contact/v2/list/contacts";
    }

    @Override
    protected boolean validate() {
        // Only myid is required.
        return !StringUtil.isEmpty(myid);
    }
    public static class SuccessRsp {
        /**
         * appendings and contacts are not marked Nullable here, unlike the lists in the other
         * replies.
         */
        @SerializedName("appendings")
        public List<AppendingInfo> appendings;
        @SerializedName("contacts")
        public List<ContactInfo> contacts;
        @SerializedName("flag")
        public String flag;

        public static class AppendingInfo {
            @SerializedName("action")
            public String action; //增减类型（add增加/del减少）
            @SerializedName("id")
            public long id; //user的id
        }

        public static class ContactInfo {
            @SerializedName("id")
            public long id; //该联系人的id
            @SerializedName("remark")
            public String remark; //该联系人的在联系人范围内备注名
            @SerializedName("star")
            public String star; //是否已点星标，Y/N
        }
    }
}
