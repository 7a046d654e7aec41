/*
 * Gson-mapped description of one conference member, accepting both short and long key spellings
 * for the user and member ids. Every field is a boxed type or a string, so a key missing from the
 * JSON reads as null rather than a default, and callers must check before unboxing. toString
 * serializes the bean back to JSON with the shared Gson instance.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

class ConfMemberBean {
    @SerializedName(value = "uid", alternate = {"userID"})
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName(value = "mid", alternate = {"conferMemberID"})
    private Integer memberId;
    @SerializedName("role")
    private Integer role;
    @SerializedName(value = "mbrType")
    private String mbrType;
    @SerializedName("mute")
    private Boolean mute;
    @SerializedName(value = "tft")
    private Long unmuteTime;

    @SerializedName("ol")
    private Boolean online;
    @SerializedName("vs")
    private Integer videoStatus;
    @SerializedName("v")
    private Integer version;
    @SerializedName(value = "cause")
    private String cause;

    static ConfMemberBean fromJson(JsonObject jsonobj){
        return MHConstants.gson.fromJson(jsonobj, ConfMemberBean.class);
    }

    @Override
    public String toString(){
        return MHConstants.gson.toJson(this);
    }

    public Integer getVersion() {
        return version;
    }



    /**
     * Returns the same value as getMemberId, exposed publicly.
     */
    public Integer getConferMemberId() {
        return getMemberId();
    }

    String getUserId(){
        return userId;
    }

    /**
     * Parses the string user id to a long and returns -1 when it is null, empty or not numeric;
     * for example, "42" gives 42, while "u42" logs the parse error and gives -1.
     */
    long getUserIdLong(){
        long userid = -1;
        if(!StringUtil.isEmpty(userId)){
            try {
                userid = Long.valueOf(userId);
            } catch (Exception e) {
                MxLog.error(null, e);
            }
        }
        return userid;
    }

    Integer getMemberId() {
        return memberId;
    }

    String getName() {
        return name;
    }

    Boolean isMute() {
        return mute;
    }

    Long getUnmuteTime(){
        return unmuteTime;
    }

    Boolean isOnline() {
        return online;
    }

    Integer getVideoStatus() {
        return videoStatus;
    }

    void setVideoStatus(Integer videoStatus) {
        this.videoStatus = videoStatus;
    }

    String getCause() {
        return cause;
    }

    String getMbrType() {
        return mbrType;
    }

    Integer getRole() {
        return role;
    }

    void setRole(Integer role) {
        this.role = role;
    }
}
