/*
 * Looks up nicknames for a list of user ids, named contact.name. The ids go out under the users
 * key, and the reply maps each id to a nickname. The typed callback is handed to the parent.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.List;

import org.jetbrains.annotations.Nullable;

//根据用户id查询用户昵称。可传入多个id。
class RequestContactsName extends RequestContact {
    /**
     * Ids are sent as strings, while the reply reads them back as long values.
     */
    @SerializedName("users")
    private final List<String> idList;

    RequestContactsName(List<String> idList, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.idList = idList;
    }

    @Override
    public String getName() {
        return "contact.name";
    }

    @Override
    public String getUrlPath() {
        return "/contact/user/queryname";
    }

    @Override
    protected boolean validate() {
        // idList must be non-null, and an empty list gives false.
        return idList.size() > 0;
    }


    /**
     * users is Nullable in the reply, so check it before use.
     */
    public static class SuccessRsp {
        @SerializedName("users")
        @Nullable
        public List<UsersBean> users;

        public static class UsersBean {
            @SerializedName("id")
            public long id;
            @SerializedName("nickname")
            public String nickname;
        }
    }
}
