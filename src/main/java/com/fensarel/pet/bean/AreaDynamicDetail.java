/*
 * Holds a full post: the author and the relation to them, the text and time, and a type that
 * chooses between the images and the video list. It also carries the topic labels, the comment and
 * like counts, and the viewer's like flag. All flags and counts are strings and must be compared
 * with equals.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * A post as community.dynamic returns it. type "2" is a video post (video), any other an image
 * post (images). is_praise is "1" when praised; member_relation "0" none, "1" followed, "2" mutual.
 */
public class AreaDynamicDetail {
    private String member_id;
    private String avatar;
    private String nickname;
    private String create_time;
    private String content;
    private String type;
    /**
     * Both media lists use the same file type; the type field decides which one a screen reads, so
     * the other may be absent.
     */
    private List<AreaDynamicImage> images;
    private List<AreaDynamicImage> video;
    /**
     * The topics the post is tagged with, each carrying its own id and name.
     */
    private List<AreaDynamicLabel> labels;
    private String comment_num;
    private String praise_num;
    /**
     * Compare with "1".equals(...) rather than ==, since the flag is a String.
     */
    private String is_praise;
    /**
     * The relation codes are strings, so "2" and 2 do not match.
     */
    private String member_relation;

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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AreaDynamicImage> getImages() {
        return images;
    }

    public void setImages(List<AreaDynamicImage> images) {
        this.images = images;
    }

    public List<AreaDynamicImage> getVideo() {
        return video;
    }

    public void setVideo(List<AreaDynamicImage> video) {
        this.video = video;
    }

    public List<AreaDynamicLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<AreaDynamicLabel> labels) {
        this.labels = labels;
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

    public String getMember_relation() {
        return member_relation;
    }

    public void setMember_relation(String member_relation) {
        this.member_relation = member_relation;
    }

}
