/*
 * Holds one goods item as plain fields with getters and setters and no logic, reused by the store,
 * assessment and order screens; each screen reads the fields its source fills, and the rest stay
 * null. Being Serializable, it can be handed to another screen in an Intent extra.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item: in the points store, an assessment, an order or an order detail. Prices and
 * counts are text.
 */
public class GoodInfo implements Serializable {
    private String goods_id;
    private String goods_name;
    private String cover_img;
    private String intro;
    private String goods_detail;
    /**
     * Every price and count from intgeral_price through goods_num is a string, so sums or
     * comparisons need parsing first, and a null value must be handled before parsing.
     */
    private String intgeral_price;
    private String use_intgeral;
    private String market_price;
    private String goods_price;
    private String goods_num;
    /**
     * The setters store the list reference they get and the getters return it as is, so a caller
     * that changes the returned list changes this bean's content too.
     */
    private List<ImageInfo> images;
    private List<SpecInfo> attr;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getGoods_detail() {
        return goods_detail;
    }

    public void setGoods_detail(String goods_detail) {
        this.goods_detail = goods_detail;
    }

    public String getIntgeral_price() {
        return intgeral_price;
    }

    public void setIntgeral_price(String intgeral_price) {
        this.intgeral_price = intgeral_price;
    }

    public String getUse_intgeral() {
        return use_intgeral;
    }

    public void setUse_intgeral(String use_intgeral) {
        this.use_intgeral = use_intgeral;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public List<SpecInfo> getAttr() {
        return attr;
    }

    public void setAttr(List<SpecInfo> attr) {
        this.attr = attr;
    }

}
