/*
 * Updates a user's profile with a JSON POST to /mhuser/mod/profile on the SECURITY_AP host. The
 * constructor copies each profile value into a nested UserInfo, which is serialized under "user"
 * next to the top-level "dn". validate accepts every instance, whatever the values.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestPutPersonInfo extends RequestByJson
{
    /* package */ RequestPutPersonInfo( String dn,
                                        String name, String nickname, Integer sex, String organization, String profession, String email, String sign, String stateOrProvince, ICallback callback)
    {
        // super(callback) finishes before the userInfo field initializer runs, and that
        // initializer runs before the assignments below, so userInfo is already a fresh object
        // when they fill it.
        super(callback);
        userInfo.name = name;
        userInfo.nickname = nickname;
        userInfo.sex = sex;
        userInfo.organization = organization;
        userInfo.profession = profession;
        userInfo.email = email;
        userInfo.sign = sign;
        userInfo.stateOrProvince = stateOrProvince;

        this.dn = dn;
    }

    @Override
    public IRequestAPI.Method getMethod()
    {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName()
    {
        return "mhuser.mod.profile";
    }

    @Override
    public String getUrlPath()
    {
        return "/mhuser/mod/profile";
    }

    @Override
    public HostType getHostType()
    {
        return HostType.SECURITY_AP;
    }

    @Override
    protected boolean validate()
    {
        return true;
    }

    /**
     * This is a non-static inner class, so each instance belongs to its enclosing request. Its
     * JSON names differ from the Java names for nickname (nickName) and email (mail).
     */
    private class UserInfo
    {

        @SerializedName("name")
        private String name;
        @SerializedName("nickName")
        private String nickname;
        /**
         * Boxed Integer, so a caller can leave sex unset by passing null.
         */
        @SerializedName("sex")
        private Integer sex;
        @SerializedName("organization")
        private String organization;
        @SerializedName("profession")
        private String profession;
        @SerializedName("mail")
        private String email;
        @SerializedName("sign")
        private String sign;
        @SerializedName("stateOrProvince")
        private String stateOrProvince;
    }

    @SerializedName("user")
    private final UserInfo userInfo = new UserInfo();

    @SerializedName("dn")
    private final String dn;

}
