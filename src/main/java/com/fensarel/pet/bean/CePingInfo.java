/*
 * Serializable bean describing one item with an id, a title, a cover image, category and growth
 * id/label pairs, counts, and three int status fields, plus nested AddressInfo and GoodInfo
 * objects. Apart from the three statuses, every scalar field is a String, so values such as
 * apply_integral, assess_num and goods_num reach callers unparsed. Serializing an instance also
 * serializes address and goods. That works only if AddressInfo and GoodInfo are serializable at
 * runtime; otherwise writing it throws NotSerializableException.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

public class CePingInfo implements Serializable {
    private String assess_id;
    private String title;
    private String cover_img;
    private String apply_integral;
    /**
     * goods_category_id and goods_category are separate strings, and nothing here keeps the id and
     * its name consistent; the same holds for growth_id and growth_label.
     */
    private String goods_category_id;
    private String goods_category;
    private String growth_id;
    private String growth_label;
    private String assess_num;
    /**
     * apply_status, assess_status and ability_status are primitive ints. An instance that never
     * had them set therefore reports 0 rather than null, and a caller cannot tell an unset status
     * from a real 0.
     */
    private int apply_status;

    private String refuse_reason;
    private int assess_status;


    private int ability_status;


    private String apply_reason;

    /**
     * address and goods are held by reference. The getters return the stored object itself, so
     * changes made through a returned AddressInfo or GoodInfo show up in this instance.
     */
    private AddressInfo address;
    private String intro;
    private String goods_num;
    private GoodInfo goods;


    public String getRefuse_reason() {
        return refuse_reason;
    }

    public void setRefuse_reason(String refuse_reason) {
        this.refuse_reason = refuse_reason;
    }

    public int getAssess_status() {
        return assess_status;
    }

    public void setAssess_status(int assess_status) {
        this.assess_status = assess_status;
    }

    public int getAbility_status() {
        return ability_status;
    }

    public void setAbility_status(int ability_status) {
        this.ability_status = ability_status;
    }

    public String getApply_reason() {
        return apply_reason;
    }

    public void setApply_reason(String apply_reason) {
        this.apply_reason = apply_reason;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public GoodInfo getGoods() {
        return goods;
    }

    public void setGoods(GoodInfo goods) {
        this.goods = goods;
    }

    public String getAssess_id() {
        return assess_id;
    }

    public void setAssess_id(String assess_id) {
        this.assess_id = assess_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getApply_integral() {
        return apply_integral;
    }

    public void setApply_integral(String apply_integral) {
        this.apply_integral = apply_integral;
    }

    public String getGoods_category_id() {
        return goods_category_id;
    }

    public void setGoods_category_id(String goods_category_id) {
        this.goods_category_id = goods_category_id;
    }

    public String getGoods_category() {
        return goods_category;
    }

    public void setGoods_category(String goods_category) {
        this.goods_category = goods_category;
    }

    public String getGrowth_id() {
        return growth_id;
    }

    public void setGrowth_id(String growth_id) {
        this.growth_id = growth_id;
    }

    public String getGrowth_label() {
        return growth_label;
    }

    public void setGrowth_label(String growth_label) {
        this.growth_label = growth_label;
    }

    public String getAssess_num() {
        return assess_num;
    }

    public void setAssess_num(String assess_num) {
        this.assess_num = assess_num;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }
}
