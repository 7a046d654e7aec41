/*
 * Gson maps the subordinate-check reply onto this class, as a "result" list of entries. Each entry
 * pairs a uid with a sub flag. getOrderResults returns the parsed list itself, or null when the
 * key is absent.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnterpriseLevelResp {

    @SerializedName("result")
    private List<OrderResult> orderResult;
    public List<OrderResult> getOrderResults(){
        return orderResult;
    }

    public class OrderResult{
        @SerializedName("sub")
        boolean sub;
        @SerializedName("uid")
        String userid;

        public String getUserid() {
            return userid;
        }

        public boolean isSub() {
            return sub;
        }
    }
}
