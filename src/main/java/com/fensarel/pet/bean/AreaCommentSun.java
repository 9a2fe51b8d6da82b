/*
 * Holds one comment record as a mutable bean: an id, its text, and an id plus nickname for each of
 * two users, named reviewer and observer. Every field is a String with a plain getter and setter
 * and no checks, so any field stays null until it is set.
 */
package com.fensarel.pet.bean;

public class AreaCommentSun {
    private String comment_id;
    private String content;
    private String reviewer_id;
    private String reviewer_nickname;

    /**
     * The observer pair is independent of the reviewer pair, and nothing here requires either pair
     * to be set.
     */
    private String observer_id;
    private String observer_nickname;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReviewer_id() {
        return reviewer_id;
    }

    public void setReviewer_id(String reviewer_id) {
        this.reviewer_id = reviewer_id;
    }

    public String getReviewer_nickname() {
        return reviewer_nickname;
    }

    public void setReviewer_nickname(String reviewer_nickname) {
        this.reviewer_nickname = reviewer_nickname;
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
}
