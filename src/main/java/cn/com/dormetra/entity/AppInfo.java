/*
 * Holds a set of app settings parsed from JSON with Gson. Each field is filled from the JSON key
 * named in its SerializedName annotation, and the server part sits in a nested ServerInfo object.
 * The getters and setters only read and replace fields and do no checks, so any key missing from
 * the JSON leaves its field null. Implementing Serializable lets an instance go through Java
 * serialization, which also needs the nested ServerInfo to be serializable.
 */
package cn.com.dormetra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppInfo implements Serializable {
    @SerializedName("appName")
    private String appName;
    @SerializedName("appKey")
    private String appKey;
    /**
     * Gson builds this from the JSON object under "serverInfo". ServerInfo implements
     * Serializable, which Java serialization of AppInfo requires for this non-transient field.
     */
    @SerializedName("serverInfo")
    private ServerInfo serverInfo;
    @SerializedName("dn")
    private String dn;
    @SerializedName("imAccountPrefix")
    private String imAccountPrefix;
    @SerializedName("imAppID")
    private String imAppID;
    @SerializedName("province")
    private String province;
    @SerializedName("copyRight")
    private String copyRight;

    public String getAppName() {
        return appName;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }


    public String getAppKey() {
        return appKey;
    }


    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getImAccountPrefix() {
        return imAccountPrefix;
    }

    public void setImAccountPrefix(String imAccountPrefix) {
        this.imAccountPrefix = imAccountPrefix;
    }

    public String getImAppID() {
        return imAppID;
    }


    public void setImAppID(String imAppID) {
        this.imAppID = imAppID;
    }


    public String getProvince() {
        return province;
    }


    public void setProvince(String province) {
        this.province = province;
    }

    public String getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from their declaration and hands the nested part
        // to ServerInfo.toString. Null fields print as the text null.
        return "AppInfo{" +
                "province='" + province + '\'' +
                ", appName='" + appName + '\'' +
                ", copyRight='" + copyRight + '\'' +
                ", appKey='" + appKey + '\'' +
                ", serverInfo=" + serverInfo +
                ", dn='" + dn + '\'' +
                ", imAccountPrefix='" + imAccountPrefix + '\'' +
                ", imAppID='" + imAppID + '\'' +
                '}';
    }
}
