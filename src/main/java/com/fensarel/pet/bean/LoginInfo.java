/*
 * Carries one third-party sign-in both ways: the five-argument constructor fills the profile
 * fields from the platform's answer before the request, and member_id and is_first are set
 * afterwards from the service's reply. The empty constructor leaves every field unset for filling
 * through setters.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * A sign-in through QQ / WeChat / Sina (built from the platform's answer and sent to
 * user.threeLogin), and that service's answer: member_id and is_first (1 = not registered yet).
 */
public class LoginInfo implements Serializable {
    private String username;
    private String avatar;
    private String nickname;
    private String gender;
    private String register_type;
    private String member_id;
    /**
     * Starts at 0 as an int; only the value 1 marks an account that still has to register, so an
     * unset field reads the same as any value other than 1.
     */
    private int is_first;

    public LoginInfo() {
    }

    /**
     * Leaves member_id null and is_first 0 until the service's reply is copied in.
     */
    public LoginInfo(String username, String avatar, String nickname, String gender, String register_type) {
        this.username = username;
        this.avatar = avatar;
        this.nickname = nickname;
        this.gender = gender;
        this.register_type = register_type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRegister_type() {
        return register_type;
    }

    public void setRegister_type(String register_type) {
        this.register_type = register_type;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

}
