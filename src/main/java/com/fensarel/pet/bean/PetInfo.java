/*
 * Serializable profile of one pet, with identity, appearance, physical and habit fields, a
 * category pair and the owning member's id. All seventeen fields are Strings with direct getters
 * and setters and no conversion, so flags, weight and birthday keep whatever text was set and are
 * null until then.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

public class PetInfo implements Serializable {
    /**
     * id and pet_id are two separate fields, and nothing here links them. Code reading a pet must
     * use the one its source fills, since either may be null while the other is set.
     */
    private String id;
    private String pet_id;
    private String pet_avatar;
    /**
     * category_name and pet_category_name are both held. Nothing ties them to each other or to
     * pet_category_id, so updating one leaves the others unchanged.
     */
    private String category_name;
    private String pet_nickname;
    private String pet_type;
    private String sex;
    /**
     * is_sterilization and is_allergy are Strings, not booleans, so checking them means comparing
     * text; a null or unexpected value does not map to false on its own.
     */
    private String is_sterilization;
    private String weight;
    private String exercise;
    private String eat_snacks;
    private String staple;
    private String is_allergy;
    private String birthday;
    private String pet_category_id;
    private String pet_category_name;
    /**
     * member_id is a plain id rather than a MemberInfo reference, so serializing a PetInfo never
     * pulls in member data. CePingzgInfo carries a PetInfo and a MemberInfo side by side instead.
     */
    private String member_id;

    public String getPet_category_name() {
        return pet_category_name;
    }

    public void setPet_category_name(String pet_category_name) {
        this.pet_category_name = pet_category_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPet_category_id() {
        return pet_category_id;
    }

    public void setPet_category_id(String pet_category_id) {
        this.pet_category_id = pet_category_id;
    }

    public String getIs_allergy() {
        return is_allergy;
    }

    public void setIs_allergy(String is_allergy) {
        this.is_allergy = is_allergy;
    }

    public String getStaple() {
        return staple;
    }

    public void setStaple(String staple) {
        this.staple = staple;
    }

    public String getEat_snacks() {
        return eat_snacks;
    }

    public void setEat_snacks(String eat_snacks) {
        this.eat_snacks = eat_snacks;
    }

    public String getExercise() {
        return exercise;
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getIs_sterilization() {
        return is_sterilization;
    }

    public void setIs_sterilization(String is_sterilization) {
        this.is_sterilization = is_sterilization;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getPet_type() {
        return pet_type;
    }

    public void setPet_type(String pet_type) {
        this.pet_type = pet_type;
    }

    public String getPet_id() {
        return pet_id;
    }

    public void setPet_id(String pet_id) {
        this.pet_id = pet_id;
    }

    public String getPet_avatar() {
        return pet_avatar;
    }

    public void setPet_avatar(String pet_avatar) {
        this.pet_avatar = pet_avatar;
    }

    public String getPet_nickname() {
        return pet_nickname;
    }

    public void setPet_nickname(String pet_nickname) {
        this.pet_nickname = pet_nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
