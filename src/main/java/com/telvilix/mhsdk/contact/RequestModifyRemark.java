/*
 * Builds a request that sets the remark a user gives one of their contacts, sending the user's id,
 * the contact's id and the remark text under the name contact.remark.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 编辑联系人的备注。
 */
class RequestModifyRemark extends RequestContact {
    /**
     * Stored as myid but sent under the key id, with contactid naming the contact being edited.
     */
    @SerializedName("id")
    private final String myid;

    @SerializedName("contactid")
    private final String contactid;

    @SerializedName("remark")
    private final String remark;

    RequestModifyRemark(String myid,
                        String contactid,
                        String remark,
                        ICallback callback) {
        super(callback);
        this.myid = myid;
        this.contactid = contactid;
        this.remark = remark;
    }

    @Override
    public String getName() {
        return "contact.remark";
    }


    @Override
    public String getUrlPath() {
        return "/contact/mod/remark";
    }

    @Override
    protected boolean validate() {
        // Only the two ids are required; remark is not checked, so an empty remark is accepted.
        return !(StringUtil.isEmpty(myid) || StringUtil.isEmpty(contactid));
    }

}
