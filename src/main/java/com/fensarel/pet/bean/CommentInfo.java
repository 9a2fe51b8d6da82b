/*
 * Holds one comment as plain String fields with getters and setters and no logic; the observer
 * fields describe who wrote it, and being Serializable lets an instance travel in an Intent extra
 * or Bundle.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * A comment in a comment message (msg.comment): who wrote it (observer) and what.
 */
public class CommentInfo implements Serializable {
    private String comment_id;
    private String observer_id;
    private String observer_nickname;
    private String observer_avatar;
    private String content;
    /**
     * create_time is kept as text, so any date display must parse it first; like every field here
     * it stays null until its setter runs.
     */
    private String create_time;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getObserver_id() {
        return observer_id;
    }

    public void setObserver_id(String observer_id) {
        this.observer_id = observer_id;
    }

    public String getObserver_nickname() {
        return observer_nickname;
    }

    public void setObserver_nickname(String observer_nickname) {
        this.observer_nickname = observer_nickname;
    }

    public String getObserver_avatar() {
        return observer_avatar;
    }

    public void setObserver_avatar(String observer_avatar) {
        this.observer_avatar = observer_avatar;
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

}
