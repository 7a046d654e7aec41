/*
 * Gson-mapped control state of a conference: id, controller, layout, poll value, pip smalls flag,
 * locks and members. Several fields carry names that differ from their JSON keys.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ControlInfo {
    @SerializedName("id")
    String id;

    @SerializedName("controller")
    String controller;

    @SerializedName("layout")
    String layoutType;

    @SerializedName("poll")
    Integer poll;

    @SerializedName("pipSmalls")
    Boolean showSmallsInPip;

    @SerializedName("locks")
    List<String> locks;

    @SerializedName("members")
    List<String> memberList;
}
