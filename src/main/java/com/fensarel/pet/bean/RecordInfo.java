/*
 * Holds the praised post's id, type, nickname, text and cover picture as plain fields with no
 * logic.
 */
package com.fensarel.pet.bean;

/**
 * The post a praise message points at: type "2" a video post; album is its first picture.
 */
public class RecordInfo {
    private String dynamic_id;
    /**
     * type is text, so test for a video post with "2".equals(type) rather than a number
     * comparison.
     */
    private String type;
    private String nickname;
    private String content;
    /**
     * A single ImageInfo rather than a list, null until set, so check it before loading a picture.
     */
    private ImageInfo album;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public ImageInfo getAlbum() {
        return album;
    }

    public void setAlbum(ImageInfo album) {
        this.album = album;
    }

}
