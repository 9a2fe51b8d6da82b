/*
 * Holds a post's id, a nickname, an avatar and the post's text as plain String fields with no
 * logic; being Serializable, it can ride along in an Intent or Bundle with the comment it belongs
 * to.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * The post a comment message belongs to.
 */
public class DynamicInfo implements Serializable {
    private String dynamic_id;
    private String nickname;
    private String avatar;
    private String content;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
