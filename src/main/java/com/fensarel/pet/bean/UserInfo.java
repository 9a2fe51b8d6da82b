package com.fensarel.pet.bean;

/**
 * The member signed in (user.login): kept in MyApplication and, as JSON, under "userInfo".
 */
public class UserInfo {
    private String member_id;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

}
