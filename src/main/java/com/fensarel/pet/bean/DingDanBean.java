/*
 * Holds one order of the order list as plain fields with getters and setters and no logic; goods
 * carries the order's items as GoodInfo beans.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * An order in the order list (order.list). order_status: 0 to pay, 1 to send, 2 sent, 3 done,
 * 4 cancelled; source: 1 ordinary, 2 points store, 3 flash sale. create_time is in milliseconds.
 */
public class DingDanBean {
    private String order_id;
    /**
     * An int defaults to 0, so a bean whose status was never set reads as 0, the same value as an
     * order still to pay.
     */
    private int order_status;
    private int source;
    /**
     * Kept as text though it holds milliseconds; turn it into a long with Long.parseLong before
     * building a date from it.
     */
    private String create_time;
    private String actual_pay;
    private List<GoodInfo> goods;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    public String getActual_pay() {
        return actual_pay;
    }

    public void setActual_pay(String actual_pay) {
        this.actual_pay = actual_pay;
    }

    public List<GoodInfo> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodInfo> goods) {
        this.goods = goods;
    }

}
