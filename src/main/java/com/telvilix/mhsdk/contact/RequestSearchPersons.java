/*
 * Searches for a user by phone number with a JSON POST to /mhuser/search/user on the SECURITY_AP
 * host. makeParams writes the body directly instead of relying on annotated fields. ResponseBean
 * describes a found user and exposes the id, display name and type through getters.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

class RequestSearchPersons extends RequestByJson
{
    static class ResponseBean
    {
        /**
         * sex and sign are mapped but have no getters. sign is typed Object, so Gson keeps
         * whatever JSON shape arrives for it.
         */
        @SerializedName("userid")
        private long   userID;
        @SerializedName("nickName")
        private String commName;
        @SerializedName("type")
        private String type;
        @SerializedName("sex")
        private int    sex;
        @SerializedName("sign")
        private Object sign;

        public long getUserID()
        {
            return userID;
        }

        public String getCommName()
        {
            return commName;
        }

        public String getType()
        {
            return type;
        }
    }
    RequestSearchPersons(String phoneNumber, ICallback callback)
    {
        super(callback);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public IRequestAPI.Method getMethod()
    {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName()
    {
        return "contact.search";
    }

    @Override
    public HostType getHostType()
    {
        return HostType.SECURITY_AP;
    }

    @Override
    public String getUrlPath()
    {
        return "/mhuser/search/user";
    }


    @Override
    public boolean makeParams(JsonObject jsonBody)
    {
        // Adds "phoneNumber" only when the number is non-null and non-empty, and reports whether
        // it did. For example, "" leaves jsonBody untouched and returns false, while "123" adds
        // {"phoneNumber":"123"} and returns true.
        boolean success = false;
        if(phoneNumber != null && phoneNumber.length() != 0)
        {
            jsonBody.addProperty("phoneNumber", phoneNumber);
            success = true;
        }
        return success;
    }

    private final String phoneNumber;
}
