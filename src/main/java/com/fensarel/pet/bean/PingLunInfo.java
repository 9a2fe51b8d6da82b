package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * Serializable group of two CommentInfo objects, comment and be_comment, and one DynamicInfo, all
 * stored by reference. Serializing it succeeds only if CommentInfo and DynamicInfo are
 * serializable at runtime.
 */
public class PingLunInfo implements Serializable {
    private CommentInfo comment;
    private CommentInfo be_comment;
    private DynamicInfo dynamic;

    public CommentInfo getComment() {
        return comment;
    }

    public void setComment(CommentInfo comment) {
        this.comment = comment;
    }

    public CommentInfo getBe_comment() {
        return be_comment;
    }

    public void setBe_comment(CommentInfo be_comment) {
        this.be_comment = be_comment;
    }

    public DynamicInfo getDynamic() {
        return dynamic;
    }

    public void setDynamic(DynamicInfo dynamic) {
        this.dynamic = dynamic;
    }
}
