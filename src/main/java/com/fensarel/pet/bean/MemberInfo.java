/*
 * Holds one tester application as plain fields with getters and setters and no logic: the
 * applicant's details, the submitted images and the review outcome. Being Serializable, it can be
 * handed to another screen in an Intent extra.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A tester application (测评资格): the applicant's details, images and review state
 * (apply_status 1 under review, 2 passed, 3 refused).
 */
public class MemberInfo implements Serializable {
    private String id;
    private String user_name;
    private String phone;
    private String sex;
    private String address;
    /**
     * Province and city are kept as codes rather than names, unlike the free address text.
     */
    private String province_code;
    private String city_code;
    /**
     * votes is text, not a number; parse it before counting or sorting by it.
     */
    private String votes;
    private List<ImageInfo> image;
    /**
     * As an int it defaults to 0, which matches none of the three review states, so an unset
     * application reads as neither under review, passed nor refused.
     */
    private int apply_status;
    /**
     * Read refuse_reason together with apply_status 3; nothing here clears or checks it when the
     * status is another value.
     */
    private String refuse_reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public List<ImageInfo> getImage() {
        return image;
    }

    public void setImage(List<ImageInfo> image) {
        this.image = image;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public String getRefuse_reason() {
        return refuse_reason;
    }

    public void setRefuse_reason(String refuse_reason) {
        this.refuse_reason = refuse_reason;
    }

}
