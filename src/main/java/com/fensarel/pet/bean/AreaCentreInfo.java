/*
 * Holds the profile header of a member: avatar, nickname, sex, a short blurb and an invite code.
 * It also carries counts of posts, follows, fans, pets, comments received and likes. The counts
 * are strings, to be shown as they are, while msg_num is an int.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * 个人中心 / member home header (user.home "member", community.memberHome). Counts are text
 * except msg_num, the unread system message count.
 */
public class AreaCentreInfo implements Serializable {
    private String avatar;
    private String nickname;
    private String sex;
    private String blurb;
    private String invite_code;
    /**
     * Every count from here through praise_num is text; arithmetic on one needs parsing first.
     */
    private String dynamic_num;
    private String follow_num;
    private String fans_num;
    private String pet_num;
    private String be_comment_num;
    private String praise_num;
    /**
     * An int that stays 0 until set, so a missing value reads as no unread messages.
     */
    private int msg_num;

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getDynamic_num() {
        return dynamic_num;
    }

    public void setDynamic_num(String dynamic_num) {
        this.dynamic_num = dynamic_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public String getPet_num() {
        return pet_num;
    }

    public void setPet_num(String pet_num) {
        this.pet_num = pet_num;
    }

    public String getBe_comment_num() {
        return be_comment_num;
    }

    public void setBe_comment_num(String be_comment_num) {
        this.be_comment_num = be_comment_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public int getMsg_num() {
        return msg_num;
    }

    public void setMsg_num(int msg_num) {
        this.msg_num = msg_num;
    }

}
