/*
 * Gson-mapped shape of a conference-wide media layout message: a version, the conference id, a
 * layout that names members by user id and member id, and a list of per-member level, label and
 * selected values. It only offers getters, and Gson fills the package-private fields by their
 * serialized names.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfGlobalMssBean {
    @SerializedName("v")
    int version = -1;

    @SerializedName("id")
    String confid = null;

    @SerializedName("layout")
    Layout layout;

    @SerializedName("mss")
    List<MemberMss> mss;

    public int getVersion() {
        return version;
    }

    public String getConfid() {
        return confid;
    }

    public Layout getLayout() {
        return layout;
    }

    public List<MemberMss> getMss() {
        return mss;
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
