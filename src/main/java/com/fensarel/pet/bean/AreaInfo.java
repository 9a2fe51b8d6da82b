/*
 * Holds a post card of a feed: the ids of the post and its author, the author's avatar and
 * nickname, text, time, type, one cover image with its size, and the like count and flag. Unlike
 * the detail form, it carries one cover instead of the media lists.
 */
package com.fensarel.pet.bean;

/**
 * A post in a community feed. type "2" is a video post; cover_img with its width and height is the
 * first picture (or the video cover). is_praise is "1" when praised.
 */
public class AreaInfo {
    private String dynamic_id;
    private String member_id;
    private String avatar;
    private String nickname;
    private String content;
    private String create_time;
    private String type;
    private String cover_img;
    /**
     * The width and height are strings and must be parsed before sizing a cell. For example, "750"
     * and "1000" give a height of 1000 / 750 ≈ 1.33 times the cell width.
     */
    private String file_width;
    private String file_height;
    private String praise_num;
    /**
     * The flag is a String, so test it with "1".equals(...).
     */
    private String is_praise;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getFile_width() {
        return file_width;
    }

    public void setFile_width(String file_width) {
        this.file_width = file_width;
    }

    public String getFile_height() {
        return file_height;
    }

    public void setFile_height(String file_height) {
        this.file_height = file_height;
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
