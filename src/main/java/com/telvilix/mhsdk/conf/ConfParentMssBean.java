/*
 * Gson-mapped reply to a media-tree request: ret and msg describe the outcome, and data carries
 * the tree position (root, parent and children) together with a layout, per-member entries and a
 * schema string. Two enums list the known ret codes and schema names. Each enum constant registers
 * its value with EnumMapUtil from its constructor when the enum class is initialized, and getValue
 * reads that value back from there.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

import java.util.List;

public class ConfParentMssBean {
    /**
     * Its known values are listed in ConfMssRetCode, where 0 maps to MSG_OK.
     */
    @SerializedName("ret")
    int ret;
    @SerializedName("msg")
    String msg;
    @SerializedName("data")
    MssData mssData;

    public MssData getMssData() {
        return mssData;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    static class MssData{
        @SerializedName("v")
        int version;
        @SerializedName("root")
        Root root;
        @SerializedName("id")
        String confid = null;
        @SerializedName("mss")
        List<MemberMss> mss;
        @SerializedName("parent")
        Parent parent;
        /**
         * Children reuse the bean type from ConfChildrenChangeBean, so both messages share one
         * shape for child entries.
         */
        @SerializedName("children")
        List<ConfChildrenChangeBean.ConfChildren> childrenList;
        @SerializedName("layout")
        Layout layout;

        /**
         * Known values are listed in ConfMssSchema; the field is a plain string, so names that are
         * not listed still parse.
         */
        @SerializedName("schema")
        String schema;

        public int getVersion() {
            return version;
        }

        public List<ConfChildrenChangeBean.ConfChildren> getChildrenList() {
            return childrenList;
        }

        public Root getRoot() {
            return root;
        }

        public Parent getParent() {
            return parent;
        }

        public Layout getLayout() {
            return layout;
        }

        public List<MemberMss> getMss() {
            return mss;
        }

        /**
         * Root and Parent both carry the member id, user id and RTP address as strings; Parent
         * also has a status string.
         */
        static class Root {

            @SerializedName("mid")
            String mid;

            @SerializedName("rtpIP")
            String rtpIP;

            @SerializedName("rtpPort")
            String rtpPort;

            @SerializedName("uid")
            String uid;

            public String getRtpIP() {
                return rtpIP;
            }

            public String getRtpPort() {
                return rtpPort;
            }
        }

        static class Parent{
            @SerializedName("mid")
            String mid;

            @SerializedName("rtpIP")
            String rtpIP;

            @SerializedName("rtpPort")
            String rtpPort;

            @SerializedName("uid")
            String uid;

            @SerializedName("status")
            String status;

            public String getUid() {
                return uid;
            }
        }
        static class Layout {

            // Mss 布局
            @SerializedName("members")
            List<LayoutMember> members;

            @SerializedName("type")
            String type;

            public List<LayoutMember> getMembers() {
                return members;
            }
        }

        /**
         * Unlike ConfMssBean.LayoutMember, the ids here are parsed as numbers.
         */
        static class LayoutMember {
            @SerializedName("uid")
            long uid;

            @SerializedName("mid")
            int mid;

            /**
             * The int member id is widened to long on return.
             */
            public long getMid() {
                return mid;
            }

            public long getUid() {
                return uid;
            }
        }

        static class MemberMss {
            @SerializedName("level")
            int level;
            @SerializedName("label")
            int label;
            @SerializedName("selected")
            int selected;
        }

    }
    /**
     * Each constant is paired with its numeric code; getValue casts the stored object back to int,
     * so the registered value must be the Integer that is boxed here.
     */
    enum ConfMssRetCode {
        MSG_OK(0),
        MSG_WAIT_NOT_ROOT(20001),
        MSG_WAIT_ROOT_NOT_RTP(20002),
        MSG_WAIT_NOT_CHAIRMAN(20003),
        MSG_WAIT_PARENT_NOT_RTP(20004),
        MSG_WAIT_SERVER_NOT_RESPONE(20005),
        MSG_WAIT_SERVER_OVERLOAD(20006);
        ConfMssRetCode(int code){
            EnumMapUtil.register(this ,code);
        }

        public int getValue(){
            return (int)EnumMapUtil.getValue(this);
        }
    }

    /**
     * MSG_WAIT is paired with "branch", and MSG_RETRY with its own string. Lookups by name must
     * use these exact strings rather than the constant names.
     */
    enum ConfMssSchema{
        MSG_ROOT("root"),
        MSG_LEAF("leaf"),
        MSG_WAIT("branch"),
        MSG_RETRY("unkonwn");
        ConfMssSchema(String schemaName){
            EnumMapUtil.register(this, schemaName);
        }
        public String getValue(){
            return (String) EnumMapUtil.getValue(this);
        }
    }
}
