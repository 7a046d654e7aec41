/*
 * Requests the tp account details for a given id and receives them as SuccessRsp. Its tp_info
 * holds a user id and a password, and either may be null. Before the raw response body is logged,
 * the password values are masked.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import okhttp3.Response;

import org.jetbrains.annotations.Nullable;

public class RequestMyImAccount extends RequestContact
{
    public static class SuccessRsp
    {

        public static class AccountInfo
        {
            @Nullable
            @SerializedName("tp_userid")
            public String tp_userid;
            @Nullable
            @SerializedName("tp_pass")
            public String tp_pass;
        }

        @SerializedName("tp_info")
        public AccountInfo tp_info;
    }


    RequestMyImAccount(String id,  CallbackX<SuccessRsp, ?> callback)
    {
        super(callback);
        this.id = id;
    }


    @Override
    public String getName()
    {
        return "contact.im.account";
    }

    @Override
    public String getUrlPath()
    {
        return "/contact/user/display";
    }

    @Override
    protected boolean validate()
    {
        // Only the id is checked, and it must be non-empty.
        return !StringUtil.isEmpty(id);
    }


    /**
     * Replaces the string value of tp_realpass or tp_pass, allowing spaces around the colon, with
     * ****. For example "tp_pass" : "abc" is logged as "tp_pass":"****". Only the text handed to
     * the parent logger is changed, and the body string passed in stays as received.
     */
    @Override
    public void logOnResponse(int code, Response response, String body)
    {
        // 敏感信息打码
        String filtered =   body.replaceAll("\"tp_realpass\" *: *\"[^\"]*\"", "\"tp_realpass\":\"****\"")
                                .replaceAll("\"tp_pass\" *: *\"[^\"]*\"", "\"tp_pass\":\"****\"");

        super.logOnResponse(code, response, filtered); // 交给父方法处理
    }

    private
    @SerializedName("id")
    final String id;



}
