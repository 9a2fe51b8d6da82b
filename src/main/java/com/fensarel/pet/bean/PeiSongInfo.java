/*
 * Serializable bean for one delivery option: an id, a price and a way, each a String stored as
 * given. delivery_price stays text, so callers must parse it before adding it to any total and
 * must allow for null.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

public class PeiSongInfo implements Serializable {
    private String delivery_id;
    private String delivery_price;
    private String delivery_way;

    public String getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(String delivery_price) {
        this.delivery_price = delivery_price;
    }

    public String getDelivery_way() {
        return delivery_way;
    }

    public void setDelivery_way(String delivery_way) {
        this.delivery_way = delivery_way;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }
}
