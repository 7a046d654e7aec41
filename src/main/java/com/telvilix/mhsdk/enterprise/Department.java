/*
 * Holds one department as Gson maps it from JSON. Each node carries its uid, dn, ou and size, the
 * child departments nested as the same type to any depth, and its members as a list of long ids.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.TreeMap;

public class Department {
    private static TreeMap<String ,Department> departmentCache = new TreeMap<>();
    @SerializedName("uid")
    private long uid;
    @SerializedName("dn")
    private String dn;
    @SerializedName("ou")
    private String ou;
    @SerializedName("size")
    private long size;
    @SerializedName("departmentChildrenList")
    private List<Department> departmentChildrenList;
    @SerializedName("departmentMemberList")
    private List<Long> departmentMemberList;

}
