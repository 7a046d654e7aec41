/*
 * Holds an enterprise reply with a dn, an admin flag and a count. Its toString prints only dn and
 * count, with count wrapped in quotes like a string.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

public class EnterpriseRespOld {
    @SerializedName("dn")
    private String dn;
    @SerializedName("admin")
    boolean admin;
    @SerializedName("count")
    private long count;

    @Override
    public String toString() {
        return "EnterpriseResp{" +
                "dn='" + dn + '\'' +
                ", count='" + count + '\'' +
                '}';
    }


}
