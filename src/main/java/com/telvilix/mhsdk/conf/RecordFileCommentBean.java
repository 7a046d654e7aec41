/*
 * Data holder for one comment on a recorded file: author uid, comment id, offset, type, remark and
 * lab uuid. It has plain getters and setters and does no checking.
 */
package com.telvilix.mhsdk.conf;

public class RecordFileCommentBean {
    private String formUid;
    private String commentId;
    /**
     * The offset is kept as text like every other field, and nothing here parses or range-checks
     * it.
     */
    private String offset;
    private String commentType;
    private String remark;
    private String labUuid;

    public String getFormUid() {
        return formUid;
    }

    public void setFormUid(String formUid) {
        this.formUid = formUid;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLabUuid() {
        return labUuid;
    }

    public void setLabUuid(String labUuid) {
        this.labUuid = labUuid;
    }
}
