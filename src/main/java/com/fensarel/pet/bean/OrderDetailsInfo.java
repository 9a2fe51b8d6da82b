/*
 * Holds one order's full detail as plain fields with no logic, nesting the shipping address as an
 * AddressInfo and the items as a list of GoodInfo beans, both null until set.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * An order as order.detail returns it. order_status and source as in DingDanBean; create_time in
 * milliseconds.
 */
public class OrderDetailsInfo {
    private String order_number;
    /**
     * Both ints default to 0 when never set, which for order_status is the same value as an order
     * still to pay.
     */
    private int order_status;
    private int source;
    /**
     * Milliseconds as text; parse with Long.parseLong before making a date.
     */
    private String create_time;
    private String order_msg;
    private String delivery_way;
    /**
     * Money values are strings, so totals such as actual_pay against delivery_price need parsing
     * first; nothing here checks that they add up.
     */
    private String delivery_price;
    private String actual_pay;
    private AddressInfo address;
    /**
     * The setter keeps the very list passed in and the getter returns it, so edits made through
     * either side show up in this bean.
     */
    private List<GoodInfo> goods;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOrder_msg() {
        return order_msg;
    }

    public void setOrder_msg(String order_msg) {
        this.order_msg = order_msg;
    }

    public String getDelivery_way() {
        return delivery_way;
    }

    public void setDelivery_way(String delivery_way) {
        this.delivery_way = delivery_way;
    }

    public String getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(String delivery_price) {
        this.delivery_price = delivery_price;
    }

    public String getActual_pay() {
        return actual_pay;
    }

    public void setActual_pay(String actual_pay) {
        this.actual_pay = actual_pay;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public List<GoodInfo> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodInfo> goods) {
        this.goods = goods;
    }

}
