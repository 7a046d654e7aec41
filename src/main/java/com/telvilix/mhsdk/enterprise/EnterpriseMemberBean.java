/*
 * Gson entry for one department member. Both fields come straight from the JSON keys cn and uid,
 * and there are no setters.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

/**
 * A member (person or terminal) of an address-book department: cn is the shown name, uid the
 * member's user id as text.
 */
public class EnterpriseMemberBean {
    @SerializedName("cn")
    private String cn;
    @SerializedName("uid")
    private String uid;

    public String getCn() {
        return cn;
    }

    public String getUid() {
        return uid;
    }
}
