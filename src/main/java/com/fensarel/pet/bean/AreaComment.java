/*
 * Holds one top-level comment: the author's id, avatar and nickname, the text and the time, plus a
 * list of replies. A local open flag records whether all replies are expanded.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * One comment under a post or a topic, with its replies (sun_comments). open is kept on this side
 * only: whether all replies are shown.
 */
public class AreaComment {
    private String comment_id;
    private String member_id;
    private String avatar;
    private String nickname;
    private String content;
    private String create_time;
    /**
     * Stays null until set, so code that loops over the replies must handle a null list as well as
     * an empty one.
     */
    private List<AreaCommentSun> sun_comments;
    /**
     * False on a new instance, so each comment starts collapsed.
     */
    private boolean open;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<AreaCommentSun> getSun_comments() {
        return sun_comments;
    }

    public void setSun_comments(List<AreaCommentSun> sun_comments) {
        this.sun_comments = sun_comments;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

}
