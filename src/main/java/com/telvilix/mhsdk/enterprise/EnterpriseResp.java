/*
 * Gson model of the contacts query reply. data reuses DepartmentOrgResp.Org, so each entry has the
 * same dn, displayDn, uuid and orgType fields.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The address books the user belongs to (reply of /address2/querycontacts): one entry per
 * organisation root.
 */
public class EnterpriseResp {
    /**
     * msg has no getter and is left out of toString.
     */
    @SerializedName("msg")
    String msg;
    @SerializedName("ret")
    String ret;
    @SerializedName("data")
    List<DepartmentOrgResp.Org> data;

    /**
     * Null when the reply has no "data".
     */
    public List<DepartmentOrgResp.Org> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EnterpriseResp{ret='" + ret + "', data=" + data + '}';
    }
}
