/*
 * Gson-mapped layout-control message for a conference, with one control block for the general
 * case, separate blocks for lecturer and attendee, and a version.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfLayoutControl {
    @SerializedName("cid")
    String confid = null;

    @SerializedName("controlInfo")
    ControlInfo controlInfo;

    @SerializedName("lecturer")
    ControlInfo lecturer;

    @SerializedName("attendee")
    ControlInfo attendee;

    /**
     * Remains -1 when the message has no "v" key.
     */
    @SerializedName("v")
    Long version = -1L;


    static class ControlInfo {
        @SerializedName("controller")
        String controller;
        @SerializedName("isStrictSync")
        boolean isStrictSync;
        @SerializedName("members")
        List<Long> memberList;
        @SerializedName("locks")
        List<Long> locks;
        /**
         * These boxed fields are null when their key is absent, so readers must check them before
         * unboxing.
         */
        @SerializedName("poll")
        Integer poll;
        @SerializedName("pipSmalls")
        Boolean showSmallsInPip;
        @SerializedName("layout")
        String layoutType;
    }
}
