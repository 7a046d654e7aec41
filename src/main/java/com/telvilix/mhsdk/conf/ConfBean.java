/*
 * Maps a conference's state to and from JSON with Gson, with nested types for the
 * floor-application and speaker lists. Fields use boxed types, so a key absent from the JSON stays
 * null rather than becoming 0 or false. equals compares a chosen subset of fields, and clone
 * returns a shallow copy. setStarted is the only setter in the class; every other field is filled
 * by Gson.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.List;

class ConfBean implements Cloneable{

    /**
     * Delegates to cloneConf, which calls Object.clone; fields are copied by reference, so the
     * copy shares every String and wrapper object with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneConf();
    }

    Integer getMemberCountOfTotal() {
        return memberCountOfTotal;
    }

    /**
     * The application list can be absent from the JSON, which leaves afs null, so callers must
     * check it before iterating.
     */
    static class AppliedFloorList {
        @SerializedName("id")
        String confID;
        @SerializedName("v")
        int version;
        @Nullable
        @SerializedName("afs")
        List<AppliedInfo> afs;

        /**
         * Gson reads either mid or memberID into memberID but always writes mid.
         */
        static class AppliedInfo {
            // 申请人id
            @SerializedName(value = "mid", alternate = "memberID")
            int memberID;

            // 申请发言时间
            @SerializedName("applyTS")
            long applyTS;
        }
    }

    /**
     * speakers holds member ids and stays null when the key is missing.
     */
    static class SpeakingList {
        @SerializedName("id")
        String confID;
        @SerializedName("speakers")
        List<Integer> speakers;
    }

    public String getLivebox() {
        return livebox;
    }

    public String getLocalRecordBox() {
        return localRecordBox;
    }

    String getConfScenes() {
        return confScenes;
    }

    public String getLiveStyle() {
        return liveStyle;
    }

    public String getOpNumber() {
        return opNumber;
    }

    String getVideoSource() {
        return videoSource;
    }

    /**
     * Uses the shared Gson instance, so output keys are the SerializedName values such as v, id
     * and gid rather than the field names.
     */
    @Override
    public String toString() {
        return MHConstants.gson.toJson(this);
    }

    /**
     * liveStyle, opNumber, confScenes and videoSource are left out, so beans that differ only in
     * those fields are equal; the instanceof check lets a subclass instance compare equal as well.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof ConfBean))
            return false;
        return ObjectUtil.objectsEqual(getVersion(), ((ConfBean) o).getVersion())
                && ObjectUtil.objectsEqual(getId(), ((ConfBean) o).getId())
                && ObjectUtil.objectsEqual(getGroupId(), ((ConfBean) o).getGroupId())
                && ObjectUtil.objectsEqual(getChairmanId(), ((ConfBean) o).getChairmanId())
                && ObjectUtil.objectsEqual(getStarted(), ((ConfBean) o).getStarted())
                && ObjectUtil.objectsEqual(getHicap(), ((ConfBean) o).getHicap())
                && ObjectUtil.objectsEqual(getPptShowerId(), ((ConfBean) o).getPptShowerId())
                && ObjectUtil.objectsEqual(getSipUri(), ((ConfBean) o).getSipUri())
                && ObjectUtil.objectsEqual(getControlMode(), ((ConfBean) o).getControlMode())
                && ObjectUtil.objectsEqual(getTakeAttendance(), ((ConfBean) o).getTakeAttendance())
                && ObjectUtil.objectsEqual(getInviterId(), ((ConfBean) o).getInviterId())
                && ObjectUtil.objectsEqual(getTimeout(), ((ConfBean) o).getTimeout())
                && ObjectUtil.objectsEqual(getAssCode(), ((ConfBean) o).getAssCode())
                && ObjectUtil.objectsEqual(getMemberCountOfInConf(), ((ConfBean) o).getMemberCountOfInConf())
                && ObjectUtil.objectsEqual(getMemberCountOfTotal(), ((ConfBean) o).getMemberCountOfTotal())
                && ObjectUtil.objectsEqual(getLivebox(), ((ConfBean) o).getLivebox())
                && ObjectUtil.objectsEqual(getLocalRecordBox(), ((ConfBean) o).getLocalRecordBox())
                && ObjectUtil.objectsEqual(getRollCalledTime(), ((ConfBean) o).getRollCalledTime())
                && ObjectUtil.objectsEqual(getPptShareStartTime(), ((ConfBean) o).getPptShareStartTime());
    }

    /**
     * 版本号
     */
    @SerializedName("v")
    private Integer version;
    /**
     * 会议号id
     */
    @SerializedName(value = "id", alternate = "confID")
    private String id;

    /**
     * 直播房间号
     */
    @SerializedName("livebox")
    private String livebox;
    /**
     * 本地录制房间号
     */
    @SerializedName("localRecordBox")
    private String localRecordBox;
    /**
     * 直播的类型
     */
    @SerializedName("liveStyle")
    private String liveStyle;
    /**
     * 操作工号号码
     */
    @SerializedName("opNumber")
    private String opNumber;

    /**
     * 会议场景
     */
    @SerializedName("confScenes")
    private String confScenes;

    /**
     * 会议操作模式
     */
    @SerializedName("mode")
    private String controlMode;

    /**
     * 会议是否已开始
     */
    @SerializedName("start")
    private Boolean started;
    /**
     * Read from the hicap key; only equals reads it, through the private getHicap.
     */
    @SerializedName("hicap")
    private Boolean isHicap;
    /**
     * 会议群组id
     */
    @SerializedName(value = "gid", alternate = "groupID")
    private String groupId;
    /**
     * ppt共享开始时间
     */
    @SerializedName("pptShareStartTime")
    private Long pptShareStartTime;

    @SerializedName("assCode")
    private String assCode;

    /**
     * 主持人id
     */
    @SerializedName("chair")
    private Integer chairmanId;
    /**
     * pptShower id
     */
    @SerializedName("ppt")
    private Integer pptShowerId;

    /**
     * 视频源
     */
    @SerializedName("videoSource")
    private String videoSource;

    /**
     * Number of members currently in the conference, read from the olTotal key and kept separate
     * from the total count below.
     */
    @SerializedName("olTotal")
    private Integer memberCountOfInConf;

    /**
     * 会议总人数
     */
    @SerializedName("total")
    private Integer memberCountOfTotal;

    /**
     * 会议对应的sip地址
     */
    @SerializedName(alternate = "sipURI", value = "uri")
    private String sipUri;

    @SerializedName("takeAttendance")
    private Integer takeAttendance;

    /**
     * 主动邀请人id
     */
    @SerializedName("inviter")
    private Long inviterId;
    /**
     * 会议是否超时
     */
    @SerializedName("timeout")
    private Boolean timeout;

    /**
     * 上次点名时间
     */
    @SerializedName("rollCalledTime")
    private Long rollCalledTime;


    Boolean getStarted() {
        return started;
    }

    void setStarted(Boolean started) {
        this.started = started;
    }

    private Boolean getHicap() {
        return isHicap;
    }

    String getControlMode() {
        return controlMode;
    }

    Long getInviterId() {
        return inviterId;
    }

    /**
     * The cast holds because Object.clone keeps the runtime class, and CloneNotSupportedException
     * does not arise because ConfBean implements Cloneable.
     */
    protected ConfBean cloneConf() throws CloneNotSupportedException{
        return (ConfBean) super.clone();
    }

    public Integer getVersion() {
        return version;
    }

    String getAssCode() {
        return assCode;
    }

    public String getId() {
        return id;
    }

    String getGroupId() {
        return groupId;
    }

    Integer getChairmanId() {
        return chairmanId;
    }

    Integer getPptShowerId() {
        return pptShowerId;
    }

    String getSipUri() {
        return sipUri;
    }

    Integer getTakeAttendance() {
        return takeAttendance;
    }

    Boolean getTimeout() {
        return timeout;
    }

    Long getRollCalledTime() {
        return rollCalledTime;
    }

    Long getPptShareStartTime() {
        return pptShareStartTime;
    }

    Integer getMemberCountOfInConf() {
        return memberCountOfInConf;
    }

}
