/*
 * Describes one member row as plain fields with getters and setters and no logic, shared by the
 * fans, follow, search and recommend lists.
 */
package com.fensarel.pet.bean;

/**
 * A member in a fans, follow, search or recommend list. member_relation: 0 none, 1 followed,
 * 2 mutual.
 */
public class FansInfo {
    private String member_id;
    private String avatar;
    private String nickname;
    private String blurb;
    /**
     * As an int it starts at 0, which already means no relation, so a row whose relation was never
     * set shows as not followed.
     */
    private int member_relation;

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

    public String getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }

    public int getMember_relation() {
        return member_relation;
    }

    public void setMember_relation(int member_relation) {
        this.member_relation = member_relation;
    }

}
