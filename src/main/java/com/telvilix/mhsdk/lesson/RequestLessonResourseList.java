/*
 * Builds a paged request for a school's resource list and models its reply. The request sends
 * schoolUUID, cnt, pageindex, course and an ignore array. makeParams requires only schoolUUID
 * before handing the fields to makeThisAsJson. SuccessRsp maps the reply into a sum plus a list of
 * BoutiqueLesson items.
 */
package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestLessonResourseList extends RequestByJson {

    @SerializedName("schoolUUID")
    private String schoolUUID;
    /**
     * cnt and pageindex are not validated, so a value of zero passes makeParams unchanged.
     */
    @SerializedName("cnt")
    private long cnt;
    @SerializedName("pageindex")
    private long pageindex;
    @SerializedName("course")
    private String course;
    @SerializedName("ignore")
    private String[] ignore;

    @Override
    public String getName() {
        return "mhcourse.list.resourse";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/list/resourse";
    }

    @Override
    public boolean makeParams(JsonObject rootObj) {
        // Only schoolUUID is required. course and ignore may be null, and cnt or pageindex may be
        // zero, without failing this check.
        if (StringUtil.isEmpty(schoolUUID)) {
            return false;
        }

        makeThisAsJson(rootObj);
        return true;
    }

    /**
     * Passes a null callback to the superclass. The constructor is protected, so it can be used
     * from this package or from a subclass.
     */
    protected RequestLessonResourseList() {
        super(null);
    }

    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public BoutiqueData data;

        public static class BoutiqueData {
            @SerializedName("sum")
            public long sum;

            /**
             * The JSON key res maps to boutiqueLessonList. sum is read on its own and is not
             * computed from the list.
             */
            @SerializedName("res")
            public List<BoutiqueLesson> boutiqueLessonList;
        }

        public static class BoutiqueLesson {
            @SerializedName("schoolUUID")
            public String schoolUUID;
            @SerializedName("course")
            public String course;
            @SerializedName("id")
            public long id;
            @SerializedName("resUri")
            public String resUri;
            @SerializedName("title")
            public String title;
            @SerializedName("resTitle")
            public String resTitle;
            @SerializedName("imageUrl")
            public String imageUrl;
            @SerializedName("createTime")
            public long createTime;
            @SerializedName("resDetail")
            public String resDetail;
        }
    }
}
