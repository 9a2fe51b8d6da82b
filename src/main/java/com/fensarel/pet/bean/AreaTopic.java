/*
 * Holds a topic card: an id, a title, a cover image, view and like counts as strings, and the
 * viewer's like flag.
 */
package com.fensarel.pet.bean;

/**
 * The topic shown at the top of the community tab (community.index).
 */
public class AreaTopic {
    private String topic_id;
    private String title;
    private String cover_img;
    /**
     * The counts are text, to be shown as they are; parse them before adding to them.
     */
    private String view_num;
    private String praise_num;
    private String is_praise;

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getView_num() {
        return view_num;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

}
