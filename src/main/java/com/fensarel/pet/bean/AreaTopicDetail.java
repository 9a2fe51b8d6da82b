/*
 * Holds a topic's detail page: a title, a creation time under the key ctime rather than
 * create_time, the body, the comment and like counts, and the viewer's like flag, all as strings.
 */
package com.fensarel.pet.bean;

/**
 * A topic as community.topic returns it; content is HTML.
 */
public class AreaTopicDetail {
    private String title;
    private String ctime;
    private String content;
    private String comment_num;
    private String praise_num;
    /**
     * The flag is a String, so compare it with equals rather than ==.
     */
    private String is_praise;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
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
