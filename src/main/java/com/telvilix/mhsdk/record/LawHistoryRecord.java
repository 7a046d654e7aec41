/*
 * Gson model of the law-publicity reply: a records list whose entries add a title and a content
 * string to HistoryRecord's fields.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 普法记录: the reply of the law-publicity record queries (/mhuniversallaw/...).
 */
public class LawHistoryRecord {

    public static class LawHistoryBean extends HistoryRecord {
        @SerializedName("title")
        private String title;
        /**
         * content is kept exactly as the JSON string; nothing here parses or trims it.
         */
        @SerializedName("content")
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Null when the reply has no "records" key.
     */
    @SerializedName("records")
    List<LawHistoryBean> records;

    public List<LawHistoryBean> getRecords() {
        return records;
    }
}
