/*
 * Holds the user's profile as read from JSON; each field's @SerializedName gives the key that Gson
 * uses to fill the private fields, which have no setters. Only some fields have getters, and the
 * rest are stored but not exposed by this class.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyInfo {
    @SerializedName("profession")
    private String profession;
    /**
     * JSON "userid" is read as a long.
     */
    @SerializedName("userid")
    private long userID;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("photoPath")
    private String photoPath;
    /**
     * JSON "nickName" lands in commName, which getNickName returns.
     */
    @SerializedName("nickName")
    private String commName;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("mail")
    private String mail;
    @SerializedName("sex")
    private int sex;
    @SerializedName("sign")
    private String sign;
    @SerializedName("stateOrProvince")
    private String stateOrProvince;
    @SerializedName("organization")
    private String organization;
    @SerializedName("orgUnit")
    private String orgUnit; //部门信息
    @SerializedName("domain")
    private int domain;
    @SerializedName("owner")
    private String owner;
    @SerializedName("privileges")
    private List<String> privileges;
    @SerializedName("role")
    private String role;

    public long getUserId() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return commName;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public String getOrganization() {
        return organization;
    }

    public String getMail() {
        return mail;
    }

    public String getProfession() {
        return profession;
    }

}
