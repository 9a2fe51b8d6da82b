/*
 * Holds one praise entry as plain fields with no logic: the praiser's id, avatar and nickname sit
 * here, and the praised post is nested as a RecordInfo.
 */
package com.fensarel.pet.bean;

/**
 * A praise message (msg.praise): who praised, when, and the post (record).
 */
public class ZanInfo {
    private String member_id;
    private String avatar;
    private String nickname;
    private String create_time;
    /**
     * record stays null until set, so check it before reading its type or album.
     */
    private RecordInfo record;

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

    public RecordInfo getRecord() {
        return record;
    }

    public void setRecord(RecordInfo record) {
        this.record = record;
    }

}
