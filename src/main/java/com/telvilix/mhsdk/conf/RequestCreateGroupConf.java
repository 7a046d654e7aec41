/*
 * Creates a group conference posted to /conf/createconf/group. The constructor copies each
 * argument into a serialized field whose JSON key often differs from its Java name, and it fixes
 * the video state itself instead of taking it from the caller. The callback is typed with
 * CreateOrJoinConfSuccessRsp and CreateOrJoinConfFailureRsp, the same reply types the non-group
 * create and join requests use.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Set;

public class RequestCreateGroupConf extends RequestConf {

    @SerializedName("gid")
    private final String groupId;
    @SerializedName("systemOpenGroup")
    private final Boolean systemOpenGroup;
    @SerializedName("onlyself")
    private final Boolean onlyself;
    @SerializedName("vs")
    private final int videoState;
    @SerializedName("confModel")
    private final String confModel;
    /**
     * Serialized as opNumber. In the same way, businessType is sent as confType, mainClassID as
     * mainclass and localRecordBox as local_record_box.
     */
    @SerializedName("opNumber")
    private final String businessid;
    @SerializedName("confType")
    private final String businessType;
    @SerializedName("local_record_box")
    private final String localRecordBox;
    @SerializedName("livebox")
    private final String liveBox;
    @SerializedName("mainclass")
    private final String mainClassID;
    @SerializedName("schema")
    private final String schema;
    @SerializedName("liveStyle")
    private final String liveStyle;
    @SerializedName("members")
    private final Set<CallMember> callMembers;

    /**
     * The argument order differs from the field order: schema, liveStyle and callMembers come
     * right after groupId, so positional callers must follow this signature and not the field
     * list.
     */
    RequestCreateGroupConf(String groupId, String schema, String liveStyle, Set<CallMember> callMembers, Boolean systemOpenGroup, Boolean onlyself, String confModel, String businessid, String businessType, String localRecordBox, String liveBox, String mainClassID, CallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback) {
        super(callback);
        this.groupId = groupId;
        this.systemOpenGroup = systemOpenGroup;
        this.onlyself = onlyself;
        // Set to 2 for every group creation; no constructor parameter can change it.
        this.videoState = 2;
        this.confModel = confModel;
        this.businessid = businessid;
        this.businessType = businessType;
        this.localRecordBox = localRecordBox;
        this.liveBox = liveBox;
        this.mainClassID = mainClassID;
        this.schema = schema;
        this.liveStyle = liveStyle;
        this.callMembers = callMembers;
    }

    @Override
    public String getName() {
        return "pgm.conf.create";
    }

    @Override
    public String getUrlPath() {
        return "/conf/createconf/group";
    }

    @Override
    protected boolean validate() {
        // Nothing is checked, so a null groupId or a null member set still passes.
        return true;
    }

    /**
     * One invited member, written as uid and name. The fields are package-private, so code outside
     * the package fills them through the getters and setters.
     */
    public static class CallMember {

        @SerializedName("uid")
        String uid;
        @SerializedName("name")
        String name;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
