/*
 * Carries the body of an add-friend call: eight string fields serialized under their JSON keys and
 * sent as "contact.add_friend" to "/contact/add/friend". A success response holds a single desc
 * text.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

@SuppressWarnings("unused")
class RequestAddFriend extends RequestContact {

    @SerializedName("id")
    private final String myid;          //  string  我的唯一标识ID

    @SerializedName("contactid")
    private final String contactid;     //string	对方唯一标识ID

    @SerializedName("usertype")
    private final String usertype;      //string	用户类型

    @SerializedName("type")
    private final String type;          //string	用户规模类型

    @SerializedName("nickname")
    private final String nickname;      //string	我的昵称

    @SerializedName("contactnick")
    private final String contactnick;   //string	好友昵称

    @SerializedName("comment")
    private final String comment;       //string	验证信息

    @SerializedName("addtype")
    private final String addtype;       //string	加好友类型

    /**
     * Stores each argument as given. The callback goes to the base request and is typed for
     * SuccessRsp.
     */
    RequestAddFriend(String myid, String contactid, String usertype, String type, String nickname, String contactnick, String comment
            , String addtype, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.myid = myid;
        this.contactid = contactid;
        this.usertype = usertype;
        this.type = type;
        this.nickname = nickname;
        this.contactnick = contactnick;
        this.comment = comment;
        this.addtype = addtype;
    }

    @Override
    public String getName() {
        return "contact.add_friend";
    }


    @Override
    public String getUrlPath() {
        return "/contact/add/friend";
    }


    @Override
    public boolean validate() {
        // Only the own id is checked. An empty id fails, while an empty contactid, comment or any
        // other field still passes.
        return !StringUtil.isEmpty(myid);
    }


    public static class SuccessRsp{
        @SerializedName("desc")
        public String desc;
    }
}
